package com.alsara.msn;

import unnamed.BotLog;
import unnamed.CommandParser;
import unnamed.ImMessage;

/**
 * The bot's MSN observer: a contact's command goes to the chat server, any other text to the chat
 * room; a nudge asks for the help text, and contacts who add or remove the bot are added or
 * removed in turn.
 */
public class RobotEventListener implements MsnListener {

	private final Robot robot;

	public RobotEventListener(Robot robot) {
		this.robot = robot;
	}

	public void onInstantMessage(SwitchboardServer server, MsnContact contact, MimeMessage msg) {
		String text = msg.getBody();
		// When the parser does not take the text, it goes to the chat room unchanged, under the
		// contact's passport id and display name.
		if (!new CommandParser(text, robot.messenger, contact, robot.connection).execute()) {
			robot.connection.send(new ImMessage(robot.messenger.getPassportID(),
					contact.getPassportID(), contact.getDisplayName(), null, text, false));
		}
	}

	public void onContactNudge(MsnContact contact) {
		// A nudge is handled exactly as if the contact had typed /help.
		new CommandParser("/help", robot.messenger, contact, robot.connection).execute(); //NOI18N
	}

	/**
	 * Each contact who adds the bot is added back, so the bot's lists follow the contact's choice.
	 * Removal below works the same way.
	 */
	public void onContactAddedMe(MsnContact contact) {
		robot.messenger.requestAddContact(contact.getPassportID());
	}

	public void onContactRemovedMe(MsnContact contact) {
		robot.messenger.requestRemoveContact(contact.getPassportID());
	}

	/**
	 * Only the reason is logged. No new attempt is made from here.
	 */
	public void onLoginFailed(int reason) {
		BotLog.error("login failed: " + reason); //NOI18N
	}

	/**
	 * The remaining events need no action from the bot.
	 */
	public void onLoginSucceed(String uid) {
	}

	public void onDisconnected() {
	}

	public void onExistingGroup(ContactGroup group) {
	}

	public void onContactOnline(MsnContact contact) {
	}

	public void onContactOffline(String passportId) {
	}

	public void onContactAlreadyOnline(MsnContact contact) {
	}

	public void onContactListAdd(MsnContact contact) {
	}

	public void onSessionStarted(SwitchboardServer server) {
	}

	public void onSessionStopped(SwitchboardServer server) {
	}

	public void onContactJoinedSession(SwitchboardServer server, MsnContact contact) {
	}

	public void onContactLeftSession(SwitchboardServer server, String passportId) {
	}

	public void onContactTyping(SwitchboardServer server, MsnContact contact, String nickname) {
	}

	public void onContactListFull() {
	}

	public void onContactRenamed(MsnContact contact) {
	}
}
