package com.alsara.msn;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A command to send: the name, the transaction id when one was marked, then the arguments, each
 * after a space. The caller puts the line end and any payload into the last argument.
 */
public class OutgoingCommand extends Command {

	private final String name;

	private final ArrayList arguments = new ArrayList();

	public OutgoingCommand(String name) {
		this.name = name;
	}

	public void addArgument(String argument) {
		arguments.add(argument);
	}

	public void addIntArgument(int argument) {
		arguments.add(Integer.toString(argument));
	}

	public byte[] toBytes() throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer(name);
		// A negative id is left out, so a command never given one is sent as its name and
		// arguments only.
		if (getTransactionId() >= 0) {
			sb.append(' ').append(getTransactionId());
		}
		for (Iterator iter = arguments.iterator(); iter.hasNext();) {
			sb.append(' ').append(iter.next());
		}
		// No line end is added here. For example, name CHG, id 2 and argument NLN give "CHG 2
		// NLN".
		return sb.toString().getBytes("UTF-8"); //NOI18N
	}
}
