// Stand-in: the app keeps some of its strings encoded and decodes them here. No decoder is
// written; the text is handed back unchanged.
package codec;

public class TextCodec {
    public static String decode(String text) {
        return text;
    }

    public static String decodeLiteral(String text) {
        return text;
    }
}
