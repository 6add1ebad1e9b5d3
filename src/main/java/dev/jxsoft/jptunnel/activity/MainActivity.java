package dev.jxsoft.jptunnel.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dev.jxsoft.jptunnel.R;

import app.config.ConfigStore;

import util.ResourceStrings;

/**
 * The start: hands the settings store and the string lookup their context, then shows the home
 * screen and the log screen in one layout.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both get their context before super.onCreate, since fragments restored or inflated from
        // here on may read them.
        ConfigStore.shared.init(getApplicationContext());
        ResourceStrings.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
