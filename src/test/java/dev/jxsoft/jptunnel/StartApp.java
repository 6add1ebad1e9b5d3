/*
 * Runs the app once under Robolectric and prints the home notice, the server and network names,
 * any open dialog and the log lines. If the fetched config was newer, the restart intent the app
 * started is launched and everything is printed again.
 */
package dev.jxsoft.jptunnel;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import dev.jxsoft.jptunnel.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would and prints what its screens show; see the README. Not a test:
 * the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // AppHost.start supplies the service before launch. awaitFetch then lets the fetched
        // answer run on the main thread, so the first print already shows its effect.
        MainActivity activity = AppHost.start();
        AppHost.awaitFetch();
        show(activity);
        // A newer config is saved 300 ms after it arrives; the app then restarts itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // peek looks at the intent without taking it, so the get below still finds it. When no
        // activity was started, for example with an unreachable server, the run ends after one
        // print.
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            System.out.println("== The new config was saved; the app restarts ==");
            activity = AppHost.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            AppHost.awaitFetch();
            show(activity);
        }
    }

    private static void show(MainActivity activity) {
        System.out.println("== Home ==");
        System.out.println("Notice: " + ((TextView) activity.findViewById(R.id.notice)).getText());
        System.out.println("Servers: " + items(((Spinner) activity.findViewById(R.id.servers)).getAdapter()));
        System.out.println("Networks: " + items(((Spinner) activity.findViewById(R.id.networks)).getAdapter()));
        // The latest dialog may be one already dismissed, so only a showing dialog is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        System.out.println("== Log ==");
        Adapter log = ((ListView) activity.findViewById(R.id.mlist)).getAdapter();
        for (int i = 0; i < log.getCount(); i++) {
            System.out.println(log.getItem(i));
        }
    }

    /**
     * Joins the adapter's items with a comma and a space, for example Singapore 1, Japan 1. An
     * empty adapter gives an empty string.
     */
    private static String items(Adapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
        }
        return names.toString();
    }
}
