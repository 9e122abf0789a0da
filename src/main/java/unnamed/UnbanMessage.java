/*
 * Unban result message of type UB that reuses BanResponse's fields and constructor and renders one
 * localized line chosen by the result code.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * UnbanMessage is a message sent to web bot
 * including the result of unban action.
 */
public final class UnbanMessage extends BanResponse {
	public UnbanMessage() {
		super();
	}

	/**
	 * CommandParser builds it from the bot's passport, the contact's passport and display name,
	 * and the joined argument text.
	 */
	public UnbanMessage(String target, String sender, String nick,
			String user) {
		super(target, sender, nick, user);
	}

	public final String getType() {
		return "UB";
	}

	public final void fromDocument(Document doc) {
		super.fromDocument(doc);
	}

	public final Document toDocument() {
		Document doc = super.toDocument();
		return doc;
	}

	public final List getLines() {
		List<String> lines = new ArrayList<String>();

		StringBuffer contents = new StringBuffer();

		// Result 0 selects the success label; any other value, negative ones included, selects the
		// failure label.
		if (getResult() == 0) {
			Element org_elem = LangRegistry.getElement(getGroup());
			Element lang_elem = org_elem.getChild("LANG_UNBAN_SUCCESSFULLY");
			contents.append(lang_elem.getAttributeValue("value"));
		} else {
			Element org_elem = LangRegistry.getElement(getGroup());
			Element lang_elem = org_elem.getChild("LANG_UNBAN_FAILED");
			contents.append(lang_elem.getAttributeValue("value"));
		}

		lines.add(contents.toString());

		return lines;
	}

}
