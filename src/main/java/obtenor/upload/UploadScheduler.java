/*
 * Decides whether uploads may run from current connectivity and the configured network type. It
 * pushes that decision to UploadManager each time the network changes.
 */
package obtenor.upload;

import android.content.Context;

import obtenor.config.UploadConfig;
import obtenor.network.NetworkListener;
import obtenor.network.NetworkUtils;

public class UploadScheduler {
    public UploadManager manager;
    public UploadConfig config;
    public boolean initialized = false;

    public UploadScheduler(UploadManager manager, UploadConfig config) {
        this.manager = manager;
        this.config = config;
    }

    /**
     * Registers the network listener once per scheduler; the double check under synchronized(this)
     * prevents a second registration.
     */
    public void init(Context context) {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    initialized = true;
                    NetworkUtils.registerListener(context, networkListener);
                }
            }
        }
    }

    public boolean shouldUploadNow() {
        if (!isNetworkAvailable()) {
            return false;
        }
        // ONLY_WIFI needs a Wi-Fi connection; any other type accepts any available network.
        if (config.getNetworkType() == UploadConfig.NetworkType.ONLY_WIFI && !isWifiConnected()) {
            return false;
        }
        return true;
    }

    public NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(String networkType) {
            refresh();
        }
    };

    public final boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    public final boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected();
    }

    /**
     * Called on each network change, so uploading follows connectivity without needing a new
     * enqueue.
     */
    public final void refresh() {
        // 更新上传状态
        if (shouldUploadNow()) {
            manager.startUpload();
        } else {
            manager.stopUpload();
        }
    }
}
