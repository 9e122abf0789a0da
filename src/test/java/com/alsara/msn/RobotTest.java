/*
 * Starts the bot through Robot.main and plays the chat server, a dispatch server, a notification
 * server and a switchboard on loopback. start runs the full sign-in once: the dispatch server
 * redirects to the notification server, Passport supplies the ticket, the contact list syncs, and
 * the bot's name, presence and personal message are captured. The tests then share these static
 * peers, so their order matters only through alice(), which opens alice's switchboard session the
 * first time any test needs it. Chat frames are zero-terminated XML, and MSN lines carry MIME
 * payloads whose byte lengths are checked.
 */
package com.alsara.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bot as its main method starts it, against an MSN service and a chat server played by the
 * test on this machine.
 */
public class RobotTest {

	/**
	 * Header block of a plain-text message; the body is appended directly after it.
	 */
	static final String TEXT = "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n";

	/**
	 * Static so every test reuses the one bot process and its connections.
	 */
	static ServerSocket switchboard;

	static TestPeer chat, ns, alice;

	/**
	 * Lines captured during start and checked later by signsInAndKeepsItsNameAndMessage.
	 */
	static String presence, personalMessage, displayName;

	@BeforeClass
	public static void start() throws Exception {
		ServerSocket chatServer = TestPeer.listen(0);
		ServerSocket nsServer = TestPeer.listen(0);
		switchboard = TestPeer.listen(0);
		System.setProperty("passport.url", TestPeer.passport("secret"));
		// The dispatch server must listen on 1863, the port the bot dials first; the other servers
		// use free ports.
		ServerSocket dispatchServer = TestPeer.listen(1863);

		// The chat server address points to the local listener; the bot account signs in with
		// "secret", which the local Passport accepts.
		Robot.main(new String[] { "-host=127.0.0.1", "-port=" + chatServer.getLocalPort(),
				"-botname=bot@example.com", "-botpassword=secret" });
		chat = new TestPeer(chatServer);
		// The language strings sent here appear in later replies, for example "Users",
		// "Commands\r\n--------", "Bye", "to", "says" and "Alert".
		chat.sendFrame("<BL r=\"\"><g gpn=\"default\" lt=\"en\"><lang><a0 og=\"Users\" on=\"to\" oo=\"says\""
				+ " op=\"Commands\\r\\n--------\" oq=\"Bye\" or=\"help\" os=\"on\" ot=\"off\" ou=\"list\" ov=\"ban\""
				+ " ow=\"unban\" ox=\"kick\" pc=\"Alert\"/></lang></g></BL>");

		TestPeer dispatch = new TestPeer(dispatchServer);
		dispatch.expect("VER 1 MSNP12");
		dispatch.send("VER 1 MSNP12");
		dispatch.expect("CVR 2 ");
		dispatch.send("CVR 2 7.5.0299 7.5.0299 7.5.0299 x x");
		dispatch.expect("USR 3 TWN I bot@example.com");
		// XFR NS redirects the bot to the notification server; the dispatch listener is then
		// closed because it is not needed again.
		dispatch.send("XFR 3 NS 127.0.0.1:" + nsServer.getLocalPort() + " 0 127.0.0.1:1863");
		dispatchServer.close();

		ns = new TestPeer(nsServer);
		// The new connection restarts at transaction 1.
		ns.expect("VER 1 ");
		ns.send("VER 1 MSNP12");
		ns.expect("CVR 2 ");
		ns.send("CVR 2 7.5.0299 7.5.0299 7.5.0299 x x");
		ns.expect("USR 3 TWN I bot@example.com");
		ns.send("USR 3 TWN S lc=1033,id=507,tw=40");
		// The ticket from the local Passport, t=ticket&p=1, must come back unchanged in USR 4.
		assertEquals("USR 4 TWN S t=ticket&p=1", ns.expect("USR 4 "));
		ns.send("USR 4 OK bot@example.com bot 1 0");
		ns.send("MSG Hotmail Hotmail 0");
		ns.expect("SYN 5 0 0");
		ns.send("SYN 5 1 1 1 0");
		ns.expect("GCF 6 Shields.xml");
		ns.send("PRP MFN somebody");
		displayName = ns.expect("PRP ");
		ns.send("LST N=alice@example.com F=Alice C=3a3f3ef1-5d4c-4dd1-a1a6-1a2b3c4d5e6f 11");
		// The GCF reply is what releases the CHG presence line, as in MsnMessengerTest.
		ns.send("GCF 6 Shields.xml 0");
		presence = ns.expect("CHG ");
		// carol is reported as already online; linesForContactWithoutSessionWaitForItToJoin relies
		// on that.
		ns.send("ILN 8 NLN carol@example.com Carol 0 0");
		// Echoing the bot's own CHG back is what triggers its UUX.
		ns.send(presence);
		personalMessage = ns.expect("UUX ");
	}

