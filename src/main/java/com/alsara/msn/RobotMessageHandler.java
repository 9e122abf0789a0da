package com.alsara.msn;

import java.io.UnsupportedEncodingException;

import org.apache.mina.common.IoSession;

import unnamed.BotLog;
import unnamed.Message;
import unnamed.SessionHandler;

/**
 * Hands each message from the chat server to the contact it names, as MSN instant messages.
 */
public class RobotMessageHandler implements SessionHandler {

	private final Robot robot;

	public RobotMessageHandler(Robot robot) {
		this.robot = robot;
	}

	/**
	 * There is nothing to set up per session.
	 */
	public void handleSession(IoSession session) {
	}

	/**
	 * getSender() names the contact the lines go to. An encoding failure is logged and that
	 * message is dropped.
	 */
	public void handleMessage(Message msg) {
		try {
			robot.messenger.sendInstantMessage(msg.getSender(), msg.getLines());
		} catch (UnsupportedEncodingException e) {
			BotLog.error(e);
		}
	}
}
