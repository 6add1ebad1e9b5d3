package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import codec.CertCodec;
import codec.TextCodec;
import util.SystemLines;

/**
 * Holds the connection settings in the default SharedPreferences. init must run before any getter
 * or setter, because preferences stays null until then and every accessor reads through it.
 */
public class ConfigStore {
    private static ConfigStore instance;
    /**
     * Set while the class loads, so shared is never null once the class is used, but it still
     * needs init(Context) before any read or write.
     */
    public static ConfigStore shared = getInstance();
    private Context context;
    private SharedPreferences preferences;

    /**
     * Not synchronized; it only runs from the static initializer of shared, and the class loader
     * runs that once.
     */
    private static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * A second call replaces both the kept Context and the preferences handle.
     */
    public void init(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    /**
     * apply() updates the in-memory values at once, so a read right after sees the new value, but
     * the disk write happens later.
     */
    public void putString2(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
        this.preferences.edit().putBoolean(key, value).apply();
    }

    public int getPort() {
        return 1697;
    }

    public int getBufferSize() {
        return 32768;
    }

    public int getSmallBufferSize() {
        return 16384;
    }

    public String getRemoteServer() {
        return getString("REMOTE_SERVER", "");
    }

    public void setRemoteServer(String server) {
        putString2("REMOTE_SERVER", server);
    }

    public String getHostServer() {
        return getString("HOST_SERVER", "");
    }

    public void setHostServer(String server) {
        putString2("HOST_SERVER", server);
    }

    public String getSquid() {
        return getString("SQUID", "");
    }

    public void setSquid(String squid) {
        putString2("SQUID", squid);
    }

    public String getEncPayload() {
        return getString("ENCPAYLOAD", "");
    }

    public void setEncPayload(String encpayload) {
        putString2("ENCPAYLOAD", encpayload);
    }

    public String getGenPayload() {
        return getString("GEN_PAYLOAD", "");
    }

    public void setGenPayload(String genPayload) {
        putString2("GEN_PAYLOAD", genPayload);
    }

    public String getAdmin() {
        return getString("ADMIN", "");
    }

    public void setAdmin(String admin) {
        putString2("ADMIN", admin);
    }

    public String getLastNotice() {
        return getString("X_M", "");
    }

    public void setLastNotice(String notice) {
        putString2("X_M", notice);
    }

    public String getDevMsg() {
        return getString("DEVMSG", "");
    }

    public void setDevMsg(String devmsg) {
        putString2("DEVMSG", devmsg);
    }

    public String getPayload() {
        return getString("PAYLOAD", "");
    }

    public void setPayload(String payload) {
        putString2("PAYLOAD", payload);
    }

    public String getSniHost() {
        return getString("SNI_HOST", "");
    }

    public void setSniHost(String snihost) {
        putString2("SNI_HOST", snihost);
    }

    public String getDirectHost() {
        // Only this getter passes the stored value through TextCodec.decode, so setDirectHost must
        // be given text in the form that decode expects.
        return TextCodec.decode(getString("DIRECT_HOST", ""));
    }

    public void setDirectHost(String directhost) {
        putString2("DIRECT_HOST", directhost);
    }

    public void setDefHost(String defHost) {
        putString2("DEF_HOST", defHost);
    }

    public String getOvpnAdd() {
        return getString("OVPN_ADD", "");
    }

    public void setOvpnAdd(String add) {
        putString2("OVPN_ADD", add);
    }

    public String getOvpnCustom() {
        return getString("OVPN_CUSTOM", "");
    }

    public void setOvpnCustom(String custom) {
        putString2("OVPN_CUSTOM", custom);
    }

    public String getOvpnSsl() {
        return getString("OVPN_SSL", "");
    }

    public void setOvpnSsl(String ssl) {
        putString2("OVPN_SSL", ssl);
    }

    public String getOvpnUdp() {
        return getString("OVPN_UDP", "");
    }

    public void setOvpnUdp(String udp) {
        putString2("OVPN_UDP", udp);
    }

    public String getOvpnTcp() {
        return getString("OVPN_TCP", "");
    }

    public void setOvpnTcp(String tcp) {
        putString2("OVPN_TCP", tcp);
    }

    public String getEndTimer() {
        return getString("E_TIMER", "45");
    }

    public void setEndTimer(String endTimer) {
        putString2("E_TIMER", endTimer);
    }

    public String getCountdown() {
        // Falls back to the end timer, so with neither key stored this returns "45".
        return getString("E_COUNTDOWN", getEndTimer());
    }

    public void setCountdown(String countdown) {
        putString2("E_COUNTDOWN", countdown);
    }

    /**
     * Adds three zeros to the stored seconds text, so "45" becomes 45000. Empty or non-numeric
     * text throws NumberFormatException. Any value above 2147483 also throws, because the result
     * no longer fits an int.
     */
    public int getEndTimerMillis() {
        return Integer.parseInt(getEndTimer() + "000");
    }

    public String getSniHostName() {
        // Keeps the part before the first colon, so "host:443" gives "host". Without a colon the
        // whole value comes back, and an empty value gives "".
        return getSniHost().split(":")[0];
    }

    public String getSquidHost() {
        return getSquidProxy().split(":")[0];
    }

    public String getSquidProxy() {
        return getString("SQUID_PROXY", "");
    }

    public void setSquidProxy(String proxy) {
        putString2("SQUID_PROXY", proxy);
    }

    public int getProxyPort() {
        // Expects "host:port". Without a port this returns 0, and a non-numeric port throws
        // NumberFormatException. Only the second field is read, so "h:1:2" gives 1.
        String[] proxy = getSquidProxy().split(":");
        return proxy.length > 1 ? Integer.parseInt(proxy[1]) : 0;
    }

    public String getMainServer() {
        return getString("MAIN_SERVER", "");
    }

    public void setMainServer(String mainServer) {
        putString2("MAIN_SERVER", mainServer);
    }

    public String getMainServerName() {
        return getString("MAIN_SERVER_NAME", "");
    }

    public void setMainServerName(String mainname) {
        putString2("MAIN_SERVER_NAME", mainname);
    }

    public void setInformation(String info) {
        putString2("INFORMATION", info);
    }

    public boolean isReconnectMode() {
        return getBoolean("reconnect_mode", false);
    }

    public void setReconnectMode(boolean isReconnect) {
        putBoolean2("reconnect_mode", isReconnect);
    }

    public boolean isUseSslTls() {
        return getBoolean("use_ssl_tls", false);
    }

    public void setUseSslTls(boolean useSslTls) {
        putBoolean2("use_ssl_tls", useSslTls);
    }

    public boolean isUseUdpMethod() {
        return getBoolean("use_udp_method", false);
    }

    public void setUseUdpMethod(boolean isUseUdpMethod) {
        putBoolean2("use_udp_method", isUseUdpMethod);
    }

    public boolean isUseHttpTcp() {
        return getBoolean("use_http_tcp", false);
    }

    public void setUseHttpTcp(boolean isUseHttpTcp) {
        putBoolean2("use_http_tcp", isUseHttpTcp);
    }

    public boolean isUseDirectMethod() {
        return getBoolean("use_direct_method", false);
    }

    public void setUseDirectMethod(boolean isUseDirectMethod) {
        putBoolean2("use_direct_method", isUseDirectMethod);
    }

    public boolean isStopVpnEnabled() {
        return getBoolean("JX_STOPVPN", false);
    }

    public void setStopVpnEnabled(boolean enableStopVpnInst) {
        putBoolean2("JX_STOPVPN", enableStopVpnInst);
    }

    public boolean isStatsEnabled() {
        return getBoolean("JX_STATS", false);
    }

    public void setStatsEnabled(boolean enabled) {
        putBoolean2("JX_STATS", enabled);
    }

    public boolean isAutoEnabled() {
        return getBoolean("JX_AUTO", false);
    }

    public void setAutoEnabled(boolean enabled) {
        putBoolean2("JX_AUTO", enabled);
    }

    public boolean isVirusEnabled() {
        return getBoolean("JX_VIRUS", false);
    }

    public void setVirusEnabled(boolean enabled) {
        putBoolean2("JX_VIRUS", enabled);
    }

    public boolean isInterEnabled() {
        return getBoolean("JX_INTER", true);
    }

    public void setInterEnabled(boolean enabled) {
        putBoolean2("JX_INTER", enabled);
    }

    public boolean isCustomEnabled() {
        return getBoolean("JX_CUSTOM", false);
    }

    public void setCustomEnabled(boolean enabled) {
        putBoolean2("JX_CUSTOM", enabled);
    }

    public boolean isNativeEnabled() {
        return getBoolean("JX_NATIVE", true);
    }

    public void setNativeEnabled(boolean enabled) {
        putBoolean2("JX_NATIVE", enabled);
    }

    public boolean isGuardEnabled() {
        return getBoolean("JX_GUARD", false);
    }

    public void setGuardEnabled(boolean enabled) {
        putBoolean2("JX_GUARD", enabled);
    }

    public boolean isStcEnabled() {
        return getBoolean("JX_STC", false);
    }

    public void setStcEnabled(boolean enabled) {
        putBoolean2("JX_STC", enabled);
    }

    public boolean isRootEnabled() {
        return getBoolean("JXROOT", false);
    }

    public void setRootEnabled(boolean enabled) {
        putBoolean2("JXROOT", enabled);
    }

    public boolean isNewEnabled() {
        return getBoolean("JXNEW", false);
    }

    public void setNewEnabled(boolean enabled) {
        putBoolean2("JXNEW", enabled);
    }

    public boolean isNotifEnabled() {
        return getBoolean("JXNOTIF", false);
    }

    public void setNotifEnabled(boolean enabled) {
        putBoolean2("JXNOTIF", enabled);
    }

    public boolean isWssEnabled() {
        return getBoolean("JX_WSS", false);
    }

    public void setWssEnabled(boolean enabled) {
        putBoolean2("JX_WSS", enabled);
    }

    public void setRewEnabled(boolean enabled) {
        putBoolean2("JX_REW", enabled);
    }

    public boolean isFEnabled() {
        return getBoolean("JX_F", false);
    }

    public void setFEnabled(boolean enabled) {
        putBoolean2("JX_F", enabled);
    }

    public void setConnState(boolean enabled) {
        putBoolean2("JX_CON_STATE", enabled);
    }

    public boolean isChangeEnabled() {
        return getBoolean("JX_CHANGE", false);
    }

    public void setChangeEnabled(boolean enabled) {
        putBoolean2("JX_CHANGE", enabled);
    }

    /**
     * The output is always in this order: the remote line, the proto and proxy lines, the shared
     * lines from SystemLines, then the decoded certificate data.
     */
    public final String buildConfig(String remoteServerIp, int port) {
        return buildFullConfig(buildServerLine(remoteServerIp), port);
    }

    /**
     * The first matching flag wins: UDP, then SSL/TLS, then HTTP-TCP or direct, then the default.
     * Only the HTTP-TCP and direct modes use serverHost; the others take the host from stored
     * settings.
     */
    private final String buildServerLine(String serverHost) {
        String ovpnHost;
        if (isUseUdpMethod()) {
            ovpnHost = getHostServer() + " " + getOvpnUdp();
        } else if (isUseSslTls()) {
            ovpnHost = getHostServer() + " " + getOvpnSsl();
        } else if (isUseHttpTcp() || isUseDirectMethod()) {
            ovpnHost = serverHost + " " + getOvpnTcp();
        } else {
            ovpnHost = getRemoteServer() + " " + getOvpnTcp();
        }
        return ovpnHost;
    }

    public final String buildFullConfig(String remotes, int port) {
        StringBuffer fullConfigBuffer = new StringBuffer();
        // remotes is "host suffix" as built by buildServerLine, so the first token is the host. An
        // empty string gives "".
        String mainRemote = remotes.split(" ")[0];
        fullConfigBuffer.append("remote " + remotes + " \n");
        fullConfigBuffer.append(buildProxyConfig(mainRemote, port));
        fullConfigBuffer.append(SystemLines.getConfigLines());
        fullConfigBuffer.append(buildCertData());
        return fullConfigBuffer.toString();
    }

    /**
     * Reads the encoded certificate through the shared instance and appends it after
     * CertCodec.decode.
     */
    public final StringBuffer buildCertData() {
        StringBuffer fullConfigBuffer = new StringBuffer();
        String encodedCertData = shared.getString("CertData", "");
        fullConfigBuffer.append(CertCodec.decode(encodedCertData));
        return fullConfigBuffer;
    }

    /**
     * Checks UDP first, then direct, SSL/TLS and HTTP-TCP. The direct mode and the default write
     * the same upstream proxy lines.
     */
    private final StringBuffer buildProxyConfig(String serverHost, int port) {
        StringBuffer fullConfigBuffer = new StringBuffer();
        if (isUseUdpMethod()) {
            fullConfigBuffer.append("proto udp\n");
        } else if (isUseDirectMethod()) {
            fullConfigBuffer.append("proto tcp\n");
            fullConfigBuffer.append(getOvpnAdd() + "\n");
            // The proxy host comes from REMOTE_SERVER and the port from SQUID_PROXY. If
            // SQUID_PROXY has no port, this line gets port 0.
            fullConfigBuffer.append("http-proxy " + getRemoteServer() + " " + getProxyPort() + "\n");
            fullConfigBuffer.append("http-proxy-retry\n");
            fullConfigBuffer.append("http-proxy-timeout 5\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER " + TextCodec.decodeLiteral("\u76bc\u76bc\u76bc\u76bc") + "\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER " + TextCodec.decodeLiteral("\u76bc\u76bc") + getDirectHost() + TextCodec.decodeLiteral("\u76bc\u76bc") + "\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER Host " + getDirectHost() + "\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER X-Online-Host " + getDirectHost() + "\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER X-Forward-Host " + getDirectHost() + "\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER Connection Keep-Alive\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER Proxy-Connection Keep-Alive\n");
        } else if (isUseSslTls()) {
            fullConfigBuffer.append("http-proxy 127.0.0.1 " + getPort() + "\n");
            fullConfigBuffer.append("proto tcp\n");
        } else if (isUseHttpTcp()) {
            // Gives the same output as the SSL/TLS branch.
            fullConfigBuffer.append("http-proxy 127.0.0.1 " + getPort() + "\n");
            fullConfigBuffer.append("proto tcp\n");
        } else {
            fullConfigBuffer.append("proto tcp\n");
            fullConfigBuffer.append(getOvpnAdd() + "\n");
            fullConfigBuffer.append("http-proxy " + getRemoteServer() + " " + getProxyPort() + "\n");
            fullConfigBuffer.append("http-proxy-retry\n");
            fullConfigBuffer.append("http-proxy-timeout 5\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER " + TextCodec.decodeLiteral("\u76bc\u76bc\u76bc\u76bc") + "\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER " + TextCodec.decodeLiteral("\u76bc\u76bc") + getDirectHost() + TextCodec.decodeLiteral("\u76bc\u76bc") + "\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER Host " + getDirectHost() + "\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER X-Online-Host " + getDirectHost() + "\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER X-Forward-Host " + getDirectHost() + "\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER Connection Keep-Alive\n");
            fullConfigBuffer.append("http-proxy-option CUSTOM-HEADER Proxy-Connection Keep-Alive\n");
        }
        return fullConfigBuffer;
    }

    /**
     * Pairs the REMOTE_SERVER host with the SQUID_PROXY port. Both can be empty or 0 before
     * anything has been saved.
     */
    public final String buildCurrentConfig() {
        String remoteHost = getRemoteServer();
        int port = getProxyPort();
        return buildConfig(remoteHost, port);
    }
}
