/*
 * The contract every message keeps: a type name used as the XML root, a sender, conversion to and
 * from a JDOM document, and display lines.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;

public interface Message {

	public abstract String getType();

	public abstract String getSender();

	public abstract Document toDocument();

	/**
	 * @param doc
	 */
	public abstract void fromDocument(final Document doc);

	public List getLines();
}
