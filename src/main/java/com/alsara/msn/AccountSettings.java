/*
 * A plain holder of six account fields with a getter and setter for each; nothing is checked or
 * defaulted, so unset strings stay null and the port stays 0.
 */
package com.alsara.msn;

/**
 * Holder of account fields; sendCHG also uses it for the parts of a display picture's msnobj.
 */
public class AccountSettings {

	private String username;

	private String host;

	private String password;

	private int port;

	private String nickname;

	private String language;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
