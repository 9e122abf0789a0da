/*
 * Holds two strings; the constructor takes three but keeps only the second and third, dropping
 * key_1.
 */
package unnamed;

final class Pair {
	private String first = "";
	private String second = "";

	public Pair(String key_1, String key_2, String value) {
		first = key_2;
		second = value;
	}
	
	public final String getFirst() {
		return first;
	}

	public final String getSecond() {
		return second;
	}
}
