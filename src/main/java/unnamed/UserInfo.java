/*
 * Holder for one user's name, nickname and rank, with getters and setters; the strings start empty
 * and rank starts at 0.
 */
package unnamed;

final class UserInfo {

	public UserInfo() {
		super();
	}

	private String name = "";
	
	private String nickname = "";
	
	private int rank = 0;
	
	public final String getNickname() {
		return nickname;
	}

	public final int getRank() {
		return rank;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
