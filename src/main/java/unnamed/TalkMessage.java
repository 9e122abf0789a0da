/*
 * Base for talk messages carrying an owner, an optional destination, text and a privacy flag.
 * fromDocument builds a String.format pattern from the group's LANG_TALK_MSG_TO and
 * LANG_TALK_MSG_SAY labels, and getLines fills it with owner, destination and text. The pattern
 * exists only after fromDocument, so instances built through the constructor keep an empty format.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public abstract class TalkMessage extends BaseMessage {
    private String owner;
    private String destination;
    private String message;
    private boolean isPrivate = false;
    /**
     * Empty until fromDocument runs; then holds three %s slots for owner, destination and message.
     */
    private String format = "";

    public TalkMessage() {
        super();
    }

    public TalkMessage(String onlinemsn_passport, String sender, String owner,
                       String dest, String msg, boolean p) {
        setTarget(onlinemsn_passport);
        setSender(sender);
        this.owner = owner;
        destination = dest;
        message = msg;
        isPrivate = p;
    }

    /**
     * With labels "to" and "says" the pattern becomes "%s to %s says: %s". getGroup is read after
     * the base parsing and its LangRegistry entry must exist; a % inside a label is read by
     * String.format as a format specifier.
     */
    public void fromDocument(Document doc) {
        super.fromDocument(doc);
        StringBuilder buf = new StringBuilder("%s ");

        Element org_elem = LangRegistry.getElement(getGroup());
        Element lang_elem = org_elem.getChild("LANG_TALK_MSG_TO");
        buf.append(lang_elem.getAttributeValue("value")).append(" %s ");

        lang_elem = (LangRegistry.getElement(getGroup())).
            getChild("LANG_TALK_MSG_SAY");

        buf.append(lang_elem.getAttributeValue("value")).append(": %s");
        format = buf.toString();
    }

    public List getLines() {
        List<String> lines = new ArrayList<String>();
        StringBuffer buf = new StringBuffer();

        // Without a destination the line is "owner : message", e.g. "A : hi"; the localized
        // pattern is used only when a destination is set.
        if (destination == null || destination.isEmpty()) {
            buf.append(String.format("%s : %s", owner, message));
        } else {
            buf.append(String.format(format, owner, destination, message));
        }

        lines.add(buf.toString());

        return lines;
    }

    public final String getOwner() {
        return owner;
    }

    public final void setOwner(String owner) {
        this.owner = owner;
    }

    public final String getDestination() {
        return destination;
    }

    public final void setDestination(String destination) {
        this.destination = destination;
    }

    public final boolean isPrivate() {
        return isPrivate;
    }

    public final void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
