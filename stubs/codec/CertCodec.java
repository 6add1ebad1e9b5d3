// Stand-in: the app keeps its certificate data encoded and decodes it here. No decoder is
// written; the data is handed back unchanged.
package codec;

public class CertCodec {
    public static String decode(String data) {
        return data;
    }
}
