/*
 * Configures the device scanner by broadcasting a scan-config intent that names a custom output
 * action and result key. It then registers itself for that action and for a scan-info action that
 * also carries an image path. Results from either action go to ScanManager; resume and pause are
 * empty.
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
 * NLS-NFT10
 */
public class NlscanScanner extends BroadcastReceiver implements ScannerDriver {
    public static final List<String> supportedModels = Arrays.asList("NLS-NFT10");

    public static boolean isSupported() {
        return supportedModels.contains(Build.MODEL);
    }

    @Override
    public void release(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start(Context context) {
        try {
            Intent intent = new Intent("ACTION_BAR_SCANCFG");
            intent.putExtra("EXTRA_SCAN_MODE", 3);
            intent.putExtra("BROADCAST_OUTPUT_ACTION", "com.ixvoro.android.receivescanaction");
            // The key "data" set here is the extra that onReceive reads for the custom action, so
            // the two must change together.
            intent.putExtra("BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1", "data");
            context.sendBroadcast(intent);

            IntentFilter intentFilter = new IntentFilter("com.ixvoro.android.receivescanaction");
            intentFilter.addAction("com.nlscan.action.GET_SCAN_INFO");
            // Registration comes after the config broadcast; if that broadcast throws, the catch
            // skips registration and no results are received.
            context.registerReceiver(this, intentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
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
        if ("com.nlscan.action.GET_SCAN_INFO".equals(intent.getAction())) {
            String result = intent.getStringExtra("scanresult");
            String imagePath = intent.getStringExtra("imgpath");
            // The image path is passed through as given; if scanresult is missing, the null value
            // is dropped by publishWithPath.
            ScanManager.getInstance().publishWithPath(result, imagePath);
        } else if ("com.ixvoro.android.receivescanaction".equals(intent.getAction())) {
            String result = intent.getStringExtra("data");
            // Only the text is published for the custom action, with no image path.
            ScanManager.getInstance().publish(result);
        }
    }
}
