/*
 * Starts the bot: main reads command-line options, connects a ChatClient whose ClientHandler
 * forwards to a RobotMessageHandler, and, when both an account name and a password are given, logs
 * the MsnMessenger in; the constructor registers a RobotEventListener as the messenger's observer.
 */
package com.alsara.msn;

import unnamed.BotLog;
import unnamed.ChatClient;
import unnamed.ClientHandler;

public class Robot {

    final MsnMessenger messenger = new MsnMessenger();
    ChatClient connection = null;
    /**
     * Set once by main and handed to the message handler.
     */
    private static Robot instance = null;

    private Robot(ChatClient connection) {
        this.connection = connection;
        messenger.addObserver(new RobotEventListener(this));
    }

    public static void main(String[] args) {
        try {
            BotLog.configure();

            String host = "*"; //NOI18N
            int port = 51127;
            String userName = "";
            String password = "";

            // Options match by prefix and take everything after the first =; -port=6000 gives
            // 6000, while a bare -port gives indexOf -1, so the whole -port is parsed and throws
            // NumberFormatException, caught below with nothing connected.
            for (int j = 0; j < args.length; j++) {
                if (args[j].startsWith("-host")) { //NOI18N
                    host = args[j].substring(args[j].indexOf("=") + 1); //NOI18N
                } else if (args[j].startsWith("-port")) { //NOI18N
                    port = Integer.parseInt(args[j].substring(args[j].indexOf("=") + 1)); //NOI18N
                } else if (args[j].startsWith("-botname")) { //NOI18N
                    userName = args[j].substring(args[j].indexOf("=") + 1); //NOI18N
                } else if (args[j].startsWith("-botpassword")) { //NOI18N
                    password = args[j].substring(args[j].indexOf("=") + 1); //NOI18N
                }
            }

            // The default * stands for the local machine.
            if (host.equals("*")) host = "127.0.0.1"; //NOI18N

            final ChatClient client = new ChatClient(host, port);
            instance = new Robot(client);

            ClientHandler handler = new ClientHandler();
            handler.addListener(new RobotMessageHandler(instance));
            // The chat connection is made before the MSN login and happens even without MSN
            // credentials.
            instance.connection.connect(handler);

            if (userName.length() > 0 && password.length() > 0) {
                MsnMessenger messenger = instance.messenger;
                messenger.setAccount(userName, password);
                String displayName = "msnbot"; //NOI18N
                messenger.setDisplayName(displayName);
                messenger.setPersonalMessage("Click the nudge button to get help -- http://www.chat-server.example"); //NOI18N
                messenger.login();
            }
        } catch (Exception e) {
            // Any failure during setup is only logged, and main then returns.
            BotLog.error(e);
        }
    }
}
