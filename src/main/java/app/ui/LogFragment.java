/*
 * Shows VPN log output as a list of HTML-formatted lines. Log data arrives through
 * BaseLogFragment's service binding. When the service is bound, its history is joined and scanned.
 * Each new log item is scanned as well. Lines containing certain keywords each add a fixed set of
 * readable status lines. The line list and its adapter are static and are created in
 * onActivityCreated. addLogLine parses each line as HTML and refreshes the list. The service is
 * unbound in onPause.
 */
package app.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import dev.jxsoft.jptunnel.R;
import dev.jxsoft.jptunnel.core.BaseLogFragment;
import dev.jxsoft.jptunnel.core.JxVPNService;

import app.config.AppInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;

public class LogFragment extends BaseLogFragment {
    private View logView;
    private String logTag = "LOG";

    private ArrayList<JxVPNService.LogItem> vpnLogs;

    /**
     * Twelve-hour clock with an AM/PM marker, e.g. 14:05 formats as "[02:05 PM]".
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("[hh:mm a]");
    /**
     * Shared statically with the adapter, so addLogLine needs onActivityCreated to have run
     * first. Before that, both fields are null.
     */
    public static ArrayList<Spanned> logEntries;
    public static ArrayAdapter<Spanned> logAdapter;
    private ListView logList;
    private Calendar calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        bindLogService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logView = inflater.inflate(R.layout.fragment_log, container, false);
        ImageView clearL = logView.findViewById(R.id.clearlog);
        clearL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the list re-adds the device line, so the cleared log still starts with
                // the device details.
                logEntries.clear();
                addLogLine("Running on " + Build.BRAND + " " + Build.MODEL + " (" + Build.PRODUCT + ") " + Build.MANUFACTURER + ", Android API " + Build.VERSION.SDK);
                addLogLine("Log Cleared");

