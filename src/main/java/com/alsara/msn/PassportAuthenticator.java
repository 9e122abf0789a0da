package com.alsara.msn;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.UrlCodec;

/**
 * Passport 1.4 sign-in: the login server answers the account and the notification server's
 * challenge with the ticket for USR TWN S. The system property passport.url names the login
 * server.
 */
public class PassportAuthenticator {

	private final String passport;

	private final String password;

	private final String challenge;

	public PassportAuthenticator(String passport, String password, String challenge) {
		this.passport = passport;
		this.password = password;
		this.challenge = challenge;
	}

	/**
	 * @throws LoginException with the HTTP status, 0 when no answer came
	 */
	public String fetchTicket() throws LoginException {
		// Stays 0 when the connection fails before any status arrives, and LoginException then
		// reports 0.
		int status = 0;
		try {
			URL url = new URL(System.getProperty("passport.url", "https://login.live.com/login2.srf")); //NOI18N
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Account and password are URL-encoded because they sit between the header's commas.
			// The challenge is appended as received.
			conn.setRequestProperty("Authorization", "Passport1.4 OrgVerb=GET," //NOI18N
					+ "OrgURL=http%3A%2F%2Fmessenger%2Emsn%2Ecom,sign-in=" //NOI18N
					+ UrlCodec.encode(passport, "UTF-8") + ",pwd=" //NOI18N
					+ UrlCodec.encode(password, "UTF-8") + "," + challenge); //NOI18N
			status = conn.getResponseCode();
			String info = conn.getHeaderField("Authentication-Info"); //NOI18N
			conn.disconnect();
			int start = info == null ? -1 : info.indexOf("from-PP='"); //NOI18N
			if (status == 200 && start >= 0) {
				// 9 is the length of from-PP=', so start points at the ticket's first character.
				start += 9;
				// For example, from-PP='t=ticket&p=1',ru=... gives t=ticket&p=1.
				return info.substring(start, info.indexOf('\'', start));
			}
		} catch (IOException e) {
			throw new LoginException(status, e.toString());
		}
		// Reached for any status other than 200, or for a 200 without a from-PP value.
		throw new LoginException(status, "Passport sign-in failed: " + status); //NOI18N
	}
}
