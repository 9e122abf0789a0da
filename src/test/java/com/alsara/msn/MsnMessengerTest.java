package com.alsara.msn;

import static org.junit.Assert.assertEquals;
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

	static ServerSocket server;

	@BeforeClass
	public static void listen() throws Exception {
		server = TestPeer.listen(1863);
		System.setProperty("passport.url", TestPeer.passport("secret"));
	}

	@AfterClass
	public static void close() throws Exception {
		server.close();
	}

	@Test
	public void refusedPasswordFailsLogin() throws Exception {
		MsnMessenger messenger = new MsnMessenger("bot@example.com", "wrong");
		final LinkedBlockingQueue failures = new LinkedBlockingQueue();
		messenger.addObserver((MsnListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MsnListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("onLoginFailed")) {
						failures.add(args[0]);
					}
					return null;
				}));
		messenger.login();
		TestPeer ns = new TestPeer(server);
		ns.expect("VER ");
		ns.send("VER 1 MSNP12");
		ns.expect("CVR ");
		ns.send("CVR 2 7.5.0299 7.5.0299 7.5.0299 x x");
		ns.expect("USR 3 TWN I bot@example.com");
		ns.send("USR 3 TWN S lc=1033,id=507");
		assertEquals(401, failures.poll(15, TimeUnit.SECONDS));
		messenger.logout();
		ns.expect("OUT");
		ns.socket.close();
	}

	@Test
	public void presenceCarriesTheDisplayPicture() throws Exception {
		MsnMessenger messenger = new MsnMessenger("bot@example.com", "secret");
		try {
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
		ns.send("GCF 0 Shields.xml 0");
		String chg = URLDecoder.decode(ns.expect("CHG "), "UTF-8");
		String sha1d = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest(new byte[] { 1, 2, 3 }));
		assertTrue(chg, chg.startsWith("CHG 2 NLN 1342488620 <msnobj Creator=\"bot@example.com\" Size=\"3\" Type=\"3\" Location=\""
				+ picture.getName() + "\" Friendly=\"AAA=\" SHA1D=\"" + sha1d + "\" SHA1C=\""));
		messenger.logout();
		ns.socket.close();
	}

	@Test
	public void droppedConnectionIsMadeAgainUntilLogout() throws Exception {
		MsnMessenger messenger = new MsnMessenger("bot@example.com", "secret");
		messenger.login();
		TestPeer ns = new TestPeer(server);
		ns.expect("VER ");
		ns.send("OUT OTH");
		ns.socket.close();
		ns = new TestPeer(server);
		ns.expect("VER 1 ");
		messenger.logout();
		assertEquals("OUT", ns.expect("OUT"));
		ns.socket.close();
		server.setSoTimeout(12000);
		try {
			server.accept();
			fail("connected again after logout");
		} catch (SocketTimeoutException expected) {
		}
	}
}
