/*
 * Stand-in for the chat-room server that com.alsara.msn.Robot connects to; that server is not part
 * of this code and can't be had. It speaks the bot's frames (one UTF-8 XML document per frame, each
 * ended by a zero byte), keeps rooms, their users and bans, each owner's monitoring and one
 * English language pack, and its console plays the rooms and their users.
 * Start: java stubs/chat/ChatServer.java [port]   (port 51127 by default)
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class ChatServer {

	static class Room {
		String id, name, owner;
		Map<String, String> users = new LinkedHashMap<>();
		Set<String> banned = new HashSet<>();
	}

	static final Map<String, Room> rooms = new LinkedHashMap<>();
	static final Set<String> monitoring = new HashSet<>();
	static final Map<String, String> lang = new LinkedHashMap<>();
	static final List<OutputStream> bots = new CopyOnWriteArrayList<>();
	/** The bot's passport, as its requests name it in "a". */
	static String bot = "";

	public static void main(String[] args) throws IOException {
		String[] pack = {
			"og", "Users in your rooms", "oh", "Kick failed", "oi", "User kicked",
			"oj", "User banned", "ok", "Ban failed", "ol", "Ban lifted", "om", "Unban failed",
			"on", "to", "oo", "says",
			"op", "Chat-room bot commands\\r\\n----------------------",
			"oq", "Nudge me to see this help again.",
			"or", "shows this help", "os", "sends you the talk in your rooms",
			"ot", "stops sending you the talk in your rooms", "ou", "lists the users in your rooms",
			"ov", "<user> bans a user from your rooms", "ow", "<user> lifts a ban",
			"ox", "<user> puts a user out of your rooms",
			"oy", "Monitoring is on", "oz", "Monitoring could not be turned on: you own no room",
			"pa", "Monitoring is off", "pb", "Monitoring could not be turned off: you own no room",
			"pc", "Alert: one of your rooms needs you", "pd", "Room talk is ",
			"pe", "on", "pf", "off", "pg", "Your rooms:", "ph", "Room id: ", "pi", "Room name: ",
			"pj", "Users in room: ", "pk", "This MSN account owns no room",
			"pl", "shows your rooms and whether monitoring is on" };
		for (int i = 0; i < pack.length; i += 2) {
			lang.put(pack[i], pack[i + 1]);
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 51127;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("chat-room stand-in on port " + port
				+ "; commands: room, join, part, talk, alert, lang");
		Thread console = new Thread(ChatServer::console);
		console.setDaemon(true);
		console.start();
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static void serve(Socket socket) {
		OutputStream out = null;
		try (socket) {
			out = socket.getOutputStream();
			synchronized (ChatServer.class) {
				send(out, "<BL r=\"\"><g gpn=\"default\" lt=\"en\">" + langXml() + "</g></BL>");
				bots.add(out);
			}
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				if (b != 0) {
					frame.write(b);
					continue;
				}
				String xml = frame.toString(StandardCharsets.UTF_8);
				frame.reset();
				System.out.println("<= " + xml);
				Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
						.getDocumentElement();
				synchronized (ChatServer.class) {
					answer(out, request);
				}
			}
		} catch (Exception e) {
			System.out.println("connection: " + e);
		}
		bots.remove(out);
	}

	/** Each answer names the contact in msgr and the bot in a, as the request did. */
	static void answer(OutputStream out, Element request) throws IOException {
		String type = request.getTagName();
		String contact = request.getAttribute("msgr");
		bot = request.getAttribute("a");
		List<Room> owned = owned(contact);
		String head = "<" + type + attr("msgr", contact) + attr("a", bot) + attr("grn", "default");
		String user = request.getAttribute("user");
		boolean done = false;
		switch (type) {
		case "BH":
			send(out, head + "/>");
			break;
		case "EAM":
		case "DAM":
			if (!owned.isEmpty() && type.equals("EAM")) {
				monitoring.add(contact);
			} else if (!owned.isEmpty()) {
				monitoring.remove(contact);
			}
			send(out, head + attr("r", owned.isEmpty() ? "1" : "0") + "/>");
			break;
		case "L":
			StringBuilder users = new StringBuilder();
			for (Room room : owned) {
				for (Map.Entry<String, String> u : room.users.entrySet()) {
					users.append("<u").append(attr("name", u.getKey())).append(attr("nickname", u.getValue()))
							.append(attr("p", u.getKey())).append("/>");
				}
			}
			send(out, head + ">" + users + "</L>");
			break;
		case "MI":
			StringBuilder list = new StringBuilder();
			for (Room room : owned) {
				list.append("<r").append(attr("id", room.id)).append(attr("name", room.name))
						.append(attr("count", String.valueOf(room.users.size()))).append("/>");
			}
			send(out, head + attr("e", monitoring.contains(contact) ? "1" : "0") + ">"
					+ (owned.isEmpty() ? "" : "<RL>" + list + "</RL>") + "</MI>");
			break;
		case "B":
		case "K":
			for (Room room : owned) {
				done |= room.users.remove(user) != null;
				if (type.equals("B")) {
					room.banned.add(user);
				}
			}
			send(out, head + attr("r", done ? "0" : "1") + attr("user", user) + "/>");
			break;
		case "UB":
			for (Room room : owned) {
				done |= room.banned.remove(user);
			}
			send(out, head + attr("r", done ? "0" : "1") + attr("user", user) + "/>");
			break;
		case "IM":
			for (Room room : owned) {
				System.out.println("[" + room.name + "] " + request.getAttribute("owner_nick") + ": "
						+ request.getAttribute("msg"));
			}
			break;
		default:
			System.out.println("(no answer for " + type + ")");
		}
	}

	static void console() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		try {
			for (String line; (line = in.readLine()) != null;) {
				String[] w = line.trim().split(" +", 4);
				synchronized (ChatServer.class) {
					try {
						System.out.println(command(w));
					} catch (RuntimeException e) {
						System.out.println("usage: room <id> <name> <owner passport> | join <room> <user id> <nickname>"
								+ " | part <room> <user id> | talk <room> <user id> [@<nickname>] <text>"
								+ " | alert <passport> | lang <short name> <text>");
					}
				}
			}
		} catch (IOException e) {
			System.out.println("console: " + e);
		}
	}

	static String command(String[] w) throws IOException {
		Room room = rooms.get(w[1]);
		switch (w[0]) {
		case "room":
			room = new Room();
			room.id = w[1];
			room.name = w[2];
			room.owner = w[3];
			rooms.put(room.id, room);
			return "room " + room.id + " (" + room.name + ") owned by " + room.owner;
		case "join":
			if (room.banned.contains(w[2])) {
				return w[2] + " is banned from " + room.name;
			}
			room.users.put(w[2], w[3]);
			return w[3] + " joined " + room.name;
		case "part":
			return room.users.remove(w[2]) + " left " + room.name;
		case "talk":
			String nick = room.users.get(w[2]);
			if (nick == null) {
				return w[2] + " is not in " + room.name;
			}
			String text = w[3];
			String dest = "";
			if (text.startsWith("@")) {
				String[] t = text.split(" +", 2);
				dest = attr("dest_nick", t[0].substring(1));
				text = t[1];
			}
			if (!monitoring.contains(room.owner)) {
				return "not sent: monitoring is off for " + room.owner;
			}
			broadcast("<TalkMsg" + attr("msgr", room.owner) + attr("a", bot) + attr("grn", "default")
					+ attr("owner_nick", nick) + dest + attr("private", "0")
					+ attr("msg", URLEncoder.encode(text, StandardCharsets.UTF_8)) + "/>");
			return "sent to " + room.owner;
		case "alert":
			broadcast("<DM" + attr("msgr", w[1]) + attr("a", bot) + attr("grn", "default")
					+ attr("r", String.valueOf(owned(w[1]).size())) + attr("alert", "1") + "/>");
			return "alert sent for " + w[1];
		case "lang":
			if (!lang.containsKey(w[1])) {
				return "no string " + w[1];
			}
			lang.put(w[1], w[2] + (w.length > 3 ? " " + w[3] : ""));
			broadcast("<BEL lt=\"en\" grn=\"default\">" + langXml() + "</BEL>");
			return "language pack sent";
		default:
			throw new IllegalArgumentException(w[0]);
		}
	}

	static List<Room> owned(String passport) {
		List<Room> owned = new ArrayList<>();
		for (Room room : rooms.values()) {
			if (room.owner.equals(passport)) {
				owned.add(room);
			}
		}
		return owned;
	}

	static String langXml() {
		StringBuilder sb = new StringBuilder("<lang><a0");
		for (Map.Entry<String, String> e : lang.entrySet()) {
			sb.append(attr(e.getKey(), e.getValue()));
		}
		return sb.append("/></lang>").toString();
	}

	static String attr(String name, String value) {
		return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;") + "\"";
	}

	static void broadcast(String xml) throws IOException {
		for (OutputStream out : bots) {
			send(out, xml);
		}
	}

	static void send(OutputStream out, String xml) throws IOException {
		System.out.println("=> " + xml);
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.write(0);
		out.flush();
	}
}
