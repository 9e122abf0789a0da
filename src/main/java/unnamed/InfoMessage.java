/*
 * Parses an MI message carrying the monitor's enabled flag and a room list, and renders them as
 * one localized text block. fromDocument stores each room in a UserInfo, reusing its name,
 * nickname and rank fields for room id, room name and online count. getLines fetches every label
 * from the LangRegistry element of the message's group, so that element must already hold all the
 * LANG_ keys used here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The InfoMessage class sets and gets info of bot.
 */
public final class InfoMessage extends BaseMessage {
    /**
     * Stays false unless the e attribute is present and exactly 1.
     */
    private boolean isEnable = false;
    /**
     * Accumulates across fromDocument calls and is never cleared.
     */
    private ArrayList rooms = new ArrayList();

    public InfoMessage() {
        super();
    }

    /**
     * CommandParser uses this for /info, with the bot's passport as target and the contact's as
     * sender.
     */
    public InfoMessage(String target, String sender) {
        super();
        setTarget(target);
        setSender(sender);
    }

    public final String getType() {
        return "MI";
    }

    public final void fromDocument(Document doc) {
        super.fromDocument(doc);

        Element e = doc.getRootElement();

        Attribute attr;
        if ( (attr = e.getAttribute("e")) != null) {
            isEnable = attr.getValue().equals("1");
        }

        // Without an RL child the room list stays empty, which getLines reports as the
        // bind-account alert.
        e = e.getChild("RL");
        if (e != null) {
            List children = e.getChildren();
            for (Iterator iter = children.iterator(); iter.hasNext(); ) {
                Element child = (Element) iter.next();
                // Each child must have id, name and a decimal count; a missing attribute or a
                // non-numeric count throws out of fromDocument, keeping the rooms added so far.
                String room_uid = child.getAttribute("id").getValue();
                String room_name = child.getAttribute("name").getValue();
                int count = Integer.parseInt(child.getAttribute("count").
                                             getValue());

                UserInfo info = new UserInfo();
                info.setName(room_uid);
                info.setNickname(room_name);
                info.setRank(count);

                rooms.add(info);
            }
        }
    }

    public final Document toDocument() {
        Document doc = super.toDocument();


        return doc;
    }

    /**
     * Returns a one-element list whose string holds all lines joined by CRLF. With rooms: the
     * receive-room label followed by the on or off label, the room-list heading, then per room its
     * id, name and online-count lines and a blank line, so two rooms give 2 + 4 * 2 = 10 lines.
     * With no rooms, only the bind-account alert.
     */
    public final List getLines() {
        List<String> lines = new ArrayList<String>();
        StringBuffer contents = new StringBuffer();

        UserInfo[] groups = (UserInfo[]) rooms.toArray(new UserInfo[0]);
        if (groups.length > 0) {
            Element org_elem, lang_elem;
            org_elem = LangRegistry.getElement(getGroup());
            lang_elem = org_elem.getChild("LANG_RECEIVE_ROOM_MESSAGE");
            contents.append(lang_elem.getAttributeValue("value"));

            String status;
            if (isEnable) {
                org_elem = LangRegistry.getElement(getGroup());
                lang_elem = org_elem.getChild("LANG_ON");
                status = lang_elem.getAttributeValue("value");
            } else {
                org_elem = LangRegistry.getElement(getGroup());
                lang_elem = org_elem.getChild("LANG_OFF");
                status = lang_elem.getAttributeValue("value");
            }

            contents.append(status).append("\r\n");

            if (groups.length > 0) {

                org_elem = LangRegistry.getElement(getGroup());
                lang_elem = org_elem.getChild("LANG_ROOM_LIST");
                contents.append(lang_elem.getAttributeValue("value")).append("\r\n");

                for (int i = 0; i < groups.length; ++i) {
                    UserInfo info = groups[i];
                    org_elem = LangRegistry.getElement(getGroup());
                    lang_elem = org_elem.getChild("LANG_ROOM_ID");
                    contents.append(lang_elem.getAttributeValue("value")).append(info.getName()).append("\r\n");

                    org_elem = LangRegistry.getElement(getGroup());
                    lang_elem = org_elem.getChild("LANG_ROOM_NAME");
                    contents.append(lang_elem.getAttributeValue("value")).append(info.getNickname()).append("\r\n");

                    org_elem = LangRegistry.getElement(getGroup());
                    lang_elem = org_elem.getChild("LANG_ROOM_ONLINE_USERS");
                    // The online count comes from the rank field set in fromDocument.
                    contents.append(lang_elem.getAttributeValue("value")).append(info.getRank()).append("\r\n");

                    contents.append("\r\n");
                }
            }
        } else {
            Element org_elem = LangRegistry.getElement(getGroup());
            Element lang_elem = org_elem.getChild("LANG_BIND_MSN_ACCOUNT_ALERT");
            contents.append(lang_elem.getAttributeValue("value")).append("\r\n");
        }

        lines.add(contents.toString());
        return lines;
    }
}
