/*
 * A callback interface with one method.
 */
package obtenor.network;

/**
 * Told the new network type ("WIFI", "MOBILE" or "NONE") whenever connectivity changes.
 */
public interface NetworkListener {
    void onNetworkChanged(String networkType);
}
