package app.config;

public class AppInfo {
    /** The manifest's versionName. */
    public static String getVersion() {
        // A fixed string; changing the manifest's versionName does not change it.
        return "1.0";
    }
}
