package util;

/**
 * The fixed client directives of every OpenVPN profile.
 */
public class SystemLines {
    /**
     * Ends with a newline, so appended text such as the certificate starts on its own line.
     */
    public static String getConfigLines() {
        return "client\n"
                + "dev tun\n"
                + "nobind\n"
                + "persist-key\n"
                + "persist-tun\n"
                + "auth-user-pass\n"
                + "verb 3\n";
    }
}
