package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * OnlineUserList
 * processes the online user list message
 */
public final class OnlineUserList extends BaseMessage {

	/**
	 * Filled only by fromDocument, in document order; decoding into the same object twice appends
	 * the users again.
	 */
	private Vector users = new Vector();

	public OnlineUserList() {
		super();
	}

	/**
	 * parameterized constructor
	 * @param target
	 * @param sender
	 */
	public OnlineUserList(final String target, final String sender) {
		super();
		this.setTarget(target);
		this.setSender(sender);
	}

	public final String getType() {
		return "L";
	}
	
	public final void fromDocument(Document doc) {
		super.fromDocument(doc);
		Element root = doc.getRootElement();
		Iterator iter = root.getChildren().iterator();
		while (iter.hasNext()) {
			Element child = (Element) iter.next();
			// Each child must carry name, nickname and p attributes; otherwise getAttribute
			// returns null and decoding throws.
			String first = child.getAttribute("name").getValue();
			String second = child.getAttribute("nickname").getValue();
			String p = child.getAttribute("p").getValue();
			Pair pair = new Pair(first,second,p);
			this.users.add(pair);
		}
	}

	public final Document toDocument() {
		Document doc = super.toDocument();
		return doc;
	}

	/**
	 * Splits the user list into chunks of about ten lines each.
	 */
	public final List getLines() {
		List messages = new ArrayList();
		StringBuffer buffer = new StringBuffer();
		Pair[] users = (Pair[]) this.users.toArray(new Pair[0]);
		int num = users.length;
		buffer.append(
				LangRegistry.getElement(this.getGroup()).getChild(
							"LANG_ONLINE_USER_LIST").getAttributeValue(
							"value")).append(
				"[").append(num).append("]: ").append(
				"\r\n");
		for (int index = 0; index < num; index++) {
			Pair pair = users[index];
			buffer.append(pair.getFirst()).append(" [")
					.append(pair.getSecond()).append("]").append(
							"\r\n");
			// The first chunk closes at index 10, holding the header and users 0 to 10 (eleven
			// names); later chunks close at 20, 30 and so on with ten names each. For 25 users,
			// chunks end at index 10 and 20, and the last at 24.
			if (index > 0 && index % 10 == 0) {
				messages.add(buffer.toString());
				buffer = new StringBuffer();
			} else if (index == num - 1) {
				messages.add(buffer.toString());
			}
		}
		// With no users the loop never runs, so the header with [0] is returned alone.
		if (messages.size() == 0) {
			messages.add(buffer.toString());
		}
		return messages;
	}
}
