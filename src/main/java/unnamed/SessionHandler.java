package unnamed;

import org.apache.mina.common.IoSession;

/**
 * SessionHandler is the generic session handler interface.
 */
public interface SessionHandler {
    /**
     * Handles the incoming session.
     * @param session IoSession
     */
    void handleSession(IoSession session);

    /**
     * Sends specific message to web bot.
     * @param msg Message
     */
    void handleMessage(Message msg);
}