                logAdapter.notifyDataSetChanged();
            }
        });
        return logView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and adapter are created here instead of in onCreateView because the ListView is
        // looked up on the host activity, which is ready only at this point.
        calendar = Calendar.getInstance();
        logList = getActivity().findViewById(R.id.mlist);
        // Each call replaces the static list and adapter, so lines held by an earlier instance are
        // dropped.
        logEntries = new ArrayList<Spanned>();
        logAdapter = new ArrayAdapter<Spanned>(getActivity(), R.layout.log_text, logEntries);
        logList.setAdapter(logAdapter);

        calendar.setTimeInMillis(System.currentTimeMillis());
        logAdapter.notifyDataSetChanged();

        addLogLine("Running on " + Build.BRAND + " " + Build.MODEL + " (" + Build.PRODUCT + ") " + Build.MANUFACTURER + ", Android API " + Build.VERSION.SDK);
        addLogLine("Version " + AppInfo.getVersion());

        // The service is bound here and also in onCreate. The service history is appended from
        // onServiceBound.
        bindLogService();
    }

    @Override
    public void onPause() {
        // Unbinding on pause means onServiceBound, and with it a history replay, runs again on the
        // next bind.
        stopLogUpdates();
        super.onPause();
    }

    @Override
    public void onNewLogItem(JxVPNService.LogItem item) {
        // The raw message is stored and shown only when vpnLogs has been set; the keyword scan
        // below runs either way.
        if (vpnLogs != null) {
            vpnLogs.add(item);
            addLogLine(item.message);
        }
        // Only messages containing a line break are scanned, so a single-line message adds no
        // status lines even if it has a keyword.
        if (item.message.contains("\n")) {
            String[] logLines = item.message.split("\n");
            for (int lineCount = 0; lineCount < logLines.length; lineCount++) {
                String logC = logLines[lineCount];
                // The checks are not exclusive. "EVENT: RECONNECTING" also contains "CONNECTING",
                // so it adds both "Reconnecting" and "Connecting to server". "EVENT: WAIT_PROXY"
                // matches both wait checks. "EVENT: DISCONNECTED" does not contain "EVENT:
                // CONNECTED", so it adds only "Disconnected".
                if (logC.contains("RESOLVE")) {
                    addLogLine("<b>Using VPN service</b>");
                    addLogLine("<b>[START] service requested</b>");
                    addLogLine("Resolving server host");
                }
                // Matching is case-sensitive, so "Established" would not match.
                if (logC.contains("established")) {
                    addLogLine("<b>Status: <b><font color='#f57f17'>200</font></b> (Connection established)</b>");
                    addLogLine("Buffer Size: Send: 16384 | Receive: 32768");
                }
                if (logC.contains("WAIT_PROXY")) {
                    addLogLine("Waiting for proxy");
                }
                if (logC.contains("EVENT: WAIT")) {
                    addLogLine("Waiting for server reply");
                }
                if (logC.contains("EVENT: RECONNECTING")) {
                    addLogLine("Reconnecting");
                }
                if (logC.contains("CONNECTING")) {
                    addLogLine("Connecting to server");
                }
                if (logC.contains("GET_CONFIG")) {
                    addLogLine("Getting server configuration");
                }
                if (logC.contains("PUSH_REQUEST")) {
                    addLogLine("Pushing request to server");
                }
                if (logC.contains("EVENT: AUTH_FAILED")) {
                    addLogLine("<b><font color='#B22222'>Authentication Failed</font></b>");
                }
                if (logC.contains("ASSIGN_IP")) {
                    addLogLine("Assigning ip address");
                }
                if (logC.contains("EVENT: CONNECTED")) {
                    addLogLine("Password auth available");
                    addLogLine("Authenticate with password");
                    addLogLine("Forward successfull");
                    addLogLine("<b><font color='#80c784'>Connected</font></b>");
                    addLogLine("Starting VPN Service");
                    addLogLine("DNS Forwarding: Google DNS");
                    addLogLine("Google DNS enabled");
                    addLogLine("DNS forwarding enabled");
                    addLogLine("Tunnel core started");
                }
                if (logC.contains("DISCONNECTED")) {
                    addLogLine("<b><font color='#ef534f'>Disconnected</font></b>");
                }
                if (logC.contains("OpenVPN Stop")) {
                    addLogLine("[STOP] service requested");
                }
            }
        }
    }

    private void appendStatusMessages() {
        // Null when no history is available, in which case nothing is appended.
        ArrayDeque<JxVPNService.LogItem> messages = getLogHistory();
        if (messages != null) {
            StringBuilder status = new StringBuilder();
            for (JxVPNService.LogItem msg : messages) {
                // Messages are joined with no separator, so only line breaks inside messages split
                // lines. For example, "A" followed by "B\n" scans as the single line "AB".
                status.append(msg.message);
            }
            // Joined history without any line break adds nothing, even if it has keywords.
            if (status.toString().contains("\n")) {
                String[] logLines = status.toString().split("\n");
                for (int lineCount = 0; lineCount < logLines.length; lineCount++) {
                    String logC = logLines[lineCount];
                    if (logC.contains("RESOLVE")) {
                        addLogLine("<b>Using VPN service</b>");
                        addLogLine("<b>[START] service requested</b>");
                        addLogLine("Resolving server host");
                    }
                    if (logC.contains("established")) {
                        addLogLine("<b>Status: <b><font color='#f57f17'>200</font></b> (Connection established)</b>");
                        addLogLine("Buffer Size: Send: 16384 | Receive: 32768");
                    }
                    if (logC.contains("WAIT_PROXY")) {
                        addLogLine("Waiting for proxy");
                    }
                    if (logC.contains("EVENT: WAIT")) {
                        addLogLine("Waiting for server reply");
                    }
                    if (logC.contains("EVENT: RECONNECTING")) {
                        addLogLine("Reconnecting");
                    }
                    if (logC.contains("CONNECTING")) {
                        addLogLine("Connecting to server");
                    }
                    if (logC.contains("GET_CONFIG")) {
                        addLogLine("Getting server configuration");
                    }
                    if (logC.contains("PUSH_REQUEST")) {
                        addLogLine("Pushing request to server");
                    }
                    if (logC.contains("EVENT: AUTH_FAILED")) {
                        addLogLine("<b><font color='#B22222'>Authentication Failed</font></b>");
                    }
                    if (logC.contains("ASSIGN_IP")) {
                        addLogLine("Assigning ip address");
                    }
                    // Same lines as in onNewLogItem, except that this path writes "Starting
                    // Service" where the live path writes "Starting VPN Service".
                    if (logC.contains("EVENT: CONNECTED")) {
                        addLogLine("Password auth available");
                        addLogLine("Authenticate with password");
                        addLogLine("Forward successfull");
                        addLogLine("<b><font color='#80c784'>Connected</font></b>");
                        addLogLine("Starting Service");
                        addLogLine("DNS Forwarding: Google DNS");
                        addLogLine("Google DNS enabled");
                        addLogLine("DNS forwarding enabled");
                        addLogLine("Tunnel core started");
                    }
                    if (logC.contains("DISCONNECTED")) {
                        addLogLine("<b><font color='#ef534f'>Disconnected</font></b>");
                    }
                    if (logC.contains("OpenVPN Stop")) {
                        addLogLine("[STOP] service requested");
                    }
                }
            }
        }
    }

    //Internal Methods
    private void stopLogUpdates() {
        unbindLogService();
    }

    @Override
    protected void onServiceBound() {
        Log.d(logTag, "LOG: post_bind");
        // Runs on every bind, so the history is scanned again each time the service binds.
        appendStatusMessages();
    }

    public void addLogLine(String message) {
        // Empty strings are skipped so no blank rows appear; a null message would fail here.
        if (message.equals("")) {
            return;
        }
        // Tags such as <b> and <font color> become styled spans, and plain text passes through
        // unchanged.
        logEntries.add(Html.fromHtml(message));
        // The adapter is notified on each added line, so a burst of lines causes one refresh per
        // line.
        logAdapter.notifyDataSetChanged();
    }
}
