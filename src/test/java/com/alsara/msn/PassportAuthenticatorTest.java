/*
 * Checks that a Passport endpoint that cannot be reached gives a LoginException with code 0.
 */
package com.alsara.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.junit.Test;

public class PassportAuthenticatorTest {

	@Test
	public void noAnswerIsErrorCodeZero() throws Exception {
		// A free port is taken and released at once, so the connection to it is refused.
		ServerSocket closed = TestPeer.listen(0);
		closed.close();
		// The system property takes effect because fetchTicket reads it on every call.
		System.setProperty("passport.url", "http://127.0.0.1:" + closed.getLocalPort() + "/login2.srf");
		try {
			new PassportAuthenticator("bot@example.com", "secret", "lc=1033").fetchTicket();
			fail();
		} catch (LoginException e) {
			// The IOException comes before any response code is read, so the status stays at its
			// initial 0.
			assertEquals(0, e.getErrorCode());
		}
	}
}
