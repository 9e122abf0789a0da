/*
 * Reads an AM message: base fields come first, then the root's "r" attribute becomes the result;
 * encoding writes only the base attributes.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public final class AdminMessage extends BaseMessage {

	private int result;

	public final void fromDocument(Document doc) {
		super.fromDocument(doc);
		Element root = doc.getRootElement();
		// A missing "r" makes getAttribute return null and this line throw; non-numeric text
		// throws NumberFormatException.
		this.result = Integer.parseInt(root.getAttribute("r").getValue());
	}

	public final Document toDocument() {
		Document doc = super.toDocument();
		return doc;
	}

	public final String getType() {
		return "AM";
	}

	public final List getLines() {
		return null;
	}
	
	public final int getResult() {
		return this.result;
	}
}
