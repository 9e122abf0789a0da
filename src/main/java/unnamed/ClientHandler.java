/*
 * Passes session events on to registered SessionHandler listeners. An opened session goes to each
 * listener's handleSession, and every decoded object is cast to Message and given to each
 * handleMessage in registration order. Exceptions are logged; an IOException or a closed session
 * ends the process with exit status 1.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public final class ClientHandler extends IoHandlerAdapter {

	/**
	 * Listeners are kept in registration order; Vector synchronizes each add, but its iterator is
	 * fail-fast if the list changes during a loop.
	 */
	private final Vector listeners = new Vector();

	/**
	 * @param listener
	 */
	public final synchronized void addListener(final SessionHandler listener) {
		this.listeners.add(listener);
	}

	/**
	 * @see org.apache.mina.common.IoHandlerAdapter#exceptionCaught(
	 *      org.apache.mina.common.IoSession, java.lang.Throwable)
	 * 
	 * @param session
	 * @param cause
	 */
	@Override
	public final void exceptionCaught(final IoSession session,
			final Throwable cause) {
		BotLog.error(cause.getMessage());
		// Only IOExceptions stop the process; any other error is logged and the session continues.
		if (cause instanceof IOException) {
			System.exit(1);
		}
	}

	/**
	 * @see org.apache.mina.common.IoHandlerAdapter#messageReceived(
	 *      org.apache.mina.common.IoSession, java.lang.Object)
	 * 
	 * @param session
	 * @param message
	 */
	public final void messageReceived(IoSession session, Object message) {
		// The cast relies on the decoder emitting only Message objects, as MessageDecoder does.
		for (final Iterator iter = this.listeners.iterator(); iter.hasNext();) {
			((SessionHandler) iter.next()).handleMessage((Message) message);
		}
	}

	/**
	 * @see org.apache.mina.common.IoHandlerAdapter#sessionClosed(
	 *      org.apache.mina.common.IoSession)
	 * 
	 * @param session
	 */
	@Override
	public final void sessionClosed(final IoSession session) {
		// Any close, including one the client starts, terminates the JVM.
		System.exit(1);
	}

	/**
	 * @see org.apache.mina.common.IoHandlerAdapter#sessionOpened(
	 *      org.apache.mina.common.IoSession)
	 * 
	 * @param session
	 */
	@Override
	public final void sessionOpened(final IoSession session) {
		for (final Iterator iter = this.listeners.iterator(); iter.hasNext();) {
			((SessionHandler) iter.next()).handleSession(session);
		}
	}
}
