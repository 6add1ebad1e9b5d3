/*
 * Runs the delayed save that ConfigFetchCallback posts for a newer config. It empties the
 * fragment's two config lists, overwrites config.json through ConfigWriter and reloads the
 * fragment. It then marks the config pending while the VPN service reports a connection, or
 * applies it at once.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import dev.jxsoft.jptunnel.core.JxVPNService;

import app.config.ConfigStore;

import com.google.gson.JsonObject;

import java.io.IOException;

class ConfigSaveTask implements Runnable {

    final ConfigFetchCallback fetchCallback;
    final JsonObject config;

    ConfigSaveTask(ConfigFetchCallback fetchCallback, JsonObject config) {
        this.fetchCallback = fetchCallback;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            fetchCallback.homeFragment.primaryConfigList.clear();
            fetchCallback.homeFragment.secondaryConfigList.clear();
            // MODE_PRIVATE truncates any existing config.json, so the file holds only this config
            // afterwards.
            fetchCallback.configWriter.write(fetchCallback.context.openFileOutput("config.json", Context.MODE_PRIVATE), config);
            fetchCallback.homeFragment.reloadConfig(true);
            // While a tunnel is up, the new config is only marked pending. Otherwise it
            // is applied at once.
            if (JxVPNService.isConnected) {
                ConfigStore.shared.setNewEnabled(true);
            } else {
                ConfigStore.shared.setNewEnabled(false);
                HomeFragment.applyNewConfig(fetchCallback.homeFragment.getActivity());
            }
        } catch (IOException e) {
            Log.e("OpenVPNClient", e.toString());
        }
    }
}
