/*
 * Holds a MIME payload as ordered headers and a body. It is either built for plain UTF-8 text or
 * filled by parse from received text, then classified by getMessageType or serialized by toBytes.
 */
package com.alsara.msn;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A MIME payload of a MSG command: header lines, a blank line, then the body.
 */
public class MimeMessage {

	/**
	 * Keeps headers in insertion order so toBytes writes them back in that order; a repeated name
	 * keeps its first position but takes the later value.
	 */
	private final LinkedHashMap headers = new LinkedHashMap();

	private String body = "";

	public MimeMessage() {
	}

	/**
	 * A plain-text message.
	 */
	public MimeMessage(String text) {
		headers.put("MIME-Version", "1.0"); //NOI18N
		headers.put("Content-Type", "text/plain; charset=UTF-8"); //NOI18N
		body = text;
	}

	public void parse(String payload) {
		// Only the first blank line splits head from body; if there is none, the whole payload is
		// read as headers and the body becomes empty.
		int end = payload.indexOf("\r\n\r\n"); //NOI18N
		String head = end < 0 ? payload : payload.substring(0, end);
		body = end < 0 ? "" : payload.substring(end + 4);
		// The delimiter set splits on either CR or LF, so empty lines between headers are skipped.
		StringTokenizer st = new StringTokenizer(head, "\r\n"); //NOI18N
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			int colon = line.indexOf(':');
			// A line with no colon, or whose first character is a colon, is dropped; headers from
			// an earlier parse or the constructor are kept.
			if (colon > 0) {
				headers.put(line.substring(0, colon), line.substring(colon + 1).trim());
			}
		}
	}

	public String getHeader(String name) {
		return (String) headers.get(name);
	}

	public String getBody() {
		return body;
	}

	/**
	 * 0 plain text, 1 typing, 6 nudge, -1 any other kind.
	 */
	public int getMessageType() {
		String type = getHeader("Content-Type"); //NOI18N
		if (type == null) {
			return -1;
		} else if (type.startsWith("text/plain")) { //NOI18N
			return 0;
		} else if (type.startsWith("text/x-msmsgscontrol")) { //NOI18N
			return 1;
		} else if (type.startsWith("text/x-msnmsgr-datacast") && body.trim().equals("ID: 1")) { //NOI18N
			return 6;
		}
		return -1;
	}

	public byte[] toBytes() throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		for (Iterator iter = headers.entrySet().iterator(); iter.hasNext();) {
			Map.Entry header = (Map.Entry) iter.next();
			sb.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n"); //NOI18N
		}
		// The blank line is written even when there are no headers, so the body always follows
		// CRLF CRLF.
		sb.append("\r\n").append(body); //NOI18N
		return sb.toString().getBytes("UTF-8"); //NOI18N
	}
}
