/*
 * Keeps per-group language elements in a static concurrent map keyed by uid and turns a raw
 * language element into one whose children are named by LANG_ keys. filterLang reads attributes of
 * the a0 child using the short names in langKeys, and message classes later call
 * getElement(group).getChild(key) to get the value attribute. putElement must create an entry
 * before replaceElement can change it.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Attribute;
import org.jdom.Element;

public final class LangRegistry {
	/**
	 * Shared by all threads; keys are group uids and values are filtered language elements.
	 */
	private static ConcurrentHashMap elements = new ConcurrentHashMap();
	/**
	 * Maps each LANG_ key the message classes ask for to its attribute name on the incoming a0
	 * element.
	 */
	private static ConcurrentHashMap langKeys = new ConcurrentHashMap();

	static {
		langKeys.put("LANG_ONLINE_USER_LIST", "og");
		langKeys.put("LANG_KICK_FAILED", "oh");
		langKeys.put("LANG_KICK_SUCCESSFULLY", "oi");
		langKeys.put("LANG_BAN_SUCCESSFULLY", "oj");
		langKeys.put("LANG_BAN_FAILED", "ok");
		langKeys.put("LANG_UNBAN_SUCCESSFULLY", "ol");
		langKeys.put("LANG_UNBAN_FAILED", "om");
		langKeys.put("LANG_TALK_MSG_TO", "on");
		langKeys.put("LANG_TALK_MSG_SAY", "oo");
		langKeys.put("LANG_HELP_HEAD", "op");
		langKeys.put("LANG_HELP_TAIL", "oq");
		langKeys.put("LANG_HELP_COMMAND_HELP", "or");
		langKeys.put("LANG_HELP_COMMAND_ENABLE", "os");
		langKeys.put("LANG_HELP_COMMAND_DISABLE", "ot");
		langKeys.put("LANG_HELP_COMMAND_LIST", "ou");
		langKeys.put("LANG_HELP_COMMAND_BAN", "ov");
		langKeys.put("LANG_HELP_COMMAND_UNBAN", "ow");
		langKeys.put("LANG_HELP_COMMAND_KICK", "ox");
		langKeys.put("LANG_ENABLE_MONITOR_SUCCESSFULLY", "oy");
		langKeys.put("LANG_ENABLE_MONITOR_FAILED", "oz");
		langKeys.put("LANG_DISABLE_MONITOR_SUCCESSFULLY", "pa");
		langKeys.put("LANG_DISABLE_MONITOR_FAILED", "pb");
		langKeys.put("LANG_DEL_MONIOTR_ALERT_MESSAGE", "pc");
		langKeys.put("LANG_RECEIVE_ROOM_MESSAGE", "pd");
		langKeys.put("LANG_ON", "pe");
		langKeys.put("LANG_OFF", "pf");
		langKeys.put("LANG_ROOM_LIST", "pg");
		langKeys.put("LANG_ROOM_ID", "ph");
		langKeys.put("LANG_ROOM_NAME", "pi");
		langKeys.put("LANG_ROOM_ONLINE_USERS", "pj");
		langKeys.put("LANG_BIND_MSN_ACCOUNT_ALERT", "pk");
		langKeys.put("LANG_HELP_COMMAND_MONITOR_INFO", "pl");
	}

	public static void putElement(String uid, Element elem) {
		elements.put(uid, elem);
	}

	/**
	 * ConcurrentHashMap.replace does nothing when uid has no entry yet.
	 */
	public static void replaceElement(String uid, Element elem) {
		elements.replace(uid, elem);
	}

	/**
	 * Returns null for an unknown uid, and callers call getChild on the result directly.
	 */
	public static Element getElement(String uid) {
		return (Element) elements.get(uid);
	}

	/**
	 * Builds a new element with the same name holding a child only for each key whose attribute is
	 * present, so a missing translation later yields a null child. Without an a0 child the result
	 * is empty. Child order follows the map's iteration order.
	 */
	public static Element filterLang(Element elem) {
		Element rs = new Element(elem.getName());
		Set keys = langKeys.keySet();
		Iterator iter = keys.iterator();
		Element child = elem.getChild("a0");
		if (child != null) {
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String value = (String) langKeys.get(key);
				Attribute attr = child.getAttribute(value);
				if (attr != null) {
					String v = attr.getValue();
					Element e = new Element(key);
					e.setAttribute("value", v);
					rs.addContent(e);
				}
			}
		}

		return rs;
	}
}
