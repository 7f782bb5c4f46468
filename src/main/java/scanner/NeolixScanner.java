/*
 * Listens for a single scanner-service broadcast and passes its scannerdata extra to ScanManager.
 * start registers the receiver and then broadcasts a scan-button-down intent. release unregisters,
 * and resume and pause do nothing.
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
 * Neolix 1-C-G
 */
public class NeolixScanner implements ScannerDriver {
    /**
     * Compared exactly with Build.MODEL.
     */
    public static final List<String> supportedModels = Arrays.asList("Neolix 1-C-G");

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
        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction("com.android.server.scannerservice.broadcast");
        // The receiver is registered before the button-down broadcast is sent, so any result that
        // broadcast produces already has a listener.
        context.registerReceiver(scanReceiver, scanFilter);

        // 发送扫描按键按下广播
        context.sendBroadcast(new Intent("android.intent.action.SCANNER_BUTTON_DOWN"));
    }

    @Override
    public void resume(Context context) {

    }

    @Override
    public void pause(Context context) {

    }

    public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.server.scannerservice.broadcast".equals(intent.getAction())) {
                // A missing extra gives null, which publish drops as empty.
                String result = intent.getStringExtra("scannerdata");
                ScanManager.getInstance().publish(result);
            }
        }
    };
}