	/** The switchboard session that alice opens with the bot, opened once. */
	static TestPeer alice() throws IOException {
		// Opened lazily, so whichever test runs first creates the session and later tests reuse
		// it.
		if (alice == null) {
			ns.send("RNG 11 127.0.0.1:" + switchboard.getLocalPort() + " CKI c1 alice@example.com Alice");
			alice = new TestPeer(switchboard);
			alice.expect("ANS 1 bot@example.com c1 11");
			// The roster lists alice as the only participant; ANS 1 OK then completes the answer.
			alice.send("IRO 1 1 1 alice@example.com Alice");
			alice.send("ANS 1 OK");
		}
		return alice;
	}

	@Test
	public void signsInAndKeepsItsNameAndMessage() {
		// The bot's display name is "msnbot", sent with transaction 7 in answer to the server's
		// PRP MFN.
		assertEquals("PRP 7 MFN msnbot", displayName);
		assertEquals("CHG 8 NLN 1342488620", presence);
		assertTrue(personalMessage, personalMessage.contains("<PSM>Click the nudge button to get help"));
	}

	@Test
	public void commandGoesToChatServerAndReplyComesBack() throws IOException {
		alice().sendMessage("alice@example.com Alice", TEXT + "/list");
		String request = chat.expectFrame("L");
		assertTrue(request, request.contains("msgr=\"alice@example.com\"") && request.contains("a=\"bot@example.com\""));
		chat.sendFrame("<L msgr=\"alice@example.com\" a=\"bot@example.com\" grn=\"default\">"
				+ "<u name=\"bob\" nickname=\"B\u00f8b\" p=\"bob\"/></L>");
		// The payload is 86 bytes: 62 for TEXT, 12 for "Users[1]: \r\n", and 12 for "Bøb
		// [bob]\r\n", because ø takes two bytes in UTF-8.
		assertTrue(alice.expect("MSG").endsWith(" N 86\n" + TEXT + "Users[1]: \r\nB\u00f8b [bob]\r\n"));
	}

	@Test
	public void otherTextGoesToChatRoom() throws IOException {
		// Text that is not a command is forwarded as an IM frame carrying the sender's passport,
		// nickname and text.
		alice().sendMessage("alice@example.com Alice", TEXT + "hello all");
		String im = chat.expectFrame("IM");
		assertTrue(im, im.contains("msgr=\"alice@example.com\"") && im.contains("owner_nick=\"Alice\"")
				&& im.contains("msg=\"hello all\""));
		// "/kick" also arrives as IM text, so the command parser did not handle it for this
		// contact.
		alice.sendMessage("alice@example.com Alice", TEXT + "/kick");
		assertTrue(chat.expectFrame("IM").contains("msg=\"/kick\""));
	}

	@Test
	public void nudgeIsAnsweredWithHelp() throws IOException {
		// The datacast with ID: 1 is a nudge, and the bot answers it with a BH help request to the
		// chat server.
		alice().sendMessage("alice@example.com Alice",
				"MIME-Version: 1.0\r\nContent-Type: text/x-msnmsgr-datacast\r\n\r\nID: 1\r\n\r\n");
		assertTrue(chat.expectFrame("BH").contains("msgr=\"alice@example.com\""));
		chat.sendFrame("<BH msgr=\"alice@example.com\" a=\"bot@example.com\" grn=\"default\"/>");
		String help = alice.expect("MSG");
		// The help text is built from the language strings: the heading, then one "/command
		// description" line per entry, and "Bye" at the end.
		assertTrue(help, help.contains("\r\n\r\nCommands\r\n--------\r\n/help help\r\n/enable on\r\n"));
		assertTrue(help, help.endsWith("/unban unban\r\n\r\nBye\r\n"));
	}

