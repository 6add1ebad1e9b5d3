/*
 * Checks the log screen's list. It covers the two opening lines, the clear button, the status
 * lines added for each EVENT message, the colours replayed from the service's history when a new
 * activity binds, and that a paused screen gets no new items. Messages go through the service made
 * by AppHost, and the main looper is idled so each posted item reaches the screen.
 */
package app.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListAdapter;
import android.widget.ListView;

import dev.jxsoft.jptunnel.AppHost;
import dev.jxsoft.jptunnel.R;
import dev.jxsoft.jptunnel.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogFragmentTest {
    /**
     * The nine lines expected for an EVENT: CONNECTED message, in order, as the screen writes
     * them.
     */
    private static final List<String> CONNECTED = Arrays.asList("Password auth available", "Authenticate with password",
            "Forward successfull", "Connected", "Starting VPN Service", "DNS Forwarding: Google DNS",
            "Google DNS enabled", "DNS forwarding enabled", "Tunnel core started");

    /**
     * Reads each adapter item as plain text. Items are Spanned, so toString drops their colour.
     */
    private static List<String> lines(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.mlist)).getAdapter();
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.add(adapter.getItem(i).toString());
        }
        return lines;
    }

    private static void log(String message) {
        AppHost.service.log(message);
        // JxVPNService.log posts to the main thread, so the item reaches the list only after the
        // looper is idled.
        shadowOf(getMainLooper()).idle();
    }

    private static int colour(MainActivity activity, String line) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.mlist)).getAdapter();
        Spanned entry = (Spanned) adapter.getItem(lines(activity).indexOf(line));
        // Takes the line's first ForegroundColorSpan; a line with none would throw
        // ArrayIndexOutOfBoundsException.
        return entry.getSpans(0, entry.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void opensWithDeviceAndVersionLines() throws Exception {
        MainActivity activity = AppHost.start();
        List<String> lines = lines(activity);
        assertEquals(2, lines.size());
        // The first entry names the device and ends with the API level Robolectric runs, 35 here.
        // The second is Version followed by the package's versionName.
        assertTrue(lines.get(0).startsWith("Running on ") && lines.get(0).endsWith("Android API 35"));
        assertEquals("Version " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName, lines.get(1));
    }

    @Test
    public void clearIconEmptiesTheLog() {
        MainActivity activity = AppHost.start();
        log("EVENT: RESOLVE\n");
        // Clearing keeps the device line and replaces the rest with Log Cleared, so the version
        // line and the logged item are gone.
        activity.findViewById(R.id.clearlog).performClick();
        List<String> lines = lines(activity);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("Running on "));
        assertEquals("Log Cleared", lines.get(1));
    }

    @Test
    public void newMultiLineItemsAddTheirStatusLines() {
        MainActivity activity = AppHost.start();
        // The two opening lines come first, so the nine connected lines fill positions 2 to 10.
        // The TUN up text after the newline adds nothing.
        log("EVENT: CONNECTED\nTUN up");
        assertEquals(CONNECTED, lines(activity).subList(2, 11));
        // A reconnect adds two lines at positions 11 and 12. A DISCONNECTED message without a
        // trailing newline then adds none, leaving 13; the replay test's version with the newline
        // adds Disconnected.
        log("EVENT: RECONNECTING\n");
        assertEquals(Arrays.asList("Reconnecting", "Connecting to server"), lines(activity).subList(11, 13));
        log("EVENT: DISCONNECTED");
        assertEquals(13, lines(activity).size());
    }

    @Test
    public void bindingReplaysHistoryInTheLiveColours() {
        MainActivity first = AppHost.start();
        log("EVENT: CONNECTED\n");
        log("EVENT: DISCONNECTED\n");
        int connected = colour(first, "Connected");
        int disconnected = colour(first, "Disconnected");
        // Pausing the first activity unbinds it, so only the second activity takes the replay.
        AppHost.controller.pause();
        MainActivity second = AppHost.launch(new Intent(first, MainActivity.class));
        List<String> lines = lines(second);
        // The two opening lines, nine connected lines and Disconnected make 12, with the logged
        // ones rebuilt from history.
        assertEquals(12, lines.size());
        assertEquals("Disconnected", lines.get(11));
        // Replayed items must keep the colour they had when they arrived live.
        assertEquals(connected, colour(second, "Connected"));
        assertEquals(disconnected, colour(second, "Disconnected"));
    }

    @Test
    public void pausingStopsNewItems() {
        MainActivity activity = AppHost.start();
        AppHost.controller.pause();
        // The pause releases the one service connection, so the item logged below never reaches
        // the list.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        log("EVENT: CONNECTED\n");
        assertEquals(2, lines(activity).size());
    }
}
