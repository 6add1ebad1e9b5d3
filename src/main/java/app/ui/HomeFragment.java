/*
 * Builds the home screen's two spinners from a config JSON, reading the copy saved in app storage
 * when one exists and the bundled asset otherwise. onCreateView fills the lists before it starts
 * the update fetch, so configVersion already holds the loaded version when it is handed to
 * ConfigFetchCallback with a writer and the activity. That callback runs later on the main thread.
 * The name lists are shared with their adapters, so they change in place and each change needs
 * notifyDataSetChanged. applyNewConfig starts MainActivity again in a fresh task.
 */
package app.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jxsoft.jptunnel.R;
import dev.jxsoft.jptunnel.activity.MainActivity;

import app.config.ConfigFetcher;
import app.config.ConfigWriter;
import app.config.FileIO;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Home screen: the servers and networks of the loaded config, and the notice of the config update.
 */
public class HomeFragment extends Fragment {
    TextView noticeText;
    /**
     * The adapters wrap these same list objects, so entries are added to them in place and never
     * swapped for new lists.
     */
    final ArrayList<String> primaryConfigList = new ArrayList<String>();
    final ArrayList<String> secondaryConfigList = new ArrayList<String>();
    private ArrayAdapter<String> primaryAdapter;
    private ArrayAdapter<String> secondaryAdapter;
    /**
     * Stays 0.0 when reading the config throws before the version is parsed.
     */
    private double configVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        noticeText = view.findViewById(R.id.notice);
        primaryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, primaryConfigList);
        secondaryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, secondaryConfigList);
        ((Spinner) view.findViewById(R.id.servers)).setAdapter(primaryAdapter);
        ((Spinner) view.findViewById(R.id.networks)).setAdapter(secondaryAdapter);
        // The bundled asset is read on a first run, when no saved config.json exists in app file
        // storage.
        reloadConfig(getActivity().getFileStreamPath("config.json").exists());
        // Runs after reloadConfig so the callback receives the version just loaded. The answer
        // arrives on the main thread after onCreateView has returned.
        ConfigFetcher.fetch(getString(R.string.update_url), new ConfigFetchCallback(this, configVersion, new ConfigWriter(), getActivity()));
        return view;
    }

    /** Adds the names of the saved config's (true) or the bundled config's (false) entries. */
    void reloadConfig(boolean saved) {
        try {
            // Only IOException from reading is caught below. Malformed JSON text, or a missing
            // ConfigVersion, Servers or Networks key, throws an unchecked exception out of this
            // method.
            String text = saved ? FileIO.readFile(getActivity(), "config.json") : FileIO.readAsset(getActivity(), "config.json");
            JsonObject config = JsonParser.parseString(text).getAsJsonObject();
            configVersion = config.get("ConfigVersion").getAsDouble();
            // Each entry's Name is added in array order. With the bundled config the servers come
            // out as Singapore 1, then Japan 1.
            for (JsonElement server : config.getAsJsonArray("Servers")) {
                primaryConfigList.add(server.getAsJsonObject().get("Name").getAsString());
            }
            for (JsonElement network : config.getAsJsonArray("Networks")) {
                secondaryConfigList.add(network.getAsJsonObject().get("Name").getAsString());
            }
            // The spinners show the new entries only after these calls, because an ArrayAdapter is
            // not told when its backing list changes.
            primaryAdapter.notifyDataSetChanged();
            secondaryAdapter.notifyDataSetChanged();
        } catch (IOException e) {
            Log.e("OpenVPNClient", e.toString());
        }
    }

    /** Restarts the app so that both screens load the new config. */
    static void applyNewConfig(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TASK drops the current activity stack and needs NEW_TASK with it. The new
        // MainActivity then rebuilds both fragments and reads the saved config.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Registers a channel under the given id, shown to the user as Notice, at high importance.
     * NotificationChannel needs API 26 or higher.
     */
    void createNotificationChannel(NotificationManager notificationManager, String channelId) {
        notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Notice", NotificationManager.IMPORTANCE_HIGH));
    }
}