	@Test
	public void chatServerMessagesReachTheirContact() throws IOException {
		alice();
		chat.sendFrame("<TalkMsg msgr=\"alice@example.com\" a=\"bot@example.com\" grn=\"default\""
				+ " owner_nick=\"Bob\" private=\"0\" msg=\"hi+there\"/>");
		// The URL-encoded "hi+there" is decoded to "hi there" and shown as "Bob : hi there".
		assertTrue(alice.expect("MSG").endsWith("\r\n\r\nBob : hi there"));
		chat.sendFrame("<TalkMsg msgr=\"alice@example.com\" a=\"bot@example.com\" grn=\"default\""
				+ " owner_nick=\"Bob\" dest_nick=\"Carol\" private=\"0\" msg=\"psst\"/>");
		// With dest_nick set, the line uses the language's "to" and "says" strings.
		assertTrue(alice.expect("MSG").endsWith("\r\n\r\nBob to Carol says: psst"));
		chat.sendFrame("<DM msgr=\"alice@example.com\" a=\"bot@example.com\" grn=\"default\" r=\"1\" alert=\"1\"/>");
		assertTrue(alice.expect("MSG").endsWith("\r\n\r\nAlert"));
	}

	@Test
	public void contactsWhoAddOrRemoveTheBotAreMirrored() throws IOException {
		// An ADC on RL means dave added the bot; the bot adds him to AL and then to FL, naming him
		// by his passport in both.
		ns.send("ADC 0 RL N=dave@example.com F=Dave");
		String al = ns.expect("ADC ");
		assertTrue(al, al.endsWith(" AL N=dave@example.com"));
		String fl = ns.expect("ADC ");
		assertTrue(fl, fl.endsWith(" FL N=dave@example.com F=dave@example.com"));
		// The echoed FL line gives dave the contact id that the later FL removal refers to.
		ns.send(fl + " C=0f0e0d0c-0b0a-0908-0706-050403020100");
		ns.send("REM 0 RL dave@example.com");
		// Removal goes by that id from FL first, then by passport from AL.
		assertTrue(ns.expect("REM ").endsWith(" FL 0f0e0d0c-0b0a-0908-0706-050403020100"));
		assertTrue(ns.expect("REM ").endsWith(" AL dave@example.com"));
	}

	@Test
	public void challengeIsAnsweredAfterAnUnknownCommand() throws IOException {
		// An unknown command is skipped without stopping the reading of the lines that follow.
		ns.send("ZZZ 3 whatever");
		ns.send("CHL 0 22940274951814684551");
		String answer = ns.expect("QRY ");
		// The QRY payload is the 32-character answer that TokenHasher computes for this challenge
		// and product id.
		assertTrue(answer, answer.endsWith(" PROD0101{0RM?UBW 32\nd38935ce571ea180b7cbcdd2cb0b1d1f"));
	}

	@Test
	public void linesForContactWithoutSessionWaitForItToJoin() throws IOException {
		// carol has no session yet, so both lines are queued and the bot asks for a switchboard
		// with XFR SB.
		chat.sendFrame("<TalkMsg msgr=\"carol@example.com\" a=\"bot@example.com\" owner_nick=\"Bob\" msg=\"one\"/>");
		chat.sendFrame("<TalkMsg msgr=\"carol@example.com\" a=\"bot@example.com\" owner_nick=\"Bob\" msg=\"two\"/>");
		String xfr = ns.expect("XFR ");
		assertTrue(xfr, xfr.endsWith(" SB"));
		// The reply adds the switchboard address and cookie c2 to the bot's own XFR line.
		ns.send(xfr + " 127.0.0.1:" + switchboard.getLocalPort() + " CKI c2");
		TestPeer carol = new TestPeer(switchboard);
		carol.expect("USR 1 bot@example.com c2");
		carol.send("USR 1 OK bot@example.com bot");
		carol.expect("CAL 2 carol@example.com");
		carol.send("CAL 2 RINGING 12");
		// carol's JOI flushes the queue; "one" and "two" must arrive in the order they were sent.
		carol.send("JOI carol@example.com Carol");
		String one = carol.expect("MSG");
		assertTrue(one, one.endsWith("\r\n\r\nBob : one"));
		String two = carol.expect("MSG");
		assertTrue(two, two.endsWith("\r\n\r\nBob : two"));
		carol.send("BYE carol@example.com");
		// After carol's BYE, the bot closes this switchboard connection, so the next read hits end
		// of stream.
		assertNull(carol.read());
	}
}
