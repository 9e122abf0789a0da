/*
 * Converts between byte arrays and JDOM documents for the bot's wire format. parseXml builds a
 * non-validating parser on the Crimson SAX reader and returns null on any failure. toBytes writes
 * the document compactly on one line and appends a single zero byte as terminator, returning a
 * buffer positioned at 0.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.filter.ContentFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The XmlUtil class wraps all Xml parsing operations.
 */
public class XmlUtil {
    private static Logger LOG = Logger.getLogger(XmlUtil.class);

    private static ContentFilter ignoreWhiteSpace = new ContentFilter(ContentFilter.COMMENT);

    public static Document parseXml(byte[] data) {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        // A new parser is built per call, so calls share no parser state.
        SAXBuilder parser =
            new SAXBuilder("org.apache.crimson.parser.XMLReaderImpl",
                           false);
        // external entities resolve to empty content
        parser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // Any parse error yields null, so callers must check the result before use.
        try {
            Document doc = parser.build(in);
            in.close();
            return doc;
        } catch (Exception e) {
        }
        return null;
    }

    public static ByteBuffer toBytes(Document doc, boolean expand) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Format format = Format.getCompactFormat();
            // Empty elements are written as start and end tags, and with no line separator the
            // output is a single line.
            format.setExpandEmptyElements(true);
            format.setLineSeparator("");
            XMLOutputter outputter = new XMLOutputter(format);
            outputter.output(doc, out);
            byte[] buf = out.toByteArray();
            // One extra byte for the zero terminator, e.g. 40 bytes of XML give a 41-byte buffer.
            ByteBuffer r = ByteBuffer.allocate(buf.length + 1);
            r.put(buf);
            r.put((byte) 0);
            // rewind sets the position to 0 for the reader; the limit stays at capacity, covering
            // XML and terminator.
            r.rewind();
            return r;
        } catch (IOException e) {
        }
        // Reached only if writing to the in-memory stream throws.
        return null;
    }
}
