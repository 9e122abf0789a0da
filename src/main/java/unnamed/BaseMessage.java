/*
 * Shared base for every message. It holds sender, version, target and group, and writes sender,
 * version and target as attributes of a root element named by getType. When reading, it sets
 * sender, target and group only if the matching attribute exists. Subclasses call super first and
 * then add their own attributes.
 */
package unnamed;

import org.jdom.Document;
import org.jdom.Element;

public abstract class BaseMessage implements Message {

	private String sender = "";

	private int version = 0;

	private String target = "";

	private String group = "default";

	public final void setSender(String sender) {
		this.sender = sender;
	}

	public final String getSender() {
		return sender;
	}

	public Document toDocument() {
		Document doc = new Document();
		Element root = new Element(getType());
		root.setAttribute("msgr", this.sender);
		// Version has no setter and starts at 0, so "t" is always written as "0" and is not read
		// back.
		root.setAttribute("t", new Integer(this.version).toString());
		root.setAttribute("a", this.target);
		doc.setRootElement(root);
		return doc;
	}

	public void fromDocument(Document doc) {
		Element root = doc.getRootElement();
		if (root.getAttribute("msgr") != null) {
			this.sender = root.getAttribute("msgr").getValue();
		}
		if (root.getAttribute("a") != null) {
			this.target = root.getAttribute("a").getValue();
		}
		if (root.getAttribute("grn") != null) {
			this.group = root.getAttribute("grn").getValue();
		}
	}

	public final String getTarget() {
		return target;
	}

	public final void setTarget(String targetInfo) {
		this.target = targetInfo;
	}

	public final String getGroup() {
		return group;
	}
}
