/*
 * Holds one account and its live state, and starts the NotificationServer on a thread from login.
 * It implements MsnListener, so server callbacks land here, update the group, contact, online and
 * session maps, and are then passed to each registered observer in order. defaultObserver is
 * registered first in both constructors. Outgoing instant messages use the contact's existing
 * switchboard session or are queued in defaultObserver while a chat is requested.
 */
package com.alsara.msn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class MsnMessenger implements MsnListener {

	/**
	 * Created once per messenger, so every login reuses the same server object.
	 */
	private final NotificationServer notificationServer = new NotificationServer(this,
			new ServerInfo("messenger.hotmail.com"));

	private String passportId;

	private String password;

	private MsnContact owner;

	/**
	 * Guards only the check-and-start of the server thread in login.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	private Thread thread = null;

	/**
	 * Keyed by group uuid; contacts and onlineContacts below are keyed by passport id.
	 */
	private final HashMap groups = new HashMap();

	private final HashMap contacts = new HashMap();

	private final HashMap onlineContacts = new HashMap();

	/**
	 * Copy-on-write, so an observer can be added or removed while a notification is iterating;
	 * each loop sees a snapshot.
	 */
	private final CopyOnWriteArrayList observers = new CopyOnWriteArrayList();

	/**
	 * Session id to switchboard; contactSessions maps passport id to the switchboard that contact
	 * is in.
	 */
	private final ConcurrentHashMap sessions = new ConcurrentHashMap();

	private final ConcurrentHashMap contactSessions = new ConcurrentHashMap();

	private final PendingMessageQueue defaultObserver = new PendingMessageQueue();

	/**
	 * Leaves the account and owner null; setAccount must run before the owner-based methods, or
	 * they throw a NullPointerException.
	 */
	public MsnMessenger() {
		addObserver(defaultObserver);
	}

	public MsnMessenger(String passportID, String password) {
		doSetAccount(passportID, password);
		addObserver(defaultObserver);
	}

	public void setAccount(String passportID, String password) {
		doSetAccount(passportID, password);
	}

	public String getPassportID() {
		return passportId;
	}

	public String getPassword() {
		return password;
	}

	public void setAutoConnect(boolean autoConnect) {
		notificationServer.setAutoConnect(autoConnect);
	}

	/**
	 * A new thread starts only if none exists or the previous one has finished, so repeated calls
	 * while connected do nothing.
	 */
	public void login() {
		try {
			lock.lock();
			if (thread == null || !thread.isAlive()) {
				thread = new Thread(notificationServer);
				thread.setName(notificationServer.getServerName());
				thread.start();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Turns auto-connect off before asking the server to log out.
	 */
	public void logout() {
		setAutoConnect(false);
		notificationServer.logout();
	}

	public MsnContact getOwner() {
		return owner;
	}

	public void setDisplayName(String displayName) {
		getOwner().setDisplayName(displayName);
	}

	public void setPersonalMessage(String personalMessage) {
		getOwner().setPersonalMessage(personalMessage);
	}

	/**
	 * Checks that the file exists only at call time and stores the path, not the contents.
	 */
	public void setDisplayPicture(String displayPicture)
			throws FileNotFoundException {
		File f = new File(displayPicture);
		if (!f.exists())
			throw new FileNotFoundException(displayPicture);
		getOwner().setDisplayPicture(displayPicture);
	}

	public String getDisplayPicture() {
		return getOwner().getDisplayPicture();
	}

	public void addGroup(ContactGroup group) {
		groups.put(group.getGroupUuid(), group);
	}

	public void addContact(MsnContact contact) {
		contacts.put(contact.getPassportID(), contact);
	}

	/**
	 * An unknown id returns a fresh contact that is not added to contacts, so each call gives a
	 * different object.
	 */
	public MsnContact getContact(String passportID) {
		MsnContact result = (MsnContact) contacts.get(passportID);
		if (result == null) {
			result = new MsnContact(passportID);
		}
		return result;
	}

	public HashMap getOnlineContacts() {
		return onlineContacts;
	}

	public void addObserver(MsnListener observer) {
		observers.add(observer);
	}

	public void removeObserver(MsnListener observer) {
		observers.remove(observer);
	}

	/**
	 * Each string is handled on its own. With a session it is sent at once. If the contact is
	 * online without a session, it is queued, and only the first queued message triggers
	 * requestChat. If the contact is offline with no session, it is dropped. For example, two
	 * strings for an online contact without a session give one requestChat and two queued
	 * messages.
	 */
	public void sendInstantMessage(String passportID, List message)
			throws UnsupportedEncodingException {
		if (message == null)
			return;
		for (Iterator iter = message.iterator(); iter.hasNext();) {
			String m = (String) iter.next();
			SwitchboardServer server = null;
			if ((server = (SwitchboardServer) contactSessions.get(passportID)) != null) {
				server.sendInstantMessage(new MimeMessage(m));
			} else if (onlineContacts.containsKey(passportID)) {
				if (!defaultObserver.hasPending(passportID)) {
					notificationServer.requestChat(passportID);
				}
				defaultObserver.queueMessage(passportID, m);
			}
		}
	}

	public void requestAddContact(String passportID) {
		notificationServer.requestAdd(passportID);
	}

	public void requestRemoveContact(String passportID) {
		// Ids not in contacts are ignored, so no remove request is sent.
		MsnContact contact = (MsnContact) this.contacts.get(passportID);
		if (contact == null) {
			return;
		}
		notificationServer.requestRemove(contact);
	}

	/**
	 * A repeated online notice replaces the stored contact, but observers hear only the first one.
	 */
	public void onContactOnline(MsnContact contact) {
		String passportID = contact.getPassportID();
		boolean alreadyOnline = onlineContacts.containsKey(passportID);
		onlineContacts.put(passportID, contact);
		if (!alreadyOnline) {
			for (Iterator iter = observers.iterator(); iter.hasNext();) {
				MsnListener next = (MsnListener) iter.next();
				next.onContactOnline(contact);
			}
		}
	}

	/**
	 * Observers are told even if the contact was not recorded as online.
	 */
	public void onContactOffline(String passportID) {
		onlineContacts.remove(passportID);
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactOffline(passportID);
		}
	}

	public void onInstantMessage(SwitchboardServer sbServer,
			MsnContact contact, MimeMessage msg) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onInstantMessage(sbServer, contact, msg);
		}
	}

	public void onContactNudge(MsnContact contact) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactNudge(contact);
		}
	}

	public void onContactJoinedSession(SwitchboardServer sbServer,
			MsnContact contact) {
		// Records the session so that sendInstantMessage sends to this contact directly.
		contactSessions.put(contact.getPassportID(), sbServer);
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactJoinedSession(sbServer, contact);
		}
	}

	public void onContactLeftSession(SwitchboardServer sbServer,
			String passportID) {
		contactSessions.remove(passportID);
		// Discards messages still queued for this contact.
		defaultObserver.clearPending(passportID);
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactLeftSession(sbServer, passportID);
		}
	}

	public void onLoginFailed(int errorCode) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onLoginFailed(errorCode);
		}
	}

	public void onLoginSucceed(String passportID) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onLoginSucceed(passportID);
		}
	}

	public void onDisconnected() {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onDisconnected();
		}
	}

	public void onSessionStarted(SwitchboardServer sbServer) {
		sessions.put(sbServer.getID(), sbServer);
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onSessionStarted(sbServer);
		}
	}

	public void onSessionStopped(SwitchboardServer sbServer) {
		// Drops the session and the mapping for every contact in it before observers are told.
		sessions.remove(sbServer.getID());
		MsnContact[] contacts = sbServer.getContacts();
		for (int i = 0; i < contacts.length; i++) {
			contactSessions.remove(contacts[i].getPassportID());
		}
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onSessionStopped(sbServer);
		}
	}

	public void onContactListFull() {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactListFull();
		}
	}

	public void onContactAddedMe(MsnContact contact) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactAddedMe(contact);
		}
	}

	public void onContactAlreadyOnline(MsnContact contact) {
		// Unlike onContactOnline, observers are notified every time.
		onlineContacts.put(contact.getPassportID(), contact);
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactAlreadyOnline(contact);
		}
	}

	public void onContactListAdd(MsnContact contact) {
		// The contact is stored before observers run, so they can already find it through
		// getContact.
		contacts.put(contact.getPassportID(), contact);
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactListAdd(contact);
		}
	}

	public void onContactRemovedMe(MsnContact contact) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactRemovedMe(contact);
		}
	}

	public void onContactRenamed(MsnContact contact) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactRenamed(contact);
		}
	}

	public void onContactTyping(SwitchboardServer sbServer,
			MsnContact contact, String userName) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onContactTyping(sbServer, contact, userName);
		}
	}

	public void onExistingGroup(ContactGroup group) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener next = (MsnListener) iter.next();
			next.onExistingGroup(group);
		}
	}

	/**
	 * Replaces owner with a fresh contact, so any display name, message or picture set earlier is
	 * lost.
	 */
	private void doSetAccount(String passportID, String password) {
		this.passportId = passportID;
		this.password = password;
		this.owner = new MsnContact(passportID);
	}

}
