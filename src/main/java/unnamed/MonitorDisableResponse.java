/*
 * Holds the DAM reply to a monitor-disable request. The constructor with arguments sets target and
 * sender for sending; fromDocument reads the numeric result from "r", and getLines turns it into
 * one localized success or failure line from the group's language element.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public final class MonitorDisableResponse extends BaseMessage {

	private int result;

	public MonitorDisableResponse() {
		super();
	}
	
	public MonitorDisableResponse(final String target, final String sender) {
		super();
		this.setTarget(target);
		this.setSender(sender);
	}
	
	public final void fromDocument(Document doc) {
		super.fromDocument(doc);
		Element root = doc.getRootElement();
		// "r" is required; if it is absent or non-numeric, decoding throws.
		this.result = Integer.parseInt(root.getAttribute("r").getValue());
	}
	
	public final Document toDocument(){
		Document doc = super.toDocument();
		return doc;
	}
	
	public final String getType() {
		return "DAM";
	}
	
	public final List getLines() {
		List messages = new ArrayList();
		StringBuffer buffer = new StringBuffer();
		// Only 0 counts as success; a result of 2, for example, yields the failure text.
		if (this.result == 0) {
			buffer.append(
					LangRegistry.getElement(this.getGroup()).getChild(
							"LANG_DISABLE_MONITOR_SUCCESSFULLY").getAttributeValue(
							"value"));
		} else {
			buffer.append(
					LangRegistry.getElement(this.getGroup()).getChild(
							"LANG_DISABLE_MONITOR_FAILED").getAttributeValue("value"));
		}
		messages.add(buffer.toString());
		return messages;
	}
}
