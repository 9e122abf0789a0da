package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Ban User Response
 * processes the ban response message
 */
public class BanResponse extends BaseMessage {

	private int result;
	
	private String nick = "";
	
	private String user = "";
	
	/**
	 * constructor
	 */
	public BanResponse() {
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
	public BanResponse(String target, String sender, String nick,
			String user) {
		super();
		this.setTarget(target);
		this.setSender(sender);
		this.nick = nick;
		this.user = user;
	}
	
	public String getType() {
		return "B";
	}
	
	public void fromDocument(Document doc) {
		super.fromDocument(doc);
		Element root = doc.getRootElement();
		// Both "r" and "user" must be present, or the null attribute throws; nick is not read
		// back, so it stays empty after decoding.
		this.result = Integer.parseInt(root.getAttribute("r").getValue());
		this.user = root.getAttribute("user").getValue();
	}

	public Document toDocument(){
		Document doc = super.toDocument();
		Element	root = doc.getRootElement();
		root.setAttribute("nick", this.nick);
		root.setAttribute("user", this.user);
		return doc;
	}
	
	public List getLines() {
		List messages = new ArrayList();
		StringBuffer buffer = new StringBuffer();
		// Only 0 means success; any other code, such as 1 or -1, selects the failure text.
		if (this.result == 0) {
			buffer.append(
					LangRegistry.getElement(this.getGroup()).getChild(
							"LANG_BAN_SUCCESSFULLY").getAttributeValue("value"));
		} else {
			buffer.append(
					LangRegistry.getElement(this.getGroup()).getChild(
							"LANG_BAN_FAILED").getAttributeValue("value"));
		}
		messages.add(buffer.toString());
		return messages;
	}

	public final int getResult() {
		return result;
	}
}
