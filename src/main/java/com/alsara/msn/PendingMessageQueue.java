/*
 * Buffers text lines per passport id and flushes them when the matching contact joins a
 * switchboard session. Only the join callback acts; every other listener callback is empty. All
 * map access is synchronized.
 */
package com.alsara.msn;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.BotLog;

/**
 * Lines for contacts that have no switchboard session yet; a contact's lines are sent in order
 * once it joins a session, then forgotten.
 */
public class PendingMessageQueue implements MsnListener {

	/**
	 * Maps a passport id to an ArrayList of lines in the order they were queued; a key exists only
	 * while at least one line waits.
	 */
	private final HashMap pending = new HashMap();

	/**
	 * The first line for an id creates its list; later lines are appended, and duplicate lines are
	 * kept.
	 */
	public synchronized void queueMessage(String passportID, String message) {
		ArrayList lines = (ArrayList) pending.get(passportID);
		if (lines == null) {
			lines = new ArrayList();
			pending.put(passportID, lines);
		}
		lines.add(message);
	}

	/**
	 * True from the first queued line until a join or clearPending removes the entry.
	 */
	public synchronized boolean hasPending(String passportID) {
		return pending.containsKey(passportID);
	}

	public synchronized void clearPending(String passportID) {
		pending.remove(passportID);
	}

	public synchronized void onContactJoinedSession(SwitchboardServer server, MsnContact contact) {
		// The entry is removed before anything is sent, so each line is sent at most once, even if
		// a send fails.
		ArrayList lines = (ArrayList) pending.remove(contact.getPassportID());
		if (lines == null) {
			return;
		}
		for (Iterator iter = lines.iterator(); iter.hasNext();) {
			try {
				// Each line goes as its own plain-text message; the lock is held while sending, so
				// queueMessage from another thread waits.
				server.sendInstantMessage(new MimeMessage((String) iter.next()));
			} catch (UnsupportedEncodingException e) {
				// A failed line is logged and lost; the remaining lines are still sent.
				BotLog.error(e);
			}
		}
	}

	public void onLoginSucceed(String uid) {
	}

	public void onLoginFailed(int reason) {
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

	public void onContactLeftSession(SwitchboardServer server, String passportId) {
	}

	public void onContactTyping(SwitchboardServer server, MsnContact contact, String nickname) {
	}

	public void onInstantMessage(SwitchboardServer server, MsnContact contact, MimeMessage msg) {
	}

	public void onContactNudge(MsnContact contact) {
	}

	public void onContactAddedMe(MsnContact contact) {
	}

	public void onContactRemovedMe(MsnContact contact) {
	}

	public void onContactListFull() {
	}

	public void onContactRenamed(MsnContact contact) {
	}
}
