package com.alsara.msn;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * One line read from a server: the command name, the transaction id when the second token is a
 * number (RNG excepted, whose first argument is the session id), then the arguments.
 */
public class IncomingCommand extends Command {

	private String commandName;

	private final ArrayList arguments = new ArrayList();

	public static IncomingCommand parse(String line) {
		IncomingCommand command = new IncomingCommand();
		// Runs of spaces count as one separator, so no argument is ever empty.
		StringTokenizer st = new StringTokenizer(line, " ");
		// A blank line gives an empty name and no arguments.
		command.commandName = st.hasMoreTokens() ? st.nextToken() : "";
		if (st.hasMoreTokens()) {
			String token = st.nextToken();
			// At most nine digits, so parseInt cannot overflow and a longer number stays an
			// argument. RNG's numeric session id must stay an argument.
			if (!command.commandName.equals("RNG") && token.matches("[0-9]{1,9}")) { //NOI18N
				command.setTransactionId(Integer.parseInt(token));
			} else {
				command.arguments.add(token);
			}
		}
		while (st.hasMoreTokens()) {
			command.arguments.add(st.nextToken());
		}
		return command;
	}

	public String getCommandName() {
		return commandName;
	}

	public String getArgument(int i) {
		return (String) arguments.get(i);
	}

	public int getArgumentCount() {
		return arguments.size();
	}
}
