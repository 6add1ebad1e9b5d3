/*
 * Starts the app and checks that one layout shows both the home and the log fragments. With no
 * saved config, the servers spinner must list the bundled config's two servers, Singapore 1 first.
 */
package dev.jxsoft.jptunnel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;

import dev.jxsoft.jptunnel.AppHost;
import dev.jxsoft.jptunnel.R;

import app.ui.HomeFragment;
import app.ui.LogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsHomeWithBundledConfigAndLogScreens() {
        MainActivity activity = AppHost.start();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.home) instanceof HomeFragment);
        // isVisible is true only for a fragment that is added, not hidden and attached to a
        // window, so both screens must be shown at once.
        assertTrue(fragments.findFragmentById(R.id.home).isVisible());
        assertTrue(fragments.findFragmentById(R.id.log) instanceof LogFragment);
        assertTrue(fragments.findFragmentById(R.id.log).isVisible());
        Spinner servers = activity.findViewById(R.id.servers);
        assertEquals(2, servers.getAdapter().getCount());
        assertEquals("Singapore 1", servers.getAdapter().getItem(0));
    }
}
