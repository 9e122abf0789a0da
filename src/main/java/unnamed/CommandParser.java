/*
 * Splits one chat line from a contact into space-separated tokens and, on execute, matches the
 * first token case-insensitively against a fixed set of slash commands. Each match builds a
 * message addressed from the messenger's passport to the contact and hands it to the ChatClient
 * sink. The boolean result tells the caller whether the line was taken as a command.
 */
package unnamed;

import com.alsara.msn.MsnContact;
import com.alsara.msn.MsnMessenger;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * CommandParser is used to process commands sent by a contact.
 */
public final class CommandParser {
	/**
	 * Filled once by the constructor; index 0 is the command and the rest are its arguments.
	 */
	private ArrayList tokens = new ArrayList();
	private MsnMessenger messenger = null;
	private MsnContact contact = null;
	private ChatClient sink = null;

	public CommandParser(String cmd, MsnMessenger m, MsnContact c, ChatClient s) {
		tokenize(cmd);
		messenger = m;
		contact = c;
		sink = s;
	}

	/**
	 * Repeated spaces yield no empty tokens, so "/ban  a" gives exactly two tokens.
	 */
	private void tokenize(String cmd) {
		StringTokenizer token = new StringTokenizer(cmd, " ");
		while (token.hasMoreTokens()) {
			tokens.add(token.nextToken());
		}
	}

	private String getToken(int i) {
		return (String) tokens.get(i);
	}

	/**
	 * Returns false for an empty line; the catch also turns any failure of the cast or comparison
	 * into false.
	 */
	private boolean isCommand(String token) {
		boolean flag = false;
		if (tokens.size() > 0) {
			try {
				String c = getToken(0);
				flag = c.equalsIgnoreCase(token);
			} catch (Exception e) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Commands without arguments must be the only token, so "/help x" falls through to false;
	 * /ban, /unban and /kick need at least one argument. Returns false when nothing matches, such
	 * as an empty line or plain chat text.
	 */
	public final boolean execute() {
		if (isCommand("/help") && tokens.size() == 1) {
			HelpResponse msg = new HelpResponse(messenger.getPassportID(),
					contact.getPassportID());
			// Only the help send is wrapped; an exception from any other send propagates to the
			// caller.
			try {
				sink.send(msg);
			} catch (Exception e) {
				BotLog.error(e);
			}
			return true;
		}

		if (isCommand("/enable") && tokens.size() == 1) {
			MonitorEnableResponse msg = new MonitorEnableResponse(messenger
					.getPassportID(), contact.getPassportID());
			sink.send(msg);
			return true;
		}

		if (isCommand("/disable") && tokens.size() == 1) {
			MonitorDisableResponse msg = new MonitorDisableResponse(messenger
					.getPassportID(), contact.getPassportID());
			sink.send(msg);
			return true;
		}

		if (isCommand("/list") && tokens.size() == 1) {
			OnlineUserList msg = new OnlineUserList(
					messenger.getPassportID(), 
					contact.getPassportID());
			sink.send(msg);
			return true;
		}

		if (isCommand("/info") && tokens.size() == 1) {
			InfoMessage msg = new InfoMessage(messenger.getPassportID(),
					contact.getPassportID());
			sink.send(msg);
			return true;
		}

		if (isCommand("/ban") && tokens.size() >= 2) {
			// Rejoins the arguments with single spaces and trims, e.g. "/ban a   b" gives "a b" as
			// the target text.
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i < tokens.size(); ++i) {
				sb.append(getToken(i)).append(' ');
			}
			BanResponse msg = new BanResponse(messenger.getPassportID(),
					contact.getPassportID(), contact.getDisplayName(), sb
							.toString().trim());
			sink.send(msg);
			return true;
		}

		if (isCommand("/unban") && tokens.size() >= 2) {
			unban();
			return true;
		}

		if (isCommand("/kick") && tokens.size() >= 2) {
			kick();
			return true;
		}

		return false;
	}

	/**
	 * Joins the arguments the same way as /ban but sends an UnbanMessage.
	 */
	private void unban() {
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < tokens.size(); ++i) {
			sb.append(getToken(i)).append(' ');
		}
		UnbanMessage msg = new UnbanMessage(messenger.getPassportID(), contact
				.getPassportID(), contact.getDisplayName(), sb.toString()
				.trim());

		sink.send(msg);
	}

	/**
	 * Joins the arguments the same way as /ban and sends a KickResponse.
	 */
	private void kick() {
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < tokens.size(); ++i) {
			sb.append(getToken(i)).append(' ');
		}
		KickResponse msg = new KickResponse(messenger.getPassportID(), contact
				.getPassportID(), contact.getDisplayName(), sb.toString()
				.trim());
		sink.send(msg);
	}
}
