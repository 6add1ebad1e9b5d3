/*
 * Checks the shared ConfigStore under Robolectric. Settings must survive the app starting again,
 * derived values must follow the raw settings, and the OpenVPN profile text must change with the
 * mode flags. Each test starts the app first so the store has its context.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dev.jxsoft.jptunnel.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.SystemLines;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    /**
     * Stored as CertData and expected at the very end of every profile, after the fixed
     * SystemLines directives.
     */
    private static final String CERT = "<ca>\nCERT\n</ca>\n";
    /**
     * The proxy lines expected in the default and direct modes. They name the remote server with
     * the squid proxy's port 8080.
     */
    private static final String PROXY_HEADERS = "http-proxy remote.example.com 8080\nhttp-proxy-retry\nhttp-proxy-timeout 5\n";
    private final ConfigStore store = ConfigStore.shared;

    @Before
    public void start() {
        AppHost.start();
    }

    @Test
    public void keepsSettingsWhenTheAppStartsAgain() {
        store.setRemoteServer("remote.example.com");
        store.setUseSslTls(true);
        AppHost.start();
        assertEquals("remote.example.com", store.getRemoteServer());
        assertTrue(store.isUseSslTls());
    }

    @Test
    public void derivesTimerAndHostsFromSettings() {
        // With nothing set, the countdown is 45 and the end timer is 45 seconds as 45000 ms.
        assertEquals("45", store.getCountdown());
        assertEquals(45000, store.getEndTimerMillis());
        // setEndTimer drives both values: 30 gives countdown 30 and 30000 ms. setCountdown
        // afterwards sets the countdown on its own.
        store.setEndTimer("30");
        assertEquals("30", store.getCountdown());
        assertEquals(30000, store.getEndTimerMillis());
        store.setCountdown("10");
        assertEquals("10", store.getCountdown());
        // Host and port are split at the colon: proxy.example.com:3128 gives host
        // proxy.example.com and port 3128. The SNI host loses its :443 the same way.
        store.setSquidProxy("proxy.example.com:3128");
        assertEquals("proxy.example.com", store.getSquidHost());
        assertEquals(3128, store.getProxyPort());
        store.setSniHost("sni.example.com:443");
        assertEquals("sni.example.com", store.getSniHostName());
    }

    @Test
    public void buildsRemoteAndProxyBlockForEachMode() {
        store.setRemoteServer("remote.example.com");
        store.setHostServer("host.example.com");
        store.setOvpnTcp("443");
        store.setOvpnUdp("53");
        store.setOvpnSsl("8443");
        store.setOvpnAdd("route-nopull");
        store.setSquidProxy("proxy.example.com:8080");
        store.setDirectHost("direct.example.com");
        store.putString2("CertData", CERT);

        // The default profile uses the remote server with the TCP port, proto tcp, the extra line
        // and then the proxy block.
        assertProfile("remote remote.example.com 443 \nproto tcp\nroute-nopull\n" + PROXY_HEADERS, store.buildCurrentConfig());
        store.setUseDirectMethod(true);
        // In direct mode the given server replaces the remote while the TCP port 443 stays. The
        // argument 8080 does not appear in the remote line, and a Host header for the direct host
        // is added.
        String direct = store.buildConfig("server.example.com", 8080);
        assertProfile("remote server.example.com 443 \nproto tcp\nroute-nopull\n" + PROXY_HEADERS, direct);
        assertTrue(direct.contains("http-proxy-option CUSTOM-HEADER Host direct.example.com\n"));
        store.setUseDirectMethod(false);
        store.setUseHttpTcp(true);
        assertProfile("remote server.example.com 443 \nhttp-proxy 127.0.0.1 1697\nproto tcp\n", store.buildConfig("server.example.com", 8080));
        // SSL/TLS switches to the host server and the SSL port 8443. UDP mode then uses port 53
        // with proto udp and no local proxy, and clearing the squid proxy leaves that profile
        // unchanged.
        store.setUseSslTls(true);
        assertProfile("remote host.example.com 8443 \nhttp-proxy 127.0.0.1 1697\nproto tcp\n", store.buildCurrentConfig());
        store.setUseUdpMethod(true);
        assertProfile("remote host.example.com 53 \nproto udp\n", store.buildCurrentConfig());
        store.setSquidProxy("");
        assertProfile("remote host.example.com 53 \nproto udp\n", store.buildCurrentConfig());
    }

    /**
     * Only the start and the end are checked, so lines between them, such as the direct mode's
     * Host header, may appear.
     */
    private static void assertProfile(String start, String profile) {
        assertTrue(profile, profile.startsWith(start));
        assertTrue(profile, profile.endsWith(SystemLines.getConfigLines() + CERT));
    }
}
