package unnamed;

import java.net.URLDecoder;

/**
 * UrlDecoder is used to decode urls.
 */
public final class UrlDecoder {
    /**
     * Decodes string of url encoding.
     * @param url String
     * @param charset String
     * @return String
     */
    public static String decode(String url, String charset) {
        // Any decoding failure, including a bad charset or malformed escape, returns the input
        // unchanged.
        try {
            return URLDecoder.decode(url, charset);
        } catch (Exception ex) {
            return url;
        }
    }
}
