/*
 * Keeps one static application context for querying the active network and notifies each
 * registered listener on connectivity broadcasts. Queries made before any registration find no
 * context and report no network. The broadcast receiver computes the type when the broadcast
 * arrives, so the listener always gets the current state.
 */
package obtenor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity state of the context registered first; listeners hear every change.
 */
public final class NetworkUtils {
    /**
     * Static and shared across the class; every call to registerListener overwrites it.
     */
    private static Context appContext;

    private NetworkUtils() {
    }

    public static void registerListener(Context context, final NetworkListener listener) {
        // Storing the application context rather than the caller's context avoids holding on to an
        // activity.
        appContext = context.getApplicationContext();
        // Every call registers a new receiver, and this class never unregisters any of them.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onNetworkChanged(networkType());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // Mobile and any other non-Wi-Fi type fail this check, so networkType reports them as
        // "MOBILE".
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String networkType() {
        if (!isNetworkAvailable()) {
            return "NONE";
        }
        // Order matters: "NONE" is decided first, so "MOBILE" always means connected but not on
        // Wi-Fi.
        return isWifiConnected() ? "WIFI" : "MOBILE";
    }

    private static NetworkInfo activeNetwork() {
        // Without a registered context this returns null, which both checks treat as no
        // connection.
        if (appContext == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
