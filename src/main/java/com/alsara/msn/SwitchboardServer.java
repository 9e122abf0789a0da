/*
 * Runs one chat session on a switchboard connection, created by NotificationServer either as host
 * after XFR SB or as invitee after RNG. Cookie, session id and host flag must be set before the
 * thread starts, since init reads them: a host logs in with USR and calls each pending contact
 * when the USR reply arrives, while an invitee answers with ANS. JOI and IRO add participants to
 * contacts, BYE removes them and deactivates the session once none remain, and MSG payloads are
 * parsed into MimeMessage and routed to MsnMessenger callbacks.
 */
package com.alsara.msn;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class SwitchboardServer extends AbstractServer {
	/**
	 * Random per instance, an identity separate from the server's session id.
	 */
	private final UUID uuid;
	private String sessionID;
	private String cookie;
	private boolean isHost = false;
	/**
	 * Participants currently in the session, added by JOI and IRO and removed by BYE.
	 */
	private final ArrayList contacts = new ArrayList();
	/**
	 * Passports to CAL once the host's USR is acknowledged; duplicates are skipped and entries
	 * stay after they are called.
	 */
	private final ArrayList pendingContacts = new ArrayList();

    public SwitchboardServer(MsnMessenger messenger, ServerInfo serverInfo) {
        super(messenger, serverInfo, 1);
        uuid = UUID.randomUUID();
        setServerName("SS");
    }

	@Override
	protected void init() {
		if (isHost) {
			sendUSR();
		} else {
			answerCall();
		}
	}
	
	@Override
	protected void destroy() {
	    MsnMessenger messenger = getMessenger();
	    messenger.onSessionStopped(this);
	}
	
	public void setIsHost() {
        isHost = true;
    }

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setSessionID(String id) {
		this.sessionID = id;
	}

	public String getSessionID() {
		return sessionID;
	}
	
	public UUID getID() {
		return uuid;
	}
	    
	public void addContactToCall(String id) {
		if (! pendingContacts.contains(id)) {
			pendingContacts.add(id);
		}
	}
	
	/**
	 * Skips a passport already among the participants.
	 */
	public void callContact(String id) {
		if (! isContactInSession(id)) {
			OutgoingCommand outgoingCommand = new OutgoingCommand("CAL");
			markTransactionID(outgoingCommand);
			outgoingCommand.addArgument(id + "\r\n");
			sendMessage(outgoingCommand);
		}
	}

	/**
	 * Returns a new array, so callers cannot change the participant list through it.
	 */
	public MsnContact[] getContacts() {
		return (MsnContact[]) contacts.toArray(new MsnContact[0]);
	}

	/**
	 * The length before the line break counts the bytes of the encoded message, not characters;
	 * those bytes are then decoded as UTF-8 into the argument.
	 */
	public void sendInstantMessage(MimeMessage mimeMessage) throws UnsupportedEncodingException {
		OutgoingCommand outgoingCommand = new OutgoingCommand("MSG");
		markTransactionID(outgoingCommand);
		outgoingCommand.addArgument("N");
		    
		byte[] msgData = mimeMessage.toBytes();    
		
		StringBuffer sb = new StringBuffer();
		sb.append(Integer.toString(msgData.length)); 
		sb.append("\r\n"); //NOI18N
		sb.append(new String(msgData, "UTF-8")); //NOI18N
		outgoingCommand.addArgument(sb.toString());            
		
		sendMessage(outgoingCommand);
	}

    public void processCAL(IncomingCommand incomingCommand) {
    }
    
    /**
     * The host's login was accepted, so every pending passport is called now rather than before
     * the session login.
     */
    public void processUSR(IncomingCommand incomingCommand /* unused */) {
		for (Iterator iterator = pendingContacts.iterator(); iterator
				.hasNext();) {
			String passport = (String) iterator.next();
			callContact(passport);
		}
    }

    /**
     * A participant joined; the arguments are passport and URL-encoded name.
     */
    public void processJOI(IncomingCommand incomingCommand) throws UnsupportedEncodingException {
        String account = incomingCommand.getArgument(0);
        String name = URLDecoder.decode(incomingCommand.getArgument(1), "UTF-8"); //NOI18N
        MsnContact contact = addContact(account, name);
        MsnMessenger messenger = getMessenger();
        messenger.onContactJoinedSession(this, contact);    
    }
    
    /**
     * One roster entry received on joining someone else's session, naming a participant already
     * present; only the passport in argument 2 and the name in argument 3 reach addContact, and
     * the entry is then reported like a JOI.
     */
    public void processIRO(IncomingCommand incomingCommand) throws UnsupportedEncodingException {
        int rosterNum = Integer.parseInt(incomingCommand.getArgument(0));
        int totalNum = Integer.parseInt(incomingCommand.getArgument(1));
        String passport = incomingCommand.getArgument(2);
        String name = URLDecoder.decode(incomingCommand.getArgument(3), "UTF-8"); //NOI18N
        MsnContact contact = addContact(passport, name);
        MsnMessenger messenger = getMessenger();
        messenger.onContactJoinedSession(this, contact);        
    }
	
    /**
     * Arguments are sender passport, URL-encoded name and payload byte length. The payload is
     * parsed as MIME and routed by type: 0 as an instant message, 6 as a nudge, 1 as typing with
     * the TypingUser header, while 5 and any other type are dropped. The sender is looked up in
     * the messenger, not among the session's participants.
     */
    public void processMSG(IncomingCommand incomingCommand) throws IOException {
		String passport = incomingCommand.getArgument(0);
		String name = URLDecoder.decode(incomingCommand.getArgument(1), "UTF-8"); //NOI18N
		MsnContact user = getMessenger().getContact(passport);
		String header = null;
		int length = Integer.parseInt(incomingCommand.getArgument(2));
		header = readWithLength(length);
		MimeMessage mimeObj = new MimeMessage();
		mimeObj.parse(header);
		switch (mimeObj.getMessageType()) {
		case 0: //普通文本消息
			getMessenger().onInstantMessage(this, user, mimeObj);
			break;
		case 6: //抖动窗口 
			getMessenger().onContactNudge(user);
			break;
		case 5:
			break;
		case 1: //输入提示 
			String typingName = mimeObj.getHeader("TypingUser"); //NOI18N
			getMessenger().onContactTyping(this, user, typingName);
			break;
		}
    }
    
    /**
     * A participant left: it is removed from contacts before onContactLeftSession is reported with
     * the passport.
     */
    public void processBYE(IncomingCommand incomingCommand) {
		String passport = incomingCommand.getArgument(0);
		removeContact(passport);
        getMessenger().onContactLeftSession(this, passport);
    }

	/**
	 * Host login with the passport and the cookie from XFR SB; the reply reaches processUSR.
	 */
	private void sendUSR() {
		OutgoingCommand outgoingCommand = new OutgoingCommand("USR");
		markTransactionID(outgoingCommand);
		
		outgoingCommand.addArgument(getMessenger().getPassportID());
		outgoingCommand.addArgument(this.cookie + "\r\n");
		sendMessage(outgoingCommand);
	}
	
	/**
	 * Invitee login with the passport, plus the cookie and session id taken from RNG.
	 */
	private void answerCall() {
		OutgoingCommand outgoingCommand = new OutgoingCommand("ANS");
		markTransactionID(outgoingCommand);
		
		outgoingCommand.addArgument(getMessenger().getPassportID());
		outgoingCommand.addArgument(this.cookie);
		outgoingCommand.addArgument(this.sessionID + "\r\n");
		
		sendMessage(outgoingCommand);
	}

    /**
     * Compares by passport, so a different MsnContact object with the same passport still counts
     * as present.
     */
    private boolean isContactInSession(String passport) {
        boolean result = false;
        for (Iterator iterator = this.contacts.iterator(); iterator.hasNext();) {
            if (passport.equals(((MsnContact) iterator.next()).getPassportID())) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * A known contact keeps its stored name; the name argument is used only for an unknown one,
     * which getContact gives with no name. Returns the contact added to the session.
     */
    private MsnContact addContact(String account, String name) {
        MsnContact contact = getMessenger().getContact(account); 
        if (null == contact.getDisplayName()) {
            contact = new MsnContact(account);
            contact.setDisplayName(name);
        }
        contacts.add(contact);
        return contact;
    }    

	/**
	 * Finds the participant's index by passport and removes it, then marks the server inactive
	 * through setActive(false) once the list is empty.
	 */
	private void removeContact(String passportID) {
		int i = 0;
		for (Iterator iterator = this.contacts.iterator(); iterator.hasNext();) {
			MsnContact user = (MsnContact) iterator.next();
			if (user.getPassportID().equals(passportID)) {
				break;
			}
			i++;
		}
		this.contacts.remove(i);

		if (this.contacts.isEmpty()) this.setActive(false);
	}
}
