package com.alsara.msn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.sun.net.httpserver.HttpServer;

/**
 * The far end of one of the bot's connections in a test: MSN lines (with their payloads) or chat
 * frames (ended by a zero byte).
 */
class TestPeer {

	final Socket socket;

	private final InputStream in;

	private final OutputStream out;

	TestPeer(ServerSocket server) throws IOException {
		// Accepts and reads give up after 15 seconds, so a missing message fails the test instead
		// of hanging it.
		server.setSoTimeout(15000);
		socket = server.accept();
		socket.setSoTimeout(15000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	static ServerSocket listen(int port) throws IOException {
		// Loopback only. Port 0 picks any free port.
		return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/**
	 * Passport sign-in on this machine: a ticket for the password given, 401 for any other.
	 */
	static String passport(final String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/login2.srf", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			int status = 401;
			// The password must sit between ,pwd= and the next comma as sent, so only passwords
			// that URL-encoding leaves unchanged match.
			if (auth.contains(",pwd=" + password + ",")) {
				exchange.getResponseHeaders().add("Authentication-Info",
						"Passport1.4 da-status=success,from-PP='t=ticket&p=1',ru=http://messenger.msn.com");
				status = 200;
			}
			// -1 sends the status with no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/login2.srf";
	}

	/** The next line, with its payload after a newline for UUX, QRY and MSG; null at the end. */
	String read() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// Bytes are collected up to LF and decoded only afterwards, so multi-byte UTF-8 characters
		// stay whole.
		while ((b = in.read()) != '\n') {
			if (b == -1) {
				return null;
			}
			line.write(b);
		}
		// trim drops the CR before the LF.
		String s = line.toString("UTF-8").trim();
		String[] t = s.split(" ");
		if (t[0].equals("UUX") || t[0].equals("QRY") || t[0].equals("MSG")) {
			// For these commands the last token is the payload length in bytes.
			byte[] payload = new byte[Integer.parseInt(t[t.length - 1])];
			// A single read may return fewer bytes, so the loop continues until the payload is
			// full.
			for (int n = 0; n < payload.length; n += in.read(payload, n, payload.length - n)) {
			}
			s += "\n" + new String(payload, "UTF-8");
		}
		return s;
	}

	/** Skips lines until one starts with the prefix. */
	String expect(String prefix) throws IOException {
		for (String line; (line = read()) != null;) {
			if (line.startsWith(prefix)) {
				return line;
			}
		}
		// Reaching the end of the stream before a match is a failure.
		throw new IOException("closed before " + prefix);
	}

	void send(String line) throws IOException {
		out.write((line + "\r\n").getBytes("UTF-8"));
		out.flush();
	}

	void sendMessage(String who, String mime) throws IOException {
		byte[] payload = mime.getBytes("UTF-8");
		out.write(("MSG " + who + " " + payload.length + "\r\n").getBytes("UTF-8"));
		out.write(payload);
		out.flush();
	}

	/** Skips frames until one has the root element named. */
	String expectFrame(String root) throws IOException {
		while (true) {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			// A frame ends at a zero byte, which is not kept.
			for (int b; (b = in.read()) != 0; frame.write(b)) {
				if (b == -1) {
					throw new IOException("closed before " + root);
				}
			}
			String xml = frame.toString("UTF-8");
			// The name must be followed by a space, so L never matches a longer name such as Lang.
			if (xml.contains("<" + root + " ")) {
				return xml;
			}
		}
	}

	void sendFrame(String xml) throws IOException {
		out.write(xml.getBytes("UTF-8"));
		out.write(0);
		out.flush();
	}
}
