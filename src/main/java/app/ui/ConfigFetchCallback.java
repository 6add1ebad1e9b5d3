/*
 * Takes a fetched config object and picks one of three outcomes. If its ConfigVersion is above the
 * version this callback was built with, a ConfigSaveTask is posted to store and apply it.
 * Otherwise a Notice that differs from the stored last notice is recorded and shown in a dialog. A
 * repeat notice is posted once as a system notification, and only while ConfigStore's notification
 * flag is on. A null config does nothing.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import dev.jxsoft.jptunnel.R;
import dev.jxsoft.jptunnel.activity.MainActivity;

import app.config.ConfigFetcher;
import app.config.ConfigStore;
import app.config.ConfigWriter;

/**
 * Holds the fragment, writer and context that ConfigSaveTask reads through this callback, so the
 * four fields are package-private rather than private.
 */
class ConfigFetchCallback implements ConfigFetcher.Callback {

    final HomeFragment homeFragment;
    final Double currentVersion;
    final ConfigWriter configWriter;
    final Context context;

    ConfigFetchCallback(HomeFragment homeFragment, Double currentVersion, ConfigWriter configWriter, Context context) {
        this.homeFragment = homeFragment;
        this.currentVersion = currentVersion;
        this.configWriter = configWriter;
        this.context = context;
    }

    @Override
    public void onConfigFetched(JsonObject config) {
        if (config != null) {
            // The notice text view is updated for every non-null config, before any branch is
            // chosen.
            homeFragment.noticeText.setText(config.get("Notice").getAsString());
            // A newer config version replaces the stored config; otherwise the notice is shown
            if (config.get("ConfigVersion").getAsDouble() > currentVersion) {
                // Handler() binds to the calling thread's looper, so the save runs on that thread
                // 300 ms later, not inside this callback.
                new Handler().postDelayed(
                        new ConfigSaveTask(this, config),
                        300);
            } else {
                // Comparing with the stored last notice means a given notice text gets a dialog
                // only the first time it arrives.
                if (!ConfigStore.shared.getLastNotice().equals(config.get("Notice").getAsString())) {
                    // The notice is stored before the dialog is shown, so the next fetch with the
                    // same text takes the notification branch.
                    ConfigStore.shared.setLastNotice(config.get("Notice").getAsString());
                    new AlertDialog.Builder(context, R.style.JxDialogStyle)
                            .setTitle("Notice !!")
                            .setIcon(R.drawable.ic_notification)
                            .setMessage(config.get("Notice").getAsString())
                            .setPositiveButton("Okay", null)
                            .create().show();
                } else {
                    if (ConfigStore.shared.isNotifEnabled()) {
                        NotificationManager mNotificationManager = (NotificationManager) homeFragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification.Builder builder = new Notification.Builder(homeFragment.getActivity());
                        // On API 26 and above a notification needs a channel; its id is the
                        // package name plus ".jx", e.g. package "a.b" gives channel "a.b.jx".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setChannelId(homeFragment.getActivity().getPackageName() + ".jx");
                            homeFragment.createNotificationChannel(mNotificationManager, homeFragment.getActivity().getPackageName() + ".jx");
                        }
                        Intent mainIntent = new Intent(homeFragment.getActivity(), MainActivity.class);
                        mainIntent.setAction(Intent.ACTION_MAIN);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        int OSFlag;
                        // API 31 and above require a mutability flag on a PendingIntent, so
                        // FLAG_IMMUTABLE is added there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            OSFlag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                        } else {
                            OSFlag = PendingIntent.FLAG_CANCEL_CURRENT;
                        }
                        // With request code 0 and FLAG_CANCEL_CURRENT, any earlier matching
                        // pending intent is cancelled and replaced by this one.
                        PendingIntent pi = PendingIntent.getActivity(homeFragment.getActivity(), 0, mainIntent, OSFlag);
                        builder.setContentTitle("Notice")
                                .setStyle(new Notification.BigTextStyle().bigText(config.get("Notice").getAsString()))
                                .setLargeIcon(BitmapFactory.decodeResource(homeFragment.getResources(), R.drawable.ic_notification))
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentIntent(pi)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setSmallIcon(R.drawable.ic_notification);
                        // A fixed id makes a later notice replace the shown notification rather
                        // than add a second one.
                        mNotificationManager.notify(4130, builder.getNotification());
                        ConfigStore.shared.setNotifEnabled(false);
                    }
                }
            }
        }
    }
}
