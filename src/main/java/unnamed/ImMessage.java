/*
 * Builds an outgoing IM message and writes its owner, destination, privacy flag and text as
 * attributes on top of the base document.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Sets and gets instant message of bot.
 */
public final class ImMessage extends TalkMessage {
    public ImMessage() {
        super();
    }

    /**
     * The superclass receives null as destination and false as privacy whatever the destination
     * and flag arguments hold.
     */
    public ImMessage(String onlinemsn_passport, String sender, String owner,
                     String destination, String message, boolean flag) {
        super(onlinemsn_passport, sender, owner, null, message, false);
    }

    public final String getType() {
        return "IM";
    }

    public final Document toDocument() {
        Document doc = super.toDocument();
        Element e = doc.getRootElement();
        // owner_uid and owner_nick both carry the same owner value.
        e.setAttribute("owner_uid", getOwner());
        e.setAttribute("owner_nick", getOwner());
        if (getDestination() != null) {
            e.setAttribute("dest_nick", getDestination());
        }
        // The p attribute is written only for private messages.
        if (isPrivate()) {
            e.setAttribute("p", isPrivate() ? "1" : "0");
        }
        e.setAttribute("msg", getMessage());
        e.setAttribute("t", "0");
        return doc;
    }

    public final List getLines() {
        return null;
    }
}
