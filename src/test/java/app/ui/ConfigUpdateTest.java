package app.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dev.jxsoft.jptunnel.AppHost;
import dev.jxsoft.jptunnel.R;
import dev.jxsoft.jptunnel.activity.MainActivity;
import dev.jxsoft.jptunnel.core.JxVPNService;

import app.config.ConfigStore;
import app.config.FileIO;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /** Answers on the update address, as the update server does. */
    private void serve(double version, String notice) throws IOException {
        // Builds an answer with one server and one network. The version is written the way Java
        // prints a double, so 2.0 appears as 2.0 in the JSON.
        byte[] body = ("{\"ConfigVersion\": " + version + ", \"Notice\": \"" + notice + "\","
                + " \"Servers\": [{\"Name\": \"Germany 1\"}], \"Networks\": [{\"Name\": \"UDP\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        // The port is fixed, so stop() must release it before the next test binds again. Backlog 0
        // lets the system choose the queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/config.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        // isConnected is static and would otherwise carry over into the next test.
        JxVPNService.isConnected = false;
    }

    private static HomeFragment home(MainActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home);
    }

    @Test
    public void newerVersionIsSavedReloadedAndRestartsTheApp() throws Exception {
        serve(2.0, "New servers");
        HomeFragment home = home(AppHost.start());
        AppHost.awaitFetch();
        // The notice shows as soon as the answer is handled, before the delayed save.
        assertEquals("New servers", home.noticeText.getText().toString());
        // Saving and reloading wait 300 ms on the main looper, so the clock is advanced by that
        // much.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(FileIO.readFile(application, "config.json").contains("Germany 1"));
        // Only the fetched names are listed after the reload; the bundled Singapore 1 and Japan 1
        // are gone.
        assertEquals(Arrays.asList("Germany 1"), home.primaryConfigList);
        assertEquals(Arrays.asList("UDP"), home.secondaryConfigList);
        // No update is left pending once the restart has been started.
        assertFalse(ConfigStore.shared.isNewEnabled());
        Intent restart = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags checks that both are set and ignores any others.
        assertEquals(flags, restart.getFlags() & flags);
        // The restarted app loads the saved config.
        assertEquals(Arrays.asList("Germany 1"), home(AppHost.launch(restart)).primaryConfigList);
    }

    @Test
    public void newerVersionWhileTunnelIsUpIsOnlyMarkedPending() throws Exception {
        // With a tunnel up, the new config is still written, but it is only marked pending and no
        // activity is started.
        JxVPNService.isConnected = true;
        serve(2.0, "New servers");
        AppHost.start();
        AppHost.awaitFetch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ConfigStore.shared.isNewEnabled());
        assertTrue(FileIO.readFile(application, "config.json").contains("Germany 1"));
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void newNoticeOpensTheDialogOnce() throws Exception {
        serve(1.0, "Maintenance tonight");
        AppHost.start();
        AppHost.awaitFetch();
        // The latest dialog carries the notice text in its standard message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Maintenance tonight", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // A second start with the same notice must not open another dialog, so the count of shown
        // dialogs stays 1.
        AppHost.start();
        AppHost.awaitFetch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void unchangedNoticeWithFlagPostsNotificationOnce() throws Exception {
        // The store gets its context before the app starts, so the last notice and the
        // notification flag are in place before the fetch.
        ConfigStore.shared.init(application);
        ConfigStore.shared.setLastNotice("Maintenance tonight");
        ConfigStore.shared.setNotifEnabled(true);
        serve(1.0, "Maintenance tonight");
        AppHost.start();
        AppHost.awaitFetch();
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The notification is looked up by id 4130 and must open MainActivity when tapped.
        Notification notification = notifications.getNotification(4130);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The flag is off afterwards and an unchanged notice opens no dialog. So the second start
        // below posts nothing, leaving 0 notifications after cancelAll.
        assertFalse(ConfigStore.shared.isNotifEnabled());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        manager.cancelAll();
        AppHost.start();
        AppHost.awaitFetch();
        assertEquals(0, notifications.size());
    }

    @Test
    public void unreachableServerChangesNothing() throws Exception {
        // Nothing listens on the update address here, so the fetch fails and the callback receives
        // null.
        HomeFragment home = home(AppHost.start());
        AppHost.awaitFetch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("", home.noticeText.getText().toString());
        // The bundled config stays: both of its servers are listed, no file is saved, and no
        // dialog or restart follows.
        assertEquals(Arrays.asList("Singapore 1", "Japan 1"), home.primaryConfigList);
        assertFalse(application.getFileStreamPath("config.json").exists());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
