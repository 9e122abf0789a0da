package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;

/**
 * Kick User Response
 * processes the kick response message
 */
public final class KickResponse extends BanResponse {
	
	/**
	 * constructor
	 */
	public KickResponse() {
		super();
	}

	/**
	 * parameterized constructor
	 * 
	 *   @param target
	 *   @param sender
	 *   @param nick
	 *   @param user
	 */
	public KickResponse(String target, String sender, String nick,
			String user) {
		super(target, sender, nick, user);
	}

	/**
	 * The root element name comes from here, and the decoder maps a "K" root back to this class.
	 */
	public final String getType() {
		return "K";
	}

	public final void fromDocument(Document doc) {
		super.fromDocument(doc);
	}

	public final Document toDocument() {
		Document doc = super.toDocument();
		return doc;
	}

	public final List getLines() {
		List messages = new ArrayList();
		StringBuffer buffer = new StringBuffer();
		// A result of 0 is success; any other value shows the kick failure text.
		if (this.getResult() == 0) {
			buffer.append(
					LangRegistry.getElement(this.getGroup()).getChild(
							"LANG_KICK_SUCCESSFULLY").getAttributeValue(
							"value"));
		} else {
			buffer.append(
					LangRegistry.getElement(this.getGroup()).getChild(
							"LANG_KICK_FAILED").getAttributeValue("value"));
		}
		messages.add(buffer.toString());
		return messages;
	}
}
