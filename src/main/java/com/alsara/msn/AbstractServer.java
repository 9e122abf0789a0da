/*
 * Runs a line-based command protocol over one TCP socket, intended to be driven by its own thread
 * through run(). run() calls setUp, which marks the server active, connects to serverInfo and then
 * calls the subclass init hook. It then reads one line at a time, parses it into an
 * IncomingCommand and invokes the matching handler on the concrete subclass, until the stream ends
 * or active is cleared; tearDown always follows. Outgoing commands are stamped by
 * markTransactionID and written by sendMessage, which advances the shared transaction counter
 * after each write.
 */
package com.alsara.msn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.BotLog;

public abstract class AbstractServer implements Runnable {

	private final MsnMessenger messenger;

	/**
	 * Loop condition for run(); setUp sets it, and a remote close or a subclass calling
	 * setActive(false) clears it.
	 */
	private boolean active = false;

	/**
	 * Cache from command name to handler, filled lazily by getCallback from the reading loop.
	 */
	private final HashMap callbacks = new HashMap();

	private Socket socket;

	private InputStream input;

	private OutputStream output;

	private ServerInfo serverInfo;

	private String serverName;

	/**
	 * Next id that markTransactionID stamps; starts at the constructor value (1 by default) and
	 * grows by one per sendMessage.
	 */
	private int transactionId;

	/**
	 * Concurrent map so subclasses can store and read per-server values from threads other than
	 * the reader.
	 */
	private final ConcurrentHashMap attachments = new ConcurrentHashMap();

	protected AbstractServer(MsnMessenger messenger) {
		this(messenger, null, 1);
	}

	protected AbstractServer(MsnMessenger messenger, ServerInfo serverInfo) {
		this(messenger, serverInfo, 1);
	}

	protected AbstractServer(MsnMessenger messenger, ServerInfo serverInfo,
			int transactionId) {
		this.messenger = messenger;
		this.serverInfo = serverInfo;
		this.transactionId = transactionId;
	}

	protected abstract void init();

	protected abstract void destroy();

	/**
	 * The order matters: active must be true before the loop starts, and init runs only after the
	 * streams exist so it can send. If the connection fails, init is skipped and run still reaches
	 * tearDown.
	 */
	public void setUp() throws IOException {
		active = true;
		makeConnection();
		init();
	}

	/**
	 * destroy runs first, while the socket is still open; an IOException from any close skips the
	 * remaining closes and is only logged.
	 */
	public void tearDown() {
		try {
			destroy();
			if (socket != null && socket.isConnected())
				socket.close();
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		} catch (IOException ioe) {
			BotLog.error(ioe);
		}
		BotLog.warn("Session is exiting...");
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	public ServerInfo getServerInfo() {
		return this.serverInfo;
	}

	public MsnMessenger getMessenger() {
		return messenger;
	}

	protected void resetTransactionID() {
		transactionId = 1;
	}

	/**
	 * serverInfo must be set by a constructor or setServerInfo before this runs, or getHost throws
	 * a NullPointerException.
	 */
	protected void makeConnection() throws IOException {
		BotLog.warn("Connecting to server...");
		socket = new Socket(serverInfo.getHost(), serverInfo.getPort());
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}

	/**
	 * Stamps the current id without advancing it; the advance happens in sendMessage, so
	 * mark-then-send gives each command its own id.
	 */
	protected void markTransactionID(Command command) {
		command.setTransactionId(transactionId);
	}

	/**
	 * Write failures are logged, not thrown, and the transaction id still advances.
	 */
	protected void sendMessage(OutgoingCommand command) {
		try {
			BotLog.warn("=> " + new String(command.toBytes(),"UTF-8"));
			byte[] b = command.toBytes();
			output.write(b);
		} catch (UnsupportedEncodingException e) {
			BotLog.error(e.getMessage());
		} catch (IOException e) {
			BotLog.error(e.getMessage());
		}
		transactionId++;
	}

	/**
	 * Bytes are collected and decoded as UTF-8 only at LF, so multi-byte characters survive; every
	 * CR is dropped, so "OUT\r\n" yields "OUT". At end of stream it returns null and any
	 * unterminated partial line is discarded.
	 */
	protected String readLine() throws IOException {
		int ch;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((ch = input.read()) != -1) {
			switch (ch) {
			case '\r':
				break;
			case '\n':
				String line = new String(baos.toByteArray(),"UTF-8");
				BotLog.warn("<= " + line);
				return line;
			default:
				baos.write(ch);
			}
		}
		return null;
	}

	/**
	 * length counts bytes, not characters. The loop is needed because one read may return fewer
	 * bytes; if the stream ends early, the unfilled tail stays zero bytes and is decoded with the
	 * rest.
	 */
	protected String readWithLength(int length) throws IOException {
		byte[] buffer = new byte[length];
		int read = 0;
		int l;
		while (read < length) {
			if ((l = input.read(buffer, read, length - read)) == -1)
				break;
			read += l;
		}
		String data = new String(buffer,"UTF-8");
		BotLog.warn(data);
		return data;
	}

	/**
	 * A failure in one handler is logged and the loop continues. A NoSuchMethodException means the
	 * subclass has no handler for that command. Failures in setUp or readLine end the loop, and
	 * the finally block runs tearDown on every exit path.
	 */
	public void run() {
		try {
			setUp();
			while (isActive()) {
				IncomingCommand command;
				String line;
				if ((line = readLine()) == null) {
					BotLog.error("The connection has been closed by remote");
					this.setActive(false);
					return;
				}
				try {
					command = IncomingCommand.parse(line);
					MethodCall call = getCallback(command.getCommandName());
					call.invoke(this, new Object[] { command });
				} catch (NoSuchMethodException e) {
					BotLog.debug(e.getMessage() + ": method not found");
				} catch (Exception e) {
					// Builds the stack trace as one CRLF-separated string for the debug log.
					StackTraceElement[] elements = e.getStackTrace();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < elements.length; i++) {
						sb.append(elements[i].toString() + "\r\n");
					}
					BotLog.debug(sb.toString());
				}
			}
		} catch (Exception e) {
			BotLog.error(e);
		} finally {
			tearDown();
		}
	}

	/**
	 * Splits on ':' so "abc:1863" gives host "abc" and port 1863. A missing part throws
	 * MalformedURLException, a non-numeric port throws NumberFormatException, and extra tokens are
	 * ignored.
	 */
	protected ServerInfo parseHostPort(String hostPort)
			throws MalformedURLException {
		StringTokenizer st = new StringTokenizer(hostPort, ":");
		String host = st.hasMoreTokens() ? st.nextToken() : null;
		String port = st.hasMoreTokens() ? st.nextToken() : null;
		if (host == null || port == null)
			throw new MalformedURLException("Bad server:port string");
		int portNumber = Integer.parseInt(port);
		return new ServerInfo(host, portNumber);
	}

	protected void setActive(boolean active) {
		this.active = active;
	}

	protected boolean isActive() {
		return this.active;
	}

	protected void setAttachment(String key, Object value) {
		attachments.put(key, value);
	}

	protected Object getAttachment(String key) {
		return attachments.get(key);
	}

	// Handlers are looked up as "process" + command name on the concrete class and cached.
	private MethodCall getCallback(String commandName) {
		MethodCall call = (MethodCall) callbacks.get(commandName);
		if (call == null) {
			String methodName = "process" + commandName;
			// Looks the method up on the runtime class, so handlers declared in the subclass are
			// found. The cache is keyed only by command name.
			call = new CommandMethodCall(this.getClass(), methodName);
			callbacks.put(commandName, call);
		}
		return call;
	}

}
