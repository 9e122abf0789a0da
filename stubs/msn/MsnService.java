/*
 * Stand-in for the MSN Messenger service and its Passport sign-in, which no longer exist. It keeps
 * accounts, their lists, presence and chat sessions in memory, answers what the bot's
 * NotificationServer and SwitchboardServer send, and its console plays the bot's contacts.
 * Ports on 127.0.0.1: 1863 dispatch, 1864 notification, 1865 switchboard, 1866 Passport (HTTP).
 * Start: java stubs/msn/MsnService.java [-limit=<list limit>] <passport>:<password> ...
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MsnService {

	static final int FL = 1, AL = 2, BL = 4, RL = 8;
	static final String CLIENT_ID = "1342177280";

	static class Account {
		String passport, password, name, psm = "", status = "FLN", ticket;
		int version;
		Map<String, Entry> list = new LinkedHashMap<>();
		Map<String, String> groups = new LinkedHashMap<>();
		Conn ns;
	}

	static class Entry {
		String passport, name, guid;
		int bits;
	}

	static class Person {
		String passport, name, psm = "";
		boolean online;
	}

	static class Session {
		String id, cookie, contact;
		Account account;
		Conn sb;
		List<String[]> outbox = new ArrayList<>();
	}

	static class Conn {
		String mark;
		int port;
		Socket socket;
		InputStream in;
		OutputStream out;
		Account account;
		String signIn;
		boolean listed;
		Session session;
	}

	static final Map<String, Account> accounts = new LinkedHashMap<>();
	static final Map<String, Person> persons = new LinkedHashMap<>();
	static final Map<String, Session> sessions = new LinkedHashMap<>();
	static final Map<String, Account> cookies = new LinkedHashMap<>();
	static final SecureRandom random = new SecureRandom();
	static int limit = 1000;
	static int sessionCounter = 11752013;

	public static void main(String[] args) throws IOException {
		for (String arg : args) {
			if (arg.startsWith("-limit=")) {
				limit = Integer.parseInt(arg.substring(7));
				continue;
			}
			Account a = new Account();
			a.passport = arg.substring(0, arg.indexOf(':'));
			a.password = arg.substring(arg.indexOf(':') + 1);
			a.name = a.passport;
			a.groups.put(UUID.randomUUID().toString(), "Friends");
			accounts.put(a.passport, a);
		}
		HttpServer passport = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1866), 0);
		passport.createContext("/login2.srf", MsnService::signIn);
		passport.start();
		for (int port = 1863; port <= 1865; port++) {
			ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			new Thread(() -> accept(server)).start();
		}
		System.out.println("MSN stand-in: accounts " + accounts.keySet() + "; commands: add, remove, online,"
				+ " offline, psm, say, typing, nudge, leave, challenge, drop");
		console();
	}

	static void accept(ServerSocket server) {
		while (true) {
			try {
				Conn c = new Conn();
				c.socket = server.accept();
				c.port = server.getLocalPort();
				c.mark = c.port == 1865 ? "SB" : "NS";
				c.in = c.socket.getInputStream();
				c.out = c.socket.getOutputStream();
				new Thread(() -> serve(c)).start();
			} catch (IOException e) {
				System.out.println("accept: " + e);
			}
		}
	}

	static void serve(Conn c) {
		try {
			for (String line; (line = readLine(c.in)) != null;) {
				String[] t = line.trim().split(" +");
				String payload = null;
				if (t[0].equals("UUX") || t[0].equals("QRY") || t[0].equals("MSG")) {
					payload = new String(c.in.readNBytes(Integer.parseInt(t[t.length - 1])), StandardCharsets.UTF_8);
				}
				System.out.println(c.mark + " <= " + line + (payload == null ? "" : "\n" + payload));
				synchronized (MsnService.class) {
					if (c.mark.equals("SB")) {
						switchboard(c, t, payload);
					} else {
						notification(c, t, payload);
					}
				}
			}
		} catch (Exception e) {
			if (!c.socket.isClosed()) {
				System.out.println(c.mark + " connection: " + e);
			}
		}
		synchronized (MsnService.class) {
			close(c);
		}
	}

	static void notification(Conn c, String[] t, String payload) throws IOException {
		String id = t.length > 1 ? t[1] : "";
		Account a = c.account;
		switch (t[0]) {
		case "VER":
			send(c, "VER " + id + " " + (List.of(t).contains("MSNP12") ? "MSNP12" : "0"));
			break;
		case "CVR":
			send(c, "CVR " + id + " " + t[7] + " " + t[7] + " " + t[7] + " http://127.0.0.1/ http://127.0.0.1/");
			break;
		case "USR":
			if (t[3].equals("I") && c.port == 1863) {
				send(c, "XFR " + id + " NS 127.0.0.1:1864 0 127.0.0.1:1863");
				close(c);
			} else if (t[3].equals("I")) {
				c.signIn = t[4];
				send(c, "USR " + id + " TWN S lc=1033,id=507,tw=40,fs=1,ru=http%3A%2F%2Fmessenger%2Emsn%2Ecom,ct="
						+ System.currentTimeMillis() / 1000 + ",kpp=1,kv=7,ver=2.1.6000.1,rn=" + digits(8)
						+ ",tpf=" + Long.toHexString(random.nextLong()));
			} else if (accounts.containsKey(c.signIn) && t[4].equals(accounts.get(c.signIn).ticket)) {
				a = accounts.get(c.signIn);
				c.account = a;
				a.ns = c;
				a.ticket = null;
				send(c, "USR " + id + " OK " + a.passport + " " + encode(a.name) + " 1 0");
				String profile = "MIME-Version: 1.0\r\nContent-Type: text/x-msmsgsprofile; charset=UTF-8\r\n"
						+ "LoginTime: " + System.currentTimeMillis() / 1000 + "\r\npreferredEmail: " + a.passport
						+ "\r\nClientIP: " + c.socket.getInetAddress().getHostAddress() + "\r\nClientPort: "
						+ c.socket.getPort() + "\r\n\r\n";
				send(c, "MSG Hotmail Hotmail " + bytes(profile) + "\r\n" + profile);
			} else {
				send(c, "911 " + id);
				close(c);
			}
			break;
		case "SYN":
			send(c, "SYN " + id + " " + a.version + " " + a.version + " " + a.list.size() + " " + a.groups.size());
			send(c, "GTC A");
			send(c, "BLP AL");
			send(c, "PRP MFN " + encode(a.name));
			for (Map.Entry<String, String> g : a.groups.entrySet()) {
				send(c, "LSG " + encode(g.getValue()) + " " + g.getKey());
			}
			for (Entry e : a.list.values()) {
				send(c, "LST N=" + e.passport + (e.name == null ? "" : " F=" + encode(e.name))
						+ ((e.bits & FL) != 0 ? " C=" + e.guid : "") + " " + e.bits);
			}
			break;
		case "GCF":
			String shields = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><config><shield><cli maj=\"7\" min=\"0\""
					+ " minbld=\"0\" maxbld=\"9999\" deny=\" \" /></shield><block></block></config>";
			send(c, "GCF " + id + " " + t[2] + " " + bytes(shields) + "\r\n" + shields);
			break;
		case "CHG":
			a.status = t[2];
			send(c, String.join(" ", t));
			if (!c.listed) {
				c.listed = true;
				for (Person p : persons.values()) {
					if (p.online && on(a, p.passport, FL)) {
						send(c, "ILN " + id + " NLN " + p.passport + " " + encode(p.name) + " " + CLIENT_ID + " 0");
					}
				}
			}
			break;
		case "UUX":
			int open = payload.indexOf("<PSM>"), end = payload.indexOf("</PSM>");
			a.psm = open < 0 || end < open ? "" : payload.substring(open + 5, end);
			send(c, "UUX " + id + " 0");
			break;
		case "PRP":
			if (t[2].equals("MFN")) {
				a.name = URLDecoder.decode(t[3], StandardCharsets.UTF_8);
			}
			send(c, String.join(" ", t));
			break;
		case "ADC":
			String passport = null, name = null;
			for (int i = 3; i < t.length; i++) {
				if (t[i].startsWith("N=")) {
					passport = t[i].substring(2);
				} else if (t[i].startsWith("F=")) {
					name = URLDecoder.decode(t[i].substring(2), StandardCharsets.UTF_8);
				}
			}
			int bit = bit(t[2]);
			long count = a.list.values().stream().filter(e -> (e.bits & bit) != 0).count();
			if (count >= limit) {
				send(c, "210 " + id);
				break;
			}
			Entry e = entry(a, passport);
			e.bits |= bit;
			a.version++;
			if (bit == FL) {
				e.name = name;
				e.guid = UUID.randomUUID().toString();
				send(c, "ADC " + id + " FL N=" + passport + " F=" + encode(name) + " C=" + e.guid);
			} else {
				send(c, "ADC " + id + " " + t[2] + " N=" + passport);
			}
			break;
		case "REM":
			for (Entry r : a.list.values()) {
				if (t[2].equals("FL") ? t[3].equals(r.guid) : t[3].equals(r.passport)) {
					r.bits &= ~bit(t[2]);
					a.version++;
				}
			}
			a.list.values().removeIf(r -> r.bits == 0);
			send(c, String.join(" ", t));
			break;
		case "XFR":
			String cookie = cookie();
			cookies.put(cookie, a);
			send(c, "XFR " + id + " SB 127.0.0.1:1865 CKI " + cookie);
			break;
		// The challenge answer read as the payload is never checked here, so every answer is
		// acknowledged; the real notification server verifies the digest against the challenge it
		// sent and drops the connection on a wrong one.
		case "QRY":
			send(c, "QRY " + id);
			break;
		case "OUT":
			close(c);
			break;
		default:
			System.out.println("(not served: " + t[0] + ")");
		}
	}

	static void switchboard(Conn c, String[] t, String payload) throws IOException {
		String id = t[1];
		Session s = c.session;
		switch (t[0]) {
		case "USR":
			Account a = cookies.remove(t[3]);
			if (a == null || !a.passport.equals(t[2])) {
				send(c, "911 " + id);
				close(c);
				break;
			}
			s = new Session();
			s.id = String.valueOf(sessionCounter++);
			s.account = a;
			s.sb = c;
			c.session = s;
			sessions.put(s.id, s);
			send(c, "USR " + id + " OK " + a.passport + " " + encode(a.name));
			break;
		// Here JOI follows RINGING at once for any online person, whereas the real switchboard
		// sends JOI only after the called contact has accepted the invitation.
		case "CAL":
			Person p = persons.get(t[2]);
			if (p == null || !p.online) {
				send(c, "217 " + id);
				break;
			}
			s.contact = p.passport;
			send(c, "CAL " + id + " RINGING " + s.id);
			send(c, "JOI " + p.passport + " " + encode(p.name));
			break;
		case "ANS":
			s = sessions.get(t[4]);
			if (s == null || !s.cookie.equals(t[3]) || !s.account.passport.equals(t[2])) {
				send(c, "911 " + id);
				close(c);
				break;
			}
			s.sb = c;
			c.session = s;
			send(c, "IRO " + id + " 1 1 " + s.contact + " " + encode(persons.get(s.contact).name));
			send(c, "ANS " + id + " OK");
			for (String[] m : s.outbox) {
				deliver(s, m[0], m[1]);
			}
			s.outbox.clear();
			break;
		// No ACK or NAK goes back here, whatever acknowledgement type the MSG line names; the real
		// switchboard answers messages sent with type A or D by ACK or NAK.
		case "MSG":
			int split = payload.indexOf("\r\n\r\n");
			if (s != null && s.contact != null && payload.substring(0, split).contains("Content-Type: text/plain")) {
				System.out.println(s.contact + " got: " + payload.substring(split + 4));
			}
			break;
		default:
			System.out.println("(not served: " + t[0] + ")");
		}
	}

	static void console() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split(" +", 3);
			synchronized (MsnService.class) {
				try {
					command(w);
				} catch (RuntimeException e) {
					System.out.println("usage: add <p> <name> | remove <p> | online <p> | offline <p> | psm <p> <text>"
							+ " | say <p> <text> | typing <p> | nudge <p> | leave <p> | challenge | drop");
				}
			}
		}
	}

	static void command(String[] w) throws IOException {
		Person p = w.length > 1 ? persons.computeIfAbsent(w[1], k -> new Person()) : null;
		if (p != null && p.passport == null) {
			p.passport = w[1];
			p.name = w[1];
		}
		for (Account a : accounts.values()) {
			Conn ns = a.ns;
			switch (w[0]) {
			case "add":
				p.name = w[2];
				entry(a, p.passport).name = p.name;
				entry(a, p.passport).bits |= RL;
				a.version++;
				send(ns, "ADC 0 RL N=" + p.passport + " F=" + encode(p.name));
				break;
			case "remove":
				entry(a, p.passport).bits &= ~RL;
				a.version++;
				send(ns, "REM 0 RL " + p.passport);
				break;
			case "online":
			case "offline":
				p.online = w[0].equals("online");
				if (on(a, p.passport, FL)) {
					send(ns, p.online ? "NLN NLN " + p.passport + " " + encode(p.name) + " " + CLIENT_ID + " 0"
							: "FLN " + p.passport);
				}
				break;
			case "psm":
				p.psm = w[2];
				String data = "<Data><PSM>" + p.psm + "</PSM><CurrentMedia></CurrentMedia></Data>";
				if (on(a, p.passport, FL)) {
					send(ns, "UBX " + p.passport + " " + bytes(data) + "\r\n" + data);
				}
				break;
			case "say":
				chat(a, p, "Content-Type: text/plain; charset=UTF-8\r\nX-MMS-IM-Format: FN=Arial; EF=; CO=0; CS=0; PF=0",
						w[2]);
				break;
			case "typing":
				chat(a, p, "Content-Type: text/x-msmsgscontrol\r\nTypingUser: " + p.passport, "\r\n");
				break;
			case "nudge":
				chat(a, p, "Content-Type: text/x-msnmsgr-datacast", "ID: 1\r\n\r\n");
				break;
			case "leave":
				Session s = session(a, p.passport);
				if (s != null && s.sb != null) {
					send(s.sb, "BYE " + p.passport);
					sessions.remove(s.id);
				}
				break;
			case "challenge":
				send(ns, "CHL 0 " + digits(20));
				break;
			case "drop":
				send(ns, "OUT OTH");
				close(ns);
				break;
			default:
				throw new IllegalArgumentException(w[0]);
			}
		}
	}

	/** Sends in the contact's open session with the bot, else rings the bot for a new one. */
	static void chat(Account a, Person p, String headers, String body) throws IOException {
		Session s = session(a, p.passport);
		if (s == null && a.ns != null) {
			s = new Session();
			s.id = String.valueOf(sessionCounter++);
			s.cookie = cookie();
			s.account = a;
			s.contact = p.passport;
			sessions.put(s.id, s);
			send(a.ns, "RNG " + s.id + " 127.0.0.1:1865 CKI " + s.cookie + " " + p.passport + " " + encode(p.name));
		}
		if (s != null && s.sb == null) {
			s.outbox.add(new String[] { headers, body });
		} else if (s != null) {
			deliver(s, headers, body);
		}
	}

	static void deliver(Session s, String headers, String body) throws IOException {
		String mime = "MIME-Version: 1.0\r\n" + headers + "\r\n\r\n" + body;
		send(s.sb, "MSG " + s.contact + " " + encode(persons.get(s.contact).name) + " " + bytes(mime) + "\r\n" + mime);
	}

	static Session session(Account a, String contact) {
		for (Session s : sessions.values()) {
			if (s.account == a && contact.equals(s.contact)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * This sign-in runs over plain HTTP on loopback and checks only the passwords given on the
	 * command line, whereas the real Passport login endpoint is served over HTTPS.
	 */
	static void signIn(HttpExchange exchange) throws IOException {
		String signIn = "", pwd = "";
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		for (String part : (auth == null ? "" : auth).split(",")) {
			if (part.startsWith("sign-in=")) {
				signIn = URLDecoder.decode(part.substring(8), StandardCharsets.UTF_8);
			} else if (part.startsWith("pwd=")) {
				pwd = URLDecoder.decode(part.substring(4), StandardCharsets.UTF_8);
			}
		}
		int status;
		synchronized (MsnService.class) {
			Account a = accounts.get(signIn);
			if (a != null && a.password.equals(pwd)) {
				a.ticket = "t=" + Long.toHexString(random.nextLong()) + "&p=" + Long.toHexString(random.nextLong());
				exchange.getResponseHeaders().add("Authentication-Info", "Passport1.4 da-status=success,tname=MSPAuth,"
						+ "tname=MSPProf,tname=MSPSec,from-PP='" + a.ticket + "',ru=http://messenger.msn.com");
				status = 200;
			} else {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Passport1.4 da-status=failed,srealm=Passport.NET");
				status = 401;
			}
		}
		System.out.println("Passport: sign-in " + signIn + " -> " + status);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	static Entry entry(Account a, String passport) {
		return a.list.computeIfAbsent(passport, k -> {
			Entry e = new Entry();
			e.passport = k;
			return e;
		});
	}

	static boolean on(Account a, String passport, int bit) {
		Entry e = a.list.get(passport);
		return e != null && (e.bits & bit) != 0;
	}

	static int bit(String list) {
		return list.equals("FL") ? FL : list.equals("AL") ? AL : list.equals("BL") ? BL : RL;
	}

	static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	static int bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8).length;
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	static String cookie() {
		return digits(10) + "." + digits(10) + "." + digits(8);
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			if (b == '\n') {
				return line.toString(StandardCharsets.UTF_8).replace("\r", "");
			}
			line.write(b);
		}
		return null;
	}

	/** A line (and any payload after its CRLF) to the bot; nothing when the bot is not connected. */
	static void send(Conn c, String line) throws IOException {
		if (c == null || c.socket.isClosed()) {
			return;
		}
		System.out.println(c.mark + " => " + line);
		c.out.write((line.contains("\r\n") ? line : line + "\r\n").getBytes(StandardCharsets.UTF_8));
		c.out.flush();
	}

	static void close(Conn c) {
		if (c == null) {
			return;
		}
		try {
			c.socket.close();
		} catch (IOException e) {
			System.out.println("close: " + e);
		}
		if (c.account != null && c.account.ns == c) {
			c.account.ns = null;
			c.account.status = "FLN";
		}
		if (c.session != null && c.session.sb == c) {
			sessions.remove(c.session.id);
		}
	}
}
