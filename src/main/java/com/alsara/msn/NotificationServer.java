/*
 * Drives the notification-server connection of an MSN client: init sends VER, and process methods
 * named after server commands answer each reply with the next command, walking VER, CVR and USR
 * through Passport ticket authentication to login. After that the first MSG triggers one SYN,
 * whose reply requests a GCF file, whose reply sends the status and display picture with CHG,
 * whose reply publishes the personal message with UUX. Contact, group and presence replies update
 * contacts held by MsnMessenger and fire its callbacks. Chats start from an RNG invitation or from
 * requestChat, whose XFR transaction id waits in pendingChats until the matching XFR reply; both
 * start a SwitchboardServer on its own thread. run repeats the connection while autoConnect stays
 * true, and destroy resets per-connection state.
 */
package com.alsara.msn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.BotLog;
import unnamed.UrlCodec;

/**
 * 通知服务器
 */
public class NotificationServer extends AbstractServer {
	/**
	 * Volatile so that a setAutoConnect call from another thread is seen by the run loop; once
	 * false, the loop stops after the current connection ends and the ten-second pause passes.
	 */
	private volatile boolean autoConnect = true;
	/**
	 * Guards sendSYN so only the first notification-server MSG of a connection sends SYN; destroy
	 * clears it.
	 */
	private boolean syncSent = false;
	/**
	 * Replaced by each LST line, so it holds the contact from the latest list entry; processBPR
	 * sets that contact's blog flag.
	 */
	private MsnContact ownContact;
	/**
	 * Numbers switchboard sessions for their names: the first becomes SS@1, the next SS@2; destroy
	 * restarts it at 1.
	 */
	private int sessionCounter = 1;
	/**
	 * Maps the Integer transaction id of each XFR SB request to the passport to call, which lets
	 * processXFR pair the reply with its request.
	 */
	private final ConcurrentHashMap pendingChats = new ConcurrentHashMap();

	/**
	 * Starts with no server info and transaction id 1.
	 */
	public NotificationServer(MsnMessenger messenger) {
		this(messenger, null, 1);
	}

	public NotificationServer(MsnMessenger messenger, ServerInfo info) {
        this(messenger, info, 1);
    }

    public NotificationServer(MsnMessenger messenger, ServerInfo info, int transactionId) {
        super(messenger, info, transactionId);
        setServerName("NS");
    }

    /**
     * Tells the messenger of the disconnect, then clears per-connection state so the next
     * connection sends SYN again, names sessions from SS@1 again and forgets chat requests whose
     * XFR reply will not come.
     */
    @Override
    protected void destroy() {
        MsnMessenger messenger = getMessenger();
        messenger.onDisconnected();
        syncSent = false;
        sessionCounter = 1;
        pendingChats.clear();
    }
	
	@Override
	public void run() {
		do {
			super.run();
			
			try {
				// An interrupted sleep is ignored, so the loop simply checks autoConnect and runs
				// again sooner.
				Thread.sleep(10 * 1000);
			} catch (InterruptedException ex) {
			}			
		} while (this.autoConnect);
	}

