package unnamed;

/**
 * Creates the LangResource on the first call and returns that same object afterwards.
 */
public final class LanguageHolder {

	private static LangResource instance = null;

	/**
	 * get the LangResource instance
	 * 
	 * @return LangResource
	 */
	public static LangResource getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new LangResource();
		return instance;
	}

}
