package dev.jxsoft.jptunnel.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The VPN service as the screens see it: it keeps the tunnel's log and hands each new item to the
 * bound log screens. The tunnel itself is run by the native OpenVPN core, which is not part of
 * this project.
 */
public class JxVPNService extends Service {
    /** True while a tunnel is up; the tunnel core sets it. */
    public static boolean isConnected;

    /**
     * Both collections are touched only on the main thread, so they need no locking.
     */
    private final ArrayDeque<LogItem> logHistory = new ArrayDeque<LogItem>();
    private final ArrayList<BaseLogFragment> clients = new ArrayList<BaseLogFragment>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();

    public static class LogItem {
        public final String message;

        public LogItem(String message) {
            this.message = message;
        }
    }

    public class LocalBinder extends Binder {
        public JxVPNService getService() {
            return JxVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Records a message from the tunnel core, which calls it from its own thread; the history and
     * the clients are served on the main thread.
     */
    public void log(String message) {
        // Built on the caller's thread; only the updates to history and clients are posted.
        LogItem item = new LogItem(message);
        mainHandler.post(() -> {
            // Added to history before clients hear of it, so a screen that binds later replays
            // this same item.
            logHistory.add(item);
            // A client must not add or remove clients from onNewLogItem, or this loop throws
            // ConcurrentModificationException.
            for (BaseLogFragment client : clients) {
                client.onNewLogItem(item);
            }
        });
    }

    /**
     * The live deque, not a copy; read it only on the main thread.
     */
    ArrayDeque<LogItem> getLogHistory() {
        return logHistory;
    }

    void addClient(BaseLogFragment client) {
        clients.add(client);
    }

    void removeClient(BaseLogFragment client) {
        clients.remove(client);
    }
}
