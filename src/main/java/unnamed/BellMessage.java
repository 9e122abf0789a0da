/*
 * Parses a bell message whose lang child carries localized strings, converts them through
 * LangRegistry.filterLang and swaps the result into the registry entry for the message's group,
 * where other message classes read their labels.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Sets and gets bell message of bot.
 */
public final class BellMessage extends BaseMessage {
    public BellMessage() {
        super();
    }

    public final String getType() {
        return "BEL";
    }

    /**
     * replaceElement only updates a group that already has an entry, so an unregistered group gets
     * nothing; the lt value is copied onto the filtered element as LANG_TYPE.
     */
    public final void fromDocument(Document doc) {
        super.fromDocument(doc);
        Element e = doc.getRootElement();
        String lt = e.getAttributeValue("lt");
        e = e.getChild("lang");
        e = LangRegistry.filterLang(e);
        e.setAttribute("LANG_TYPE", lt);
        LangRegistry.replaceElement(getGroup(), e);
    }

    public final Document toDocument() {
        Document doc = super.toDocument();
        return doc;
    }

    public final List getLines() {
        return null;
    }
}
