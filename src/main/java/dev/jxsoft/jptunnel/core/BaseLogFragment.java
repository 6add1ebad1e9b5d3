/*
 * Manages one service binding for a fragment. bindLogService asks the host activity to bind. When
 * the connection arrives, the fragment registers as a client of JxVPNService and onServiceBound
 * runs, where subclasses can read getLogHistory. The bound flag stops a second bind and a second
 * unbind. unbindLogService removes the client before unbinding, so the service stops calling
 * onNewLogItem for this fragment.
 */
package dev.jxsoft.jptunnel.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import java.util.ArrayDeque;

/**
 * A screen that binds JxVPNService through its host activity, one binding at a time, and gets
 * the service's log.
 */
public abstract class BaseLogFragment extends Fragment {
    private JxVPNService service;
    /**
     * Holds bindService's result, so a refused bind leaves it false and a later bindLogService
     * call tries again.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((JxVPNService.LocalBinder) binder).getService();
            service.addClient(BaseLogFragment.this);
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection is lost, not on unbind. bound stays true, so
            // unbindLogService still releases the connection.
            service = null;
        }
    };

    protected void bindLogService() {
        if (!bound) {
            bound = getActivity().bindService(new Intent(getActivity(), JxVPNService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    protected void unbindLogService() {
        if (bound) {
            if (service != null) {
                service.removeClient(this);
                service = null;
            }
            getActivity().unbindService(connection);
            bound = false;
        }
    }

    /** The service's history, or null while it is not bound. */
    protected ArrayDeque<JxVPNService.LogItem> getLogHistory() {
        return service == null ? null : service.getLogHistory();
    }

    public abstract void onNewLogItem(JxVPNService.LogItem item);

    protected abstract void onServiceBound();
}
