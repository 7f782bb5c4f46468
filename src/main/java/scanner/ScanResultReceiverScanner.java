/*
 * Registers a private receiver in start for two result actions and unregisters it in release;
 * resume and pause do nothing. Each action has its own extra key, value for one and data then
 * scannerdata for the other, and the string found is passed to ScanManager.publish.
 */
package scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * GP27
 */
public class ScanResultReceiverScanner implements ScannerDriver {
    /**
     * Compared exactly with Build.MODEL.
     */
    public static final List<String> supportedModels = Arrays.asList("GP27");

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
            IntentFilter scanFilter = new IntentFilter();
            scanFilter.addAction("android.intent.action.SCANRESULT");
            scanFilter.addAction("com.ixvoro.android.receivescanaction");
            context.registerReceiver(scanReceiver, scanFilter);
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
            // Every path that leaves this unset returns early, so once the chain ends it always
            // names an extra present in the intent.
            String resultKey;
            if ("android.intent.action.SCANRESULT".equals(intent.getAction())) {
                resultKey = "value";
                if (!intent.hasExtra(resultKey)) {
                    return;
                }
            } else if ("com.ixvoro.android.receivescanaction".equals(intent.getAction())) {
                resultKey = "data";
                if (!intent.hasExtra(resultKey)) {
                    resultKey = "scannerdata";
                    if (!intent.hasExtra(resultKey)) {
                        return;
                    }
                }
            } else {
                // Any action other than the two registered here is ignored.
                return;
            }

            // If the extra is present but not a String, getStringExtra returns null, and publish
            // drops it.
            String result = intent.getStringExtra(resultKey);
            ScanManager.getInstance().publish(result);
        }
    };
}
