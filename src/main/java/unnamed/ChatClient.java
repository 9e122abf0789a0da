/*
 * Opens a client connection over MINA's NIO connector, whose filter chain encodes and decodes
 * messages through MessageCodecFactory. connect installs the given handler, blocks until the
 * attempt ends and keeps the session; send then writes a Message through the codec, so connect
 * must succeed first.
 */
package unnamed;

import java.net.InetSocketAddress;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.ExceptionMonitor;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ChatClient {

	private static String className = ChatClient.class.getName();

	/**
	 * One static connector serves every ChatClient, so its handler and codec chain are common to
	 * all instances.
	 */
	private static final IoConnector connector;

	private IoSession session;

	static {
		connector = new NioSocketConnector();
		connector.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new MessageCodecFactory()));
		ExceptionMonitor.setInstance(new ErrorHandler());
	}

	private String host = "";

	private int port;

	/**
	 * constructor
	 * 
	 * @param host
	 * @param port
	 */
	public ChatClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * @param handler
	 * @return whether the connection was established
	 */
	public final boolean connect(ClientHandler handler) {
		boolean connected = false;
		InetSocketAddress address = new InetSocketAddress(this.host, this.port);
		// Setting the handler on the shared connector affects every connection made after this
		// call.
		connector.setHandler(handler);
		ConnectFuture connFuture = connector.connect(address);
		connFuture.awaitUninterruptibly();
		if (connFuture.isConnected()) {
			session = connFuture.getSession();
			// The client stores itself on the session under its class name.
			session.setAttribute(className, this);
			connected = true;
		}
		return connected;
	}

	/**
	 * @param message
	 */
	public final void send(final Message message) {
		// session stays null until connect succeeds, so calling this earlier throws
		// NullPointerException.
		session.write(message);
	}
}
