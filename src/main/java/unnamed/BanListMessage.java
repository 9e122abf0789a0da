/*
 * Carries a ban list. Decoding reads the room or parent attribute, then stores each "g" child's
 * filtered language element in LangRegistry under its group name, where other messages' getLines
 * look up display text. Encoding adds the room only when one is set.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public final class BanListMessage extends BaseMessage {

	private String room = "";

	private String parent = "";

	/**
	 * constructor
	 */
	public BanListMessage() {
		super();
	}

	/**
	 * @param to
	 */
	public BanListMessage(String to) {
		super();
		this.setTarget(to);
	}

	public final void fromDocument(Document doc) {
		super.fromDocument(doc);
		Element root = doc.getRootElement();
		// Only one of "r" or "p" is read; when neither is present, the else branch throws on the
		// null "p" attribute.
		if (root.getAttribute("r") != null){
			this.room = root.getAttribute("r").getValue();
		}else{
			this.parent = root.getAttribute("p").getValue();
		}
		List children = root.getChildren("g");
		Iterator iter = children.iterator();
		while(iter.hasNext()){
			Element child = (Element)iter.next();
			String grn = child.getAttributeValue("gpn");
			String lt = child.getAttributeValue("lt");
			Element el = child.getChild("lang");
			Element filteredEl = LangRegistry.filterLang(el);
			// The filtered element is tagged with the child's "lt" value before it is stored under
			// "gpn".
			filteredEl.setAttribute("LANG_TYPE",lt);
			LangRegistry.putElement(grn, filteredEl);		
		}
	}
	
	public final Document toDocument(){
		Document doc = super.toDocument();
		// An empty room leaves "r" off, so a default-built message encodes just the base
		// attributes.
		if(this.room.length() >0){
			Element root = doc.getRootElement();
			root.setAttribute("r", this.room);	
		} 
		return doc;
	}
	
	public final String getType() {
		return "BL";
	}
	
	public final List getLines() {
		return null;
	}
	
	public final String getRoom() {
		return this.room;
	}
	
	public final String getParent() {
		return this.parent;
	}
	
	public final void setRoom(String room) {
		this.room = room;
	}
}
