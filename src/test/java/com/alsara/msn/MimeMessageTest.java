/*
 * Parses sample payloads and checks the message kind that getMessageType reports for each.
 */
package com.alsara.msn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MimeMessageTest {

	/**
	 * Starts from an empty message so that only the parsed headers decide the type.
	 */
	private static int typeOf(String payload) {
		MimeMessage msg = new MimeMessage();
		msg.parse(payload);
		return msg.getMessageType();
	}

	@Test
	public void typesAreToldByContentType() throws Exception {
		assertEquals(0, typeOf("MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nhi"));
		// The typing notice is told apart by its content type alone; the TypingUser header does
		// not matter.
		assertEquals(1, typeOf("MIME-Version: 1.0\r\nContent-Type: text/x-msmsgscontrol\r\nTypingUser: a@x\r\n\r\n\r\n"));
		assertEquals(6, typeOf("MIME-Version: 1.0\r\nContent-Type: text/x-msnmsgr-datacast\r\n\r\nID: 1\r\n\r\n"));
		// A datacast whose body is not "ID: 1" is not a nudge.
		assertEquals(-1, typeOf("MIME-Version: 1.0\r\nContent-Type: text/x-msnmsgr-datacast\r\n\r\nID: 2\r\n\r\n"));
		// Content types outside the three known ones map to -1.
		assertEquals(-1, typeOf("MIME-Version: 1.0\r\nContent-Type: text/x-msmsgsinvite\r\n\r\n"));
	}
}
