/*
 * A BLO message with no fields of its own: decoding and encoding use only the base sender, target
 * and group handling, and getLines returns null, so nothing is shown.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;

public final class BanListOnlyMessage extends BaseMessage {
	
	/**
	 * constructor
	 */
	public BanListOnlyMessage() {
		super();
	}

	/**
	 * @param to
	 */
	public BanListOnlyMessage(String to) {
		super();
		this.setTarget(to);
	}

	public final void fromDocument(Document doc){
		super.fromDocument(doc);
	}
	
	public final Document toDocument(){
		Document doc = super.toDocument();
		return doc;
	}
	
	public final String getType(){
		return "BLO";
	}
	
	public final List getLines() {
		return null;
	}
}
