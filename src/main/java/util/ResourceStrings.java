package util;

import android.content.Context;

/**
 * Looks up string resources for code that has no context of its own.
 */
public class ResourceStrings {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * Throws NullPointerException if init has not run yet.
     */
    public static String getString(int id) {
        return context.getString(id);
    }
}
