/*
 * Reads an incoming talk message: after the base and TalkMessage parsing has built the format, it
 * fills owner, destination, privacy and URL-decoded text from root attributes.
 */
package unnamed;

import org.jdom.Document;
import org.jdom.Element;

/**
 * IncomingTalkMessage wraps incoming talk messages.
 */
public final class IncomingTalkMessage extends TalkMessage {
    public IncomingTalkMessage() {
        super();
    }

    public final String getType() {
        return "TalkMsg";
    }

    public final void fromDocument(Document doc) {
        super.fromDocument(doc);
        Element e = doc.getRootElement();
        setOwner(e.getAttributeValue("owner_nick"));
        setDestination(e.getAttributeValue("dest_nick"));
        // A missing private attribute keeps the current flag; any value other than 1 means public.
        String priv = e.getAttributeValue("private");
        if (priv != null) {
            setPrivate(priv.equals("1"));
        }
        String msg = e.getAttributeValue("msg");
        // UrlDecoder falls back to the raw text when decoding fails.
        setMessage(UrlDecoder.decode(msg, "utf-8"));
    }
}
