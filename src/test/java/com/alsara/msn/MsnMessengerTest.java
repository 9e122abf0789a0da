/*
 * Plays the notification server on loopback port 1863, together with a local Passport endpoint,
 * and drives MsnMessenger through login failure, presence setup, switchboard joins and
 * reconnection. Each test calls login, accepts one connection from the shared listener, and reads
 * or writes protocol lines through TestPeer. Events are captured by a proxy observer that records
 * their arguments in a queue, so a test can wait for them with a timeout. Each test ends with
 * logout and closes its sockets.
 */
package com.alsara.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MsnMessenger's own calls, against a notification server played by the test on this machine.
 */
public class MsnMessengerTest {

	/**
	 * One listener shared by every test; each test accepts exactly the connections its own
	 * messenger opens.
	 */
	static ServerSocket server;

	@BeforeClass
	public static void listen() throws Exception {
		// A fixed port, because the messenger dials 1863 here, as the accepts after login show.
		server = TestPeer.listen(1863);
		// Points PassportAuthenticator at a local server that returns a ticket only when the
		// password is "secret".
		System.setProperty("passport.url", TestPeer.passport("secret"));
	}

	@AfterClass
	public static void close() throws Exception {
		server.close();
	}

	/** An observer that puts the arguments of each call of the event named into the queue. */
	static MsnListener observer(final String event, final LinkedBlockingQueue calls) {
		// Every listener method is answered by this handler, which returns null; only the named
		// event is recorded.
		return (MsnListener) Proxy.newProxyInstance(MsnListener.class.getClassLoader(),
				new Class[] { MsnListener.class }, (proxy, method, args) -> {
					if (method.getName().equals(event)) {
						// The raw argument array is queued, so a test reads the event's parameters
						// by position.
						calls.add(args);
					}
					return null;
				});
	}

	@Test
	public void refusedPasswordFailsLogin() throws Exception {
		MsnMessenger messenger = new MsnMessenger("bot@example.com", "wrong");
		LinkedBlockingQueue failures = new LinkedBlockingQueue();
		messenger.addObserver(observer("onLoginFailed", failures));
		messenger.login();
		TestPeer ns = new TestPeer(server);
		// expect skips unrelated lines, so only the prefix order is checked.
		ns.expect("VER ");
		ns.send("VER 1 MSNP12");
		ns.expect("CVR ");
		ns.send("CVR 2 7.5.0299 7.5.0299 7.5.0299 x x");
		ns.expect("USR 3 TWN I bot@example.com");
		// The TWN S reply makes the messenger ask Passport for a ticket with the password "wrong";
		// the local server answers 401, which reaches onLoginFailed as its first argument.
		ns.send("USR 3 TWN S lc=1033,id=507");
		assertEquals(401, ((Object[]) failures.poll(15, TimeUnit.SECONDS))[0]);
		messenger.logout();
		// Logout is checked by the OUT line that is sent on the still-open connection.
		ns.expect("OUT");
		ns.socket.close();
	}

