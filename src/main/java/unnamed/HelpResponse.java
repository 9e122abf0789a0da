/*
 * Builds help text for the BH message. getLines looks up the language element of the message's
 * group and joins a header, one line per slash command with its localized description, and a tail
 * into one string. The /info line appears only when its description exists and is non-empty; every
 * other lookup expects its child element to be present.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public final class HelpResponse extends BaseMessage {

	public HelpResponse(String target, String sender) {
		super();
		this.setSender(sender);
		this.setTarget(target);
	}
	
	public HelpResponse() {
		super();
	}
	
	public final void fromDocument(Document doc) {
		super.fromDocument(doc);
	}

	public final Document toDocument(){
		Document doc = super.toDocument();
		return doc;
	}
	
	public final List getLines() {
		List messages = new ArrayList();
		StringBuffer buffer = new StringBuffer();
		String helpHead = LangRegistry.getElement(
				this.getGroup()).getChild("LANG_HELP_HEAD").getAttributeValue("value");
		// The pattern matches the literal characters backslash, r, backslash, n, so a header
		// stored as "Help\r\nCommands" in escaped form becomes two lines, each ended with a real
		// CRLF.
		String[] lines = helpHead.split("\\\\r\\\\n");
		for (int index = 0; index < lines.length; index++) {
			String line = lines[index];
			buffer.append(line).append("\r\n");
		}
		buffer.append(
				"/help "
						+ LangRegistry.getElement(
								this.getGroup()).getChild("LANG_HELP_COMMAND_HELP").getAttributeValue("value"))
				.append("\r\n");
		String monitorValue = "";
		Element monitorUsage = LangRegistry.getElement(this.getGroup())
				.getChild("LANG_HELP_COMMAND_MONITOR_INFO");
		// The monitor info entry is optional: when the child is missing, monitorValue stays empty
		// and the /info line is skipped.
		if (monitorUsage != null) {
			monitorValue = LangRegistry.getElement(this.getGroup()).getChild(
					"LANG_HELP_COMMAND_MONITOR_INFO").getAttribute("value")
					.getValue();
		}
		// An empty value likewise leaves /info out of the list.
		if (monitorValue != null && monitorValue.length() > 0) {
			buffer.append(
					"/info "
							+ monitorValue).append(
					"\r\n");			
		}
		buffer.append(
				"/enable "
						+ LangRegistry.getElement(
								this.getGroup()).getChild("LANG_HELP_COMMAND_ENABLE").getAttributeValue("value"))
				.append("\r\n");
		buffer.append(
				"/disable "
						+ LangRegistry.getElement(
								this.getGroup()).getChild("LANG_HELP_COMMAND_DISABLE").getAttributeValue("value"))
				.append("\r\n");
		buffer.append(
				"/list "
						+ LangRegistry.getElement(
								this.getGroup()).getChild("LANG_HELP_COMMAND_LIST").getAttributeValue("value"))
				.append("\r\n");
		buffer.append(
				"/kick "
						+ LangRegistry.getElement(
								this.getGroup()).getChild("LANG_HELP_COMMAND_KICK").getAttributeValue("value"))
				.append("\r\n");
		buffer.append(
				"/ban "
						+ LangRegistry.getElement(
								this.getGroup()).getChild("LANG_HELP_COMMAND_BAN").getAttributeValue("value"))
				.append("\r\n");
		buffer.append(
				"/unban "
						+ LangRegistry.getElement(
								this.getGroup()).getChild("LANG_HELP_COMMAND_UNBAN").getAttributeValue("value"))
				.append("\r\n");
		// A blank line separates the command list from the tail text.
		buffer.append("\r\n").append(
						LangRegistry.getElement(
								this.getGroup()).getChild("LANG_HELP_TAIL").getAttributeValue("value")).append(
				"\r\n");
		// All help text goes out as a single list entry.
		messages.add(buffer.toString());
		return messages;
	}
	
	public final String getType() {
		return "BH";
	}
}