	/* (non-Javadoc)
	 * @see com.alsara.msn.AbstractServer#init()
	 */
	@Override
	protected void init() {
		resetTransactionID();

		// Offers three protocol versions in a single argument; the server's VER reply goes to
		// processVER, which continues with CVR.
		OutgoingCommand outgoingCommand = new OutgoingCommand("VER");
		markTransactionID(outgoingCommand);
		outgoingCommand.addArgument("MSNP12 MSNP11 MSNP10");
		// The line break is appended by hand to the last argument.
		outgoingCommand.addArgument("CVR0\r\n");
		sendMessage(outgoingCommand);
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

    /**
     * Reads the N=, F= and C= fields from the arguments after the list type, a later duplicate
     * overwriting an earlier one. On RL another user has added this account, reported through
     * onContactAddedMe; on FL the C= value becomes the contact's UUID and the contact, reused when
     * the messenger already knows the passport, is stored with addContact. Other list types are
     * parsed but change nothing.
     */
    public void processADC(IncomingCommand incomingCommand) throws UnsupportedEncodingException {
    	String type = incomingCommand.getArgument(0);
    	String passport = null;
    	String name = null;
    	String uuid = null;
    	for (int i = 1, count = incomingCommand.getArgumentCount(); i < count; i++) {
    		String s = incomingCommand.getArgument(i);
    		if (s.startsWith("N=")) { //NOI18N
    			passport = s.substring(2);
    		} else if (s.startsWith("F=")) { //NOI18N
    		    name = UrlCodec.decode(s.substring(2), "UTF-8"); //NOI18N
    		} else if (s.startsWith("C=")) { //NOI18N
    			uuid = s.substring(2);
    		}
    	}
    	
        if (type.equals("RL")) { //NOI18N
            MsnContact contact = new MsnContact(passport);
            contact.setDisplayName(name);
            getMessenger().onContactAddedMe(contact);            
        } else if (type.equals("FL")) { //NOI18N
            UUID groupID = UUID.fromString(uuid);     
            MsnContact contact = getMessenger().getContact(passport);
            if (null == contact) contact = new MsnContact(passport);   
            contact.setDisplayName(name);
            contact.setUuid(groupID);
            getMessenger().addContact(contact);                    
        }
    }

    /**
     * Only an HSB value of exactly 1 sets the blog-updated flag; any other number leaves it
     * unchanged, and a non-numeric value throws NumberFormatException. The flag goes on
     * ownContact, the contact from the latest LST line.
     */
    public void processBPR(IncomingCommand incomingCommand) {
		String type = incomingCommand.getArgument(0);
		if (type.equals("HSB")) { //NOI18N
			int state = Integer.parseInt(incomingCommand.getArgument(1));
			if (state == 1) {
				ownContact.setBlogUpdated(true);
			}
		}    
    }

    /**
     * Answers the server's CHG acknowledgement with UUX carrying the personal message, with &, <
     * and > escaped. The length argument counts UTF-8 bytes, not chars: a PSM of "é" adds 2 bytes,
     * not 1.
     */
    public void processCHG(IncomingCommand incomingCommand) throws UnsupportedEncodingException {
        StringBuffer xml = new StringBuffer();
        xml.append("<Data><PSM>");  //NOI18N      
        String psm = getMessenger().getOwner().getPersonalMessage();  
        // A null or empty message leaves an empty PSM element, which gives a 53-byte document.
        if (null != psm && !psm.isEmpty()) {
        	// & is replaced first; done last, it would turn the &lt; and &gt; just produced into
        	// &amp;lt; and &amp;gt;.
        	xml.append(psm.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")); //NOI18N
        }
        xml.append("</PSM><CurrentMedia></CurrentMedia></Data>"); //NOI18N

        OutgoingCommand outgoingCommand = new OutgoingCommand("UUX"); //NOI18N
        markTransactionID(outgoingCommand);
        outgoingCommand.addIntArgument(xml.toString().getBytes("UTF-8").length); //NOI18N
        // The XML follows the line break, so it travels as a payload after the command line rather
        // than as an argument on it.
        outgoingCommand.addArgument("\r\n" + xml.toString()); //NOI18N
        sendMessage(outgoingCommand);    
    }

	/**
	 * Answers the server's challenge: the trimmed challenge string is hashed by TokenHasher and
	 * returned in QRY, whose acknowledgement reaches processQRY.
	 */
	public void processCHL(IncomingCommand incomingCommand) {
		String challenge = incomingCommand.getArgument(0).trim();
			
		String hash = TokenHasher.hashToken(challenge);
	        
		OutgoingCommand outgoingCommand = new OutgoingCommand("QRY");
		markTransactionID(outgoingCommand);
		outgoingCommand.addArgument("PROD0101{0RM?UBW"); //NOI18N
		// The hash follows the line break, after the command line, instead of standing on it.
		outgoingCommand.addArgument("32\r\n".concat(hash)); //NOI18N
		sendMessage(outgoingCommand);
	}    

	public void processCVR(IncomingCommand incomingCommand /* unused */) {
		OutgoingCommand outgoingCommand = new OutgoingCommand("USR");
		markTransactionID(outgoingCommand);
		outgoingCommand.addArgument("TWN");
		outgoingCommand.addArgument("I");
		outgoingCommand.addArgument(getMessenger().getPassportID() + "\r\n");
		sendMessage(outgoingCommand);
	}

    /**
     * Reports by passport that a contact went offline; no contact object is looked up here.
     */
    public void processFLN(IncomingCommand incomingCommand) {
        String passport = incomingCommand.getArgument(0);
        getMessenger().onContactOffline(passport);
    }

    /**
     * Argument 1 is the payload size; the payload is read and its content ignored, then sendCHG
     * announces the online status as the step after the SYN and GCF exchange.
     */
    public void processGCF(IncomingCommand incomingCommand) throws IOException, NoSuchAlgorithmException {
        int length = Integer.parseInt(incomingCommand.getArgument(1));
        readWithLength(length);

        sendCHG();        
    }

    /**
     * Presence of a contact already online when the list loads. Arguments are status, passport,
     * URL-encoded display name, numeric client version and URL-encoded MSN object; a name sent as
     * Bob+Smith or Bob%20Smith decodes to Bob Smith. The messenger hears onContactAlreadyOnline
     * here, while processNLN reports onContactOnline.
     */
    public void processILN(IncomingCommand incomingCommand) throws UnsupportedEncodingException {
        String status = incomingCommand.getArgument(0);
		String account = incomingCommand.getArgument(1);
		String displayName = URLDecoder.decode(incomingCommand.getArgument(2), "UTF-8");
		long clientVersion = Long.parseLong(incomingCommand.getArgument(3));
		String msnObj = URLDecoder.decode(incomingCommand.getArgument(4), "UTF-8");
		MsnContact contact = getMessenger().getContact(account);
		contact.setStatus(status);
		contact.setDisplayName(displayName);
		contact.setClientVersion(clientVersion);
		contact.setMsnObj(msnObj);
		getMessenger().onContactAlreadyOnline(contact);
    }

    /**
     * Builds a group from its URL-decoded name and its UUID and hands it to the messenger; a
     * malformed UUID throws IllegalArgumentException before the messenger is told.
     */
    public void processLSG(IncomingCommand incomingCommand) throws UnsupportedEncodingException {
        String name = URLDecoder.decode(incomingCommand.getArgument(0), "UTF-8");   
        UUID id = UUID.fromString(incomingCommand.getArgument(1));
         ContactGroup group = new ContactGroup(name, id);
        getMessenger().onExistingGroup(group);
    }
	
    /**
     * Scans every argument, including the first, and tests each against all three prefixes
     * separately. The C= value is parsed to a UUID at once; without one the contact's UUID stays
     * null, which later makes requestRemove skip the FL removal. Each line replaces ownContact
     * before the contact goes to onContactListAdd.
     */
    public void processLST(IncomingCommand incomingCommand) throws UnsupportedEncodingException {
        String account = null;
        String name = null;
        UUID uuid = null;
        for (int i = 0, count = incomingCommand.getArgumentCount(); i < count; i++) {
            String s = incomingCommand.getArgument(i);
            if (s.startsWith("N=")) { //NOI18N
                account = s.substring(2);
            }
            if (s.startsWith("F=")) { //NOI18N
                name = URLDecoder.decode(s.substring(2), "UTF-8"); //NOI18N
            }
            if (s.startsWith("C=")) { //NOI18N
                uuid = UUID.fromString(s.substring(2));
            }
        }
        ownContact = new MsnContact(account);
        ownContact.setDisplayName(name);
        ownContact.setUuid(uuid);
        getMessenger().onContactListAdd(ownContact);
    }
    
    /**
     * Argument 2 is the payload size in bytes; the payload is read and discarded, and the first
     * such MSG of a connection starts the contact sync through sendSYN.
     */
    public void processMSG(IncomingCommand incomingCommand) throws IOException {
        int length = Integer.parseInt(incomingCommand.getArgument(2));
        readWithLength(length);

        sendSYN();
                
    }

    /**
     * A contact's presence change, with the same argument layout as processILN. A failure in
     * setStatus is logged at debug level, and the display name, client version and MSN object are
     * still applied before onContactOnline fires.
     */
    public void processNLN(IncomingCommand incomingCommand) throws UnsupportedEncodingException {
        String status = incomingCommand.getArgument(0);
		String account = incomingCommand.getArgument(1);
		String displayName = URLDecoder.decode(incomingCommand.getArgument(2), "UTF-8");
		long clientVersion = Long.parseLong(incomingCommand.getArgument(3));
		String msnObj = URLDecoder.decode(incomingCommand.getArgument(4), "UTF-8");

        MsnContact user = getMessenger().getContact(account);
        
		try {
            user.setStatus(status);
        } catch (Exception e) {
            BotLog.debug(e);
        }

        user.setDisplayName(displayName);
        user.setClientVersion(clientVersion);
        user.setMsnObj(msnObj);
        
        getMessenger().onContactOnline(user);
    }

    /**
     * Only an OTH reason is logged, as a sign the account signed in elsewhere; other reasons lead
     * to no action here.
     */
    public void processOUT(IncomingCommand incomingCommand) {
        String type = incomingCommand.getArgument(0);

        if(type.equalsIgnoreCase("OTH")) {
            BotLog.error("The bot has been logged in somewhere else!");
        }
    }

    /**
     * For MFN the server reports the account's friendly name. An owner with no display name adopts
     * it; a differing local name is pushed back with PRP MFN, so the local name wins; an equal one
     * needs nothing. With a local msnbot and a server value bot, PRP MFN msnbot is sent.
     */
    public void processPRP(IncomingCommand incomingCommand) throws UnsupportedEncodingException {
        String type = incomingCommand.getArgument(0);

        if(type.equals("MFN")) { //NOI18N
            MsnContact user = getMessenger().getOwner();

            String name = URLDecoder.decode(incomingCommand.getArgument(1), "UTF-8");

            String display = user.getDisplayName();

            if (display == null) {
                user.setDisplayName(name);
            } else if (!name.equals(display)) {
    			OutgoingCommand outCmd = new OutgoingCommand("PRP"); //NOI18N
    			markTransactionID(outCmd);
    			outCmd.addArgument("MFN"); //NOI18N
    			try {
                    outCmd.addArgument(String.format("%s\r\n", UrlCodec.encode(display, "UTF-8"))); //NOI18N
                } catch (UnsupportedEncodingException e) {
                    BotLog.error(e);
                }
    			sendMessage(outCmd);
    		}

        } else if (type.equals("MBE")) { //NOI18N

        } else if (type.equals("WWE")) { //NOI18N

        }
    }

    /**
     * The server accepted the challenge answer sent by processCHL; this is only logged, at warn
     * level.
     */
    public void processQRY(IncomingCommand incomingCommand) {
        BotLog.warn("Challenge succeeded");
    }

    /**
     * Only RL removals are reported: a fresh contact holding just the passport goes to
     * onContactRemovedMe, and other list types are ignored.
     */
    public void processREM(IncomingCommand incomingCommand) {
        String type = incomingCommand.getArgument(0);
        String account = incomingCommand.getArgument(1);
        if (type.equals("RL")) { //NOI18N
            MsnContact contact = new MsnContact(account);
            getMessenger().onContactRemovedMe(contact);
        }
    }

    /**
     * Invitation into another user's chat. A SwitchboardServer is built for the given host and
     * port, given the session id and cookie it needs for ANS, and named from sessionCounter before
     * its thread starts, so a connection's first session is SS@1 and the counter then reads 2. It
     * is not marked host, so its init answers the call instead of logging in with USR.
     */
    public void processRNG(IncomingCommand incomingCommand) throws UnsupportedEncodingException, MalformedURLException {
        String sessionID = incomingCommand.getArgument(0);
		ServerInfo serverInfo = parseHostPort(incomingCommand.getArgument(1));
		String auth = incomingCommand.getArgument(2);
		String cookie = incomingCommand.getArgument(3);
		String authName = incomingCommand.getArgument(4);
		String authMsg = URLDecoder.decode(incomingCommand.getArgument(5), "UTF-8");
		
		SwitchboardServer switchboardServer = new SwitchboardServer(getMessenger(), serverInfo);
		switchboardServer.setSessionID(sessionID);
		switchboardServer.setCookie(cookie);		
		switchboardServer.setServerName("SS@" + Integer.toString(sessionCounter++));
		
        // Session id, cookie and name are all set before start because the new thread's init reads
        // them.
        Thread theThread = new Thread(switchboardServer);
        theThread.setName(switchboardServer.getServerName());
        theThread.start();
        getMessenger().onSessionStarted(switchboardServer);
    }

    public void processSBS(IncomingCommand incomingCommand) {

    }

    /**
     * Reply to the single SYN; asks for the Shields.xml file with GCF, whose reply processGCF
     * turns into sendCHG.
     */
    public void processSYN(IncomingCommand incomingCommand) {
		int contactCount = Integer.parseInt(incomingCommand.getArgument(2));
		
		OutgoingCommand outgoingCommand = new OutgoingCommand("GCF");
		markTransactionID(outgoingCommand);
		String file = "Shields.xml";
		outgoingCommand.addArgument(file + "\r\n"); //NOI18N
		
		sendMessage(outgoingCommand);

    }
    
    /**
     * Reads a contact's XML payload, whose byte length is argument 1, and stores the text between
     * the first <PSM> and the next </PSM> as that contact's personal message, still escaped. If
     * either tag is missing the method returns early and the old message stays; the payload has
     * been read either way.
     */
    public void processUBX(IncomingCommand incomingCommand) throws IOException {
        String passport = incomingCommand.getArgument(0);
        String xml = null;
        int length = Integer.parseInt(incomingCommand.getArgument(1));
        xml = readWithLength(length);
        int open = xml.indexOf("<PSM>");
        if (open < 0) {
            return;
        }
        // 5 is the length of <PSM>; for <Data><PSM>hi</PSM>, open is 6, start 11, end 13 and the
        // message is hi.
        int start = open + 5;
        int end = xml.indexOf("</PSM>", start);   
        if (end < 0) {
            return;
        }
        
        String personalMessage = xml.substring(start, end);        
        
        MsnContact user = getMessenger().getContact(passport);
        user.setPersonalMessage(personalMessage);        

    }

    /**
     * TWN carries the server's authentication string in argument 2; PassportAuthenticator turns
     * it, with the stored account and password, into a ticket sent back with USR TWN S. A
     * LoginException passes its error code to the messenger and logs its message, and no USR is
     * sent. OK completes the login for the account in argument 1; other types are ignored.
     */
    public void processUSR(IncomingCommand incomingCommand) {
		String type = incomingCommand.getArgument(0);
	
        if (type.equals("TWN")) { //NOI18N

            String s = incomingCommand.getArgument(2);
    		
    		PassportAuthenticator auth = new PassportAuthenticator(getMessenger().getPassportID(), 
    				getMessenger().getPassword(), s);
    		
    		try {
    			String ticket = auth.fetchTicket();
    			
    			OutgoingCommand outCmd = new OutgoingCommand("USR"); //NOI18N
    			markTransactionID(outCmd);
    			outCmd.addArgument("TWN"); //NOI18N
    			outCmd.addArgument("S"); //NOI18N
    			outCmd.addArgument(ticket);
    			outCmd.addArgument("\r\n"); //NOI18N
    			
    			sendMessage(outCmd);
    		} catch (LoginException ex) {
    			getMessenger().onLoginFailed(ex.getErrorCode());
    			BotLog.error(ex.getMessage());
    		}
    	} else if (type.equals("OK")) { //NOI18N
    		String account = incomingCommand.getArgument(1);
    		getMessenger().onLoginSucceed(account);
    		
    		BotLog.warn("Login succeeded!");    		
    	}
    }
    

    public void processUUX(IncomingCommand incomingCommand) {

    }

    /**
     * The server accepted a protocol version; sends CVR with a fixed client description and the
     * account, and the server's answer goes to processCVR.
     */
    public void processVER(IncomingCommand incomingCommand /* unused */) {
		OutgoingCommand outgoingCommand = new OutgoingCommand("CVR");
		markTransactionID(outgoingCommand);
		outgoingCommand.addArgument("0x0804 winnt 5.1 i386 MSNMSGR 7.5.0299 msmsgs");
		outgoingCommand.addArgument(getMessenger().getPassportID() + "\r\n");
		sendMessage(outgoingCommand);
    }

    /**
     * Argument 1 is host:port. NS redirects the login: the stored address is replaced and setUp
     * runs against the new server. SB answers a requestChat: the new switchboard is marked host so
     * its init logs in with USR and the cookie from argument 3, and the passport stored under this
     * reply's transaction id becomes the contact to call once that USR is acknowledged.
     */
    public void processXFR(IncomingCommand incomingCommand) throws IOException {
        String type = incomingCommand.getArgument(0);
		ServerInfo serverInfo = parseHostPort(incomingCommand.getArgument(1));
		if (type.equals("NS")) { //NOI18N
			setServerInfo(serverInfo);
			setUp();
		} else if (type.equals("SB")) { //NOI18N
			String cookie = incomingCommand.getArgument(3);
			SwitchboardServer switchboardServer = new SwitchboardServer(getMessenger(), serverInfo);
			switchboardServer.setCookie(cookie);
            switchboardServer.setIsHost();
			switchboardServer.setServerName("SS@" + Integer.toString(sessionCounter++));
			// remove both fetches the passport and frees it, so requestChat can ask for that
			// passport again later.
			switchboardServer.addContactToCall((String)pendingChats.remove(new
                    Integer(incomingCommand.getTransactionId())));
            
            Thread theThread = new Thread(switchboardServer);
            theThread.setName(switchboardServer.getServerName());
		    theThread.start();
            
		    getMessenger().onSessionStarted(switchboardServer);
		}
    }

    /**
     * Reply 210 is reported to the messenger as onContactListFull.
     */
    public void process210(IncomingCommand incomingCommand) {
        getMessenger().onContactListFull();

    }
    
	/**
	 * Sends two ADC commands with separate transaction ids: AL with the passport, then FL using
	 * the passport as both N= and F=, so a new contact's friendly name starts out as its passport.
	 */
	public void requestAdd(String passport) {
        //添加到A列表
		OutgoingCommand outgoingCommand = new OutgoingCommand("ADC");
		markTransactionID(outgoingCommand);
		outgoingCommand.addArgument("AL"); //NOI18N
		outgoingCommand.addArgument(String.format("N=%s\r\n", passport)); //NOI18N
		sendMessage(outgoingCommand);

        //添加到F列表
        outgoingCommand = new OutgoingCommand("ADC");
        markTransactionID(outgoingCommand);
        outgoingCommand.addArgument("FL"); //NOI18N
        outgoingCommand.addArgument(String.format("N=%s F=%s\r\n", passport, passport)); //NOI18N
        sendMessage(outgoingCommand);
    }

    /**
     * The FL removal names the contact by UUID, so a contact without one is removed only from AL;
     * the AL removal names it by passport.
     */
    public void requestRemove(MsnContact contact) {
        //从F列表中删除
    	UUID uuid = contact.getUuid();
    	if (null != uuid) {
			OutgoingCommand outgoingCommand = new OutgoingCommand("REM"); //NOI18N
			markTransactionID(outgoingCommand);
			outgoingCommand.addArgument("FL"); //NOI18N
			outgoingCommand.addArgument(String.format("%s\r\n", uuid.toString())); //NOI18N
			sendMessage(outgoingCommand);
		}
        
        //从A列表中删除
        OutgoingCommand outgoingCommand = new OutgoingCommand("REM"); //NOI18N
        markTransactionID(outgoingCommand);
        outgoingCommand.addArgument("AL"); //NOI18N
        outgoingCommand.addArgument(String.format("%s\r\n", contact.getPassportID())); //NOI18N
        sendMessage(outgoingCommand);
    }

    /**
     * A passport already waiting for its XFR reply is not asked for again; processXFR removes the
     * entry, and destroy clears the map on disconnect.
     */
    public void requestChat(String passport) {
        // containsValue scans every pending passport, so the check grows with the number of
        // outstanding requests.
        if (!pendingChats.containsValue(passport)) {
            OutgoingCommand outgoingCommand = new OutgoingCommand("XFR"); //NOI18N
            markTransactionID(outgoingCommand);
            outgoingCommand.addArgument("SB\r\n"); //NOI18N
            // The entry is stored before sending so the XFR reply cannot arrive before processXFR
            // can find it.
            pendingChats.put(new Integer(outgoingCommand.getTransactionId()), passport);
            sendMessage(outgoingCommand);
        }
    }

    /**
     * OUT has no arguments, so the line break sits in the command name.
     */
    public void logout() {
        sendMessage(new OutgoingCommand("OUT\r\n")); //NOI18N
    }

	/**
	 * Sets the online status NLN. Without a display picture the fixed client number ends the line;
	 * with one, it is followed by a URL-encoded msnobj element that describes the picture file.
	 */
	private void sendCHG() throws IOException, NoSuchAlgorithmException {
		OutgoingCommand outgoingCommand = new OutgoingCommand("CHG");
		markTransactionID(outgoingCommand);
        outgoingCommand.addArgument("NLN");
        
		String file = getMessenger().getDisplayPicture();
		if (null == file || file.equals("")) { //NOI18N
			outgoingCommand.addArgument("1342488620\r\n"); //NOI18N
		} else {
			
			outgoingCommand.addArgument("1342488620"); //NOI18N
			
			String type = "3"; //NOI18N
			String passport = getMessenger().getPassportID();
	    	// AccountSettings serves only as a holder here: username carries the passport, host
	    	// the fixed type, password the file name, port the byte count, nickname the SHA1D
	    	// value and language the SHA1C value.
	    	AccountSettings settings = new AccountSettings();
			File fsAvatar = new File(file);	         
	        // A configured picture path that does not exist ends the method with
	        // FileNotFoundException, so no CHG is sent.
	        if (!fsAvatar.exists()) { throw new FileNotFoundException(file); }
	
	        settings.setUsername(passport);
	        settings.setHost(type);
			settings.setPassword(fsAvatar.getName());
			FileInputStream fis = new FileInputStream(fsAvatar);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer, 0, buffer.length);
			fis.close();
	                        
			settings.setPort(buffer.length);
			
			// digest returns the hash and resets md, so the same instance serves again for the
			// second hash.
			MessageDigest md = MessageDigest.getInstance("SHA1"); //NOI18N
			buffer = md.digest(buffer);
	    
			// SHA1D is the Base64 SHA-1 of the picture bytes.
			settings.setNickname(new String(Base64Encoder.encode(buffer)));
			
			// SHA1C hashes the field names and values joined in exactly this order with no
			// separators, starting with Creator plus the passport, then Size1000 for a 1000-byte
			// file; any change of order or value changes the hash.
			StringBuffer sb = new StringBuffer();     
			sb.append("Creator");        //NOI18N
			sb.append(settings.getUsername());
			sb.append("Size");           //NOI18N
			sb.append(settings.getPort());
			sb.append("Type");           //NOI18N    
			sb.append(settings.getHost());
			sb.append("Location");       //NOI18N
			sb.append(settings.getPassword());
			sb.append("Friendly");       //NOI18N
			sb.append("AAA=");           //NOI18N
			sb.append("SHA1D");          //NOI18N
			sb.append(settings.getNickname());
		   
			buffer = sb.toString().getBytes();
			
			buffer = md.digest(buffer);         	      
			settings.setLanguage(new String(Base64Encoder.encode(buffer)));
			
			// The element repeats the same values as quoted attributes in the same order, with
			// Friendly fixed to AAA=.
			sb = new StringBuffer();         
			sb.append("<msnobj ");       //NOI18N
			sb.append("Creator");        //NOI18N
			sb.append("=\"");            //NOI18N
			sb.append(settings.getUsername());
			sb.append("\" ");            //NOI18N
			sb.append("Size");           //NOI18N
			sb.append("=\"");            //NOI18N
			sb.append(settings.getPort());
			sb.append("\" ");            //NOI18N
			sb.append("Type");           //NOI18N    
			sb.append("=\"");            //NOI18N
			sb.append(settings.getHost());
			sb.append("\" ");            //NOI18N
			sb.append("Location");       //NOI18N
			sb.append("=\"");            //NOI18N
			sb.append(settings.getPassword());
			sb.append("\" ");            //NOI18N
			sb.append("Friendly");       //NOI18N
			sb.append("=");              //NOI18N
			sb.append("\"AAA=\" ");      //NOI18N
			sb.append("SHA1D");          //NOI18N
			sb.append("=\"");            //NOI18N
			sb.append(settings.getNickname());
			sb.append("\" ");
			sb.append("SHA1C");          //NOI18N
			sb.append("=");              //NOI18N           
	    	sb.append("\"");             //NOI18N
			sb.append(settings.getLanguage());
	    	sb.append("\"");
	    	sb.append("/>");             //NOI18N   
	    	
	 		outgoingCommand.addArgument(UrlCodec.encode(sb.toString(), "UTF-8") + "\r\n");
			
		}
		sendMessage(outgoingCommand);
	}
	
	/**
	 * Sends SYN 0 0 at most once per connection; later calls do nothing until destroy clears
	 * syncSent.
	 */
	private void sendSYN() {
		if (! syncSent) {
			OutgoingCommand outgoingCommand = new OutgoingCommand("SYN");
			markTransactionID(outgoingCommand);
			outgoingCommand.addArgument("0 0\r\n");
			sendMessage(outgoingCommand);
			syncSent = true;
		}
	}    
}
