package dev.jxsoft.jptunnel;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import dev.jxsoft.jptunnel.activity.MainActivity;
import dev.jxsoft.jptunnel.core.JxVPNService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Android's part for the tests and the start: Robolectric does not create a bound service, so the
 * service is made here and handed to bindService before MainActivity starts.
 */
public class AppHost {
    public static JxVPNService service;
    public static ActivityController<MainActivity> controller;

    public static MainActivity start() {
        Application application = RuntimeEnvironment.getApplication();
        // start makes a fresh service, so history from earlier starts is gone; launch keeps the
        // current one.
        service = Robolectric.setupService(JxVPNService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, JxVPNService.class), service.onBind(null));
        return launch(new Intent(application, MainActivity.class));
    }

    public static MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs queued main-thread work, such as onServiceConnected.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** Waits until the update fetch has handed its answer to the main thread, then runs it. */
    public static void awaitFetch() throws InterruptedException {
        // Only live threads are listed, so a fetch thread that has already finished is skipped.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ConfigFetch")) {
                thread.join();
            }
        }
        // After the join, the posted callback is queued; idling runs it.
        shadowOf(getMainLooper()).idle();
    }
}
