/*
 * A BI message with no fields of its own; it uses only the base attribute handling and returns
 * null from getLines.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;

public final class InfoMessage2 extends BaseMessage {

	public final void fromDocument(Document doc) {
		super.fromDocument(doc);
	}

	public final Document toDocument() {
		Document doc = super.toDocument();
		return doc;
	}
	
	public final String getType() {
		return "BI";
	}

	public final List getLines() {
		return null;
	}
}
