/*
 * Passive driver: it sends no configuration and only registers a private receiver for one result
 * action in start, unregistering it in release. resume and pause do nothing. Values found under
 * data, or failing that scannerdata, are published to ScanManager.
 */
package scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * geenk_x9s
 */
public class ReceiverScanner implements ScannerDriver {
    /**
     * A mutable list filled by the static block below; isSupported compares its entries exactly
     * with Build.MODEL.
     */
    public static final List<String> supportedModels = new ArrayList<>();

    static {
        supportedModels.add("GEENK_X9S");
        supportedModels.add("i6310HB");
    }

    public static boolean isSupported() {
        return supportedModels.contains(Build.MODEL);
    }

    @Override
    public void release(Context context) {
        try {
            context.unregisterReceiver(scanReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void start(Context context) {
        try {
            IntentFilter scanFilter2 = new IntentFilter();
            scanFilter2.addAction("com.ixvoro.android.receivescanaction");
            // Because the catch covers only registration, a failure leaves the driver silently
            // inactive, and the later unregister in release is absorbed the same way.
            context.registerReceiver(scanReceiver, scanFilter2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void resume(Context context) {

    }

    @Override
    public void pause(Context context) {

    }

    public final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixvoro.android.receivescanaction".equals(intent.getAction())) {
                String resultKey = "data";
                // data is checked first, then scannerdata; an intent with neither is ignored.
                if (!intent.hasExtra(resultKey)) {
                    resultKey = "scannerdata";
                    if (!intent.hasExtra(resultKey)) {
                        return;
                    }
                }
                String result = intent.getStringExtra(resultKey);
                ScanManager.getInstance().publish(result);
            }
        }
    };
}
