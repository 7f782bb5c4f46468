/*
 * Sets up the scanner on matching device models by broadcasting a settings intent that asks the
 * scan service to send each result as a broadcast on a fixed action, then registers this object as
 * the receiver for that action. Each received value goes to ScanManager. start must run before any
 * result can arrive, release undoes the registration, and resume and pause do nothing.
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
 * PDT-90P
 * PDT-90F
 */
public class CruiseScanner extends BroadcastReceiver implements ScannerDriver {
    /**
     * Each entry is compared exactly, case included, with Build.MODEL.
     */
    public static final List<String> supportedModels = Arrays.asList(
            "CRUISE", "CRUISE 8T", "CRUISE Ge",
            "PDT-90P", "PDT-90F", "PDT-6LP", "PDT-APAD", "PDT-900",
            "AUTOIDPAD",
            "thimfone",
            "BLQ",
            "C50",
            "SD55",
            "N5S",
            "GP20",
            "AUTOID Q7");

    public static boolean isSupported() {
        return supportedModels.contains(Build.MODEL);
    }

    @Override
    public void release(Context context) {
        try {
            // Unregistering a receiver that was never registered throws, and the catch absorbs it,
            // so release after a failed start is harmless.
            context.unregisterReceiver(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void start(Context context) {
        try {
            Intent intent = new Intent("com.android.scanner.service_settings");
            intent.putExtra("action_barcode_broadcast", "com.ixvoro.android.receivescanaction");
            intent.putExtra("barcode_send_mode", "BROADCAST");
            intent.putExtra("endchar", "NONE");//不添加换行符
            context.sendBroadcast(intent);
            // The filter action must equal the output action set above, or no result reaches
            // onReceive.
            context.registerReceiver(this, new IntentFilter("com.ixvoro.android.receivescanaction"));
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

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.ixvoro.android.receivescanaction".equals(intent.getAction())) {
            String resultKey = "data";
            // Keys are tried in the order data, scannerdata, barcode; an intent that has none of
            // them is dropped.
            if (!intent.hasExtra(resultKey)) {
                resultKey = "scannerdata";
                if (!intent.hasExtra(resultKey)) {
                    resultKey = "barcode";
                    if (!intent.hasExtra(resultKey)) {
                        return;
                    }
                }
            }
            String result = intent.getStringExtra(resultKey);
            ScanManager.getInstance().publish(result);
        }
    }
}