	@Test
	public void presenceCarriesTheDisplayPictureNameAndMessage() throws Exception {
		MsnMessenger messenger = new MsnMessenger("bot@example.com", "secret");
		messenger.setDisplayName("bot \uD83D\uDE00");
		// The & and < must come back as &amp; and &lt; inside the PSM element of UUX.
		messenger.setPersonalMessage("Tom & Jerry <3");
		try {
			// A missing file is rejected at once with FileNotFoundException, before login.
			messenger.setDisplayPicture("no-such-picture.png");
			fail();
		} catch (FileNotFoundException expected) {
		}
		File picture = File.createTempFile("picture", ".png");
		picture.deleteOnExit();
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		messenger.setDisplayPicture(picture.getPath());
		messenger.login();
		TestPeer ns = new TestPeer(server);
		ns.expect("VER ");
		// A GCF answer is followed by CHG with the picture's msnobj, so presence is sent without
		// waiting for the rest of login.
		ns.send("GCF 0 Shields.xml 0");
		// The msnobj arrives URL-encoded and is decoded before the comparison.
		String chg = URLDecoder.decode(ns.expect("CHG "), "UTF-8");
		String sha1d = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest(new byte[] { 1, 2, 3 }));
		// Location carries only the file name, not the directory; SHA1C is checked only as a
		// prefix, not by value.
		assertTrue(chg, chg.startsWith("CHG 2 NLN 1342488620 <msnobj Creator=\"bot@example.com\" Size=\"3\" Type=\"3\" Location=\""
				+ picture.getName() + "\" Friendly=\"AAA=\" SHA1D=\"" + sha1d + "\" SHA1C=\""));
		// A PRP MFN from the server is answered with the bot's own encoded display name.
		ns.send("PRP MFN somebody");
		assertEquals("PRP 3 MFN bot%20%F0%9F%98%80", ns.expect("PRP "));
		// The echoed CHG triggers UUX, whose payload follows a newline in what TestPeer returns.
		ns.send("CHG 2 NLN 1342488620");
		assertTrue(ns.expect("UUX ").endsWith("\n<Data><PSM>Tom &amp; Jerry &lt;3</PSM><CurrentMedia></CurrentMedia></Data>"));
		messenger.logout();
		ns.socket.close();
	}

	@Test
	public void observersGetTheContactsThatJoinTheSession() throws Exception {
		MsnMessenger messenger = new MsnMessenger("bot@example.com", "secret");
		LinkedBlockingQueue joined = new LinkedBlockingQueue();
		messenger.addObserver(observer("onContactJoinedSession", joined));
		// Port 0 picks a free port for the switchboard.
		ServerSocket switchboard = TestPeer.listen(0);
		messenger.login();
		TestPeer ns = new TestPeer(server);
		ns.expect("VER ");
		// RNG carries session id 11 and cookie c1; the messenger answers by dialing the
		// switchboard with ANS 1, its account, the cookie and the session id.
		ns.send("RNG 11 127.0.0.1:" + switchboard.getLocalPort() + " CKI c1 erin@example.com Erin");
		TestPeer sb = new TestPeer(switchboard);
		sb.expect("ANS 1 bot@example.com c1 11");
		// One contact comes from the IRO roster and one from a later JOI; both must reach
		// onContactJoinedSession in that order.
		sb.send("IRO 1 1 2 erin@example.com Erin%20E");
		sb.send("JOI frank@example.com Frank");
		for (int i = 0; i < 2; i++) {
			Object[] args = (Object[]) joined.poll(15, TimeUnit.SECONDS);
			MsnContact contact = (MsnContact) args[1];
			// The event's contact must be the same object that the session stores at that index.
			assertSame(((SwitchboardServer) args[0]).getContacts()[i], contact);
			// The IRO name Erin%20E is URL-decoded to "Erin E".
			assertEquals(i == 0 ? "Erin E" : "Frank", contact.getDisplayName());
		}
		messenger.logout();
		sb.socket.close();
		ns.socket.close();
		switchboard.close();
	}

	@Test
	public void droppedConnectionIsMadeAgainUntilLogout() throws Exception {
		MsnMessenger messenger = new MsnMessenger("bot@example.com", "secret");
		messenger.login();
		TestPeer ns = new TestPeer(server);
		ns.expect("VER ");
		// OUT OTH followed by a close simulates being signed off elsewhere; the messenger is
		// expected to reconnect by itself.
		ns.send("OUT OTH");
		ns.socket.close();
		ns = new TestPeer(server);
		// The new connection restarts transaction numbering at 1.
		ns.expect("VER 1 ");
		messenger.logout();
		assertEquals("OUT", ns.expect("OUT"));
		ns.socket.close();
		// After logout, no new connection may arrive within 12 seconds; a timed-out accept proves
		// this.
		server.setSoTimeout(12000);
		try {
			server.accept();
			fail("connected again after logout");
		} catch (SocketTimeoutException expected) {
		}
	}
}
