/*
 * Wraps a connectivity broadcast receiver around one callback. start registers for connectivity
 * changes and reports the current state right away, each broadcast reports it again, and stop
 * unregisters. The state is always recomputed from the active network, never read from the
 * broadcast intent.
 */
package in.veldelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports the connectivity state when started and on each change until stopped.
 */
public class NetworkManager extends BroadcastReceiver {

    public interface NetworkHandler {
        void onNetworkUpdate(boolean isOnline);
    }

    private final Context context;
    private final NetworkHandler handler;

    public NetworkManager(Context context, NetworkHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The state is reported once immediately, so the handler learns it without waiting for a
        // change.
        handler.onNetworkUpdate(isOnline());
    }

    public void stop() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // Catching it lets stop be called twice or before start.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered: nothing to stop
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both parameters are ignored; isOnline uses the context given at construction.
        handler.onNetworkUpdate(isOnline());
    }

    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
