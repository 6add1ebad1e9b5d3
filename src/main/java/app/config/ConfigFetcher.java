package app.config;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a config JSON on a background thread and hands it to a callback on the main thread.
 */
public class ConfigFetcher {
    public interface Callback {
        void onConfigFetched(JsonObject config);
    }

    /** The callback gets null when the fetch or the parse fails. */
    public static void fetch(String url, Callback callback) {
        // Bound to the main looper, so the callback always runs on the main thread, whichever
        // thread calls fetch.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // AppHost.awaitFetch finds this thread by the name "ConfigFetch" and joins it.
        new Thread(() -> {
            JsonObject config = null;
            // Any failure is logged and leaves config null, including a top-level JSON value that
            // is not an object.
            try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
                config = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                Log.e("ConfigFetch", e.toString());
            }
            // An effectively final copy, so the posted lambda can capture it.
            JsonObject result = config;
            mainHandler.post(() -> callback.onConfigFetched(result));
        }, "ConfigFetch").start();
    }
}
