/*
 * Parses a DM message with a numeric r count and an alert flag, and renders it as one localized
 * alert line from the group's language element.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The MonitorMessage class sets and gets alert of bot.
 */
public final class MonitorMessage extends BaseMessage {
    private boolean isAlert = false;
    private int count;

    /**
     * Both attributes are required: a missing one throws a NullPointerException and a non-numeric
     * r throws a NumberFormatException.
     */
    public final void fromDocument(Document doc) {
        super.fromDocument(doc);
        Element e = doc.getRootElement();
        Attribute attr = e.getAttribute("r");
        count = Integer.parseInt(attr.getValue());
        attr = e.getAttribute("alert");
        // Only 1, compared case-insensitively, sets the flag.
        isAlert = attr.getValue().equalsIgnoreCase("1");
    }

    public final Document toDocument() {
        Document doc = super.toDocument();

        return doc;
    }

    public final String getType() {
        return "DM";
    }

    /**
     * The line is the same whatever count or alert hold; those values are read through the
     * getters.
     */
    public final List getLines() {
        List<String> lines = new ArrayList<String>();
        Element org_elem = LangRegistry.getElement(this.getGroup());
        Element lang_elem = org_elem.getChild("LANG_DEL_MONIOTR_ALERT_MESSAGE");

        lines.add(lang_elem.getAttributeValue("value"));

        return lines;
    }

    public final int getCount() {
        return count;
    }

    public final boolean isAlert() {
        return isAlert;
    }
}
