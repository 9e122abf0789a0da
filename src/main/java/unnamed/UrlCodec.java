/*
 * Percent-encodes and decodes strings in a given charset. encode keeps ASCII letters and digits
 * and writes every other code point as one %XX per byte. decode turns each run of %XX triples back
 * into bytes and decodes the run as a whole, so multi-byte characters come back intact.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * The UrlCodec class wraps operations of url encoding and decoding.
 */
public final class UrlCodec {
    /**
     * Encodes the urlish string.
     * @param url String
     * @param charset String
     * @throws UnsupportedEncodingException
     * @return String
     */
    public final static String encode(String url, String charset) throws
        UnsupportedEncodingException {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < url.length(); ++i) {
            char ch = url.charAt(i);
            // Everything outside a-z, A-Z and 0-9 is escaped, including '-', '.' and space: "a b"
            // becomes "a%20b", and in UTF-8 "é" becomes "%C3%A9".
            boolean unsafe = (!(ch >= 'a' && ch <= 'z') &&
                              !(ch >= 'A' && ch <= 'Z') &&
                              !(ch >= '0' && ch <= '9'));
            if (!unsafe) {
                buf.append(ch);
            } else {
                // Encodes one code point at a time, so a surrogate pair is encoded whole.
                String unsafeString = url.substring(i, url.offsetByCodePoints(i, 1));
                // Moves past the second char of a surrogate pair; the loop's ++i then reaches the
                // next code point.
                i += unsafeString.length() - 1;
                byte[] utf8 = unsafeString.getBytes(charset);
                for (int j = 0; j < utf8.length; ++j) {
                    byte ubyte = utf8[j];
                    // Maps the signed byte to 0..255, e.g. -61 becomes 195, written as C3.
                    boolean negative = ubyte < 0;
                    int value = (negative
                                 )
                        ? (256 + ubyte)
                        : ubyte;
                    buf.append('%');
                    buf.append("0123456789ABCDEF".charAt((value & 0xF0) >> 4));
                    buf.append("0123456789ABCDEF".charAt(value & 0x0F));
                }
            }
        }

        return buf.toString();
    }

    public final static String decode(String url, String charset) throws
        UnsupportedEncodingException {
        int caretPos = 0;
        byte[] binaryValue = null;
        int unidx = 0;

        int urlLen = url.length();
        StringBuffer ret = new StringBuffer(urlLen);
        int percPos;
        while ( (percPos = url.indexOf('%', caretPos)) >= 0) {
            ret.append(url.substring(caretPos, percPos));

            caretPos = percPos;
            // Extends percPos over consecutive triples and stops at a non-% char or when fewer
            // than three chars remain, so a trailing "%4" stays out of the run.
            while ( (percPos + 2) < urlLen && url.charAt(percPos) == '%') {
                percPos += 3;
            }

            // The buffer only grows and is reused across runs; it is sized to the number of
            // triples in the current run.
            if (binaryValue == null ||
                binaryValue.length < (percPos - caretPos) / 3) {
                binaryValue = new byte[ (percPos - caretPos) / 3];
            }

            unidx = 0;
            // A non-hex pair ends the run early, and the bytes decoded before it are still
            // emitted.
            try {
                while (caretPos < percPos) {
                    String hexstr = url.substring(caretPos + 1, caretPos + 3);
                    binaryValue[unidx] = (byte) Integer.parseInt(hexstr, 16);
                    ++unidx;
                    caretPos += 3;
                }
            } catch (NumberFormatException e) {
            }
            ret.append(new String(binaryValue, 0, unidx, charset));

            // Emits the % that ended a run as a literal and steps past it, so "%zz" and "a%4" come
            // back unchanged.
            if (caretPos < urlLen && url.charAt(caretPos) == '%') {
                ret.append('%');
                ++caretPos;
            }
        }

        // Copies any text after the last escape.
        if (caretPos < url.length()) {
            ret.append(url.substring(caretPos));
        }

        return ret.toString();
    }
}
