/*
 * Drives a separate decoder service through broadcast commands and one private receiver. start
 * registers the receiver for result, failure, service-control, key-down and image actions. resume
 * starts the service and pause broadcasts a disconnect, with the connected flag limiting each to
 * one call per state change. When the service reports it is ready, the receiver answers with a
 * connect command; while connected, hardware key broadcasts trigger scans. Decoded values, with an
 * optional image path or image bytes, go to ScanManager.
 */
package scanner;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * i6310
 * i6310A
 * handheld
 */
public class EastaeonScanner implements ScannerDriver {
    /**
     * resume sets this to true and pause sets it to false; it also gates the key handling in
     * scanReceiver.
     */
    public boolean connected;

    public static final List<String> supportedModels =
            Arrays.asList("IWRIST i9", "F20", "YGF F20", "N2S000", "i6310", "i6310A", "handheld", "I6310B", "DT50", "FT10", "YGF F7", "YGF F20G");

    public static boolean isSupported() {
        return supportedModels.contains(Build.MODEL);
    }

    @Override
    public void release(Context context) {
        try {
            // Throws if start never registered the receiver; the catch keeps release from failing
            // in that case.
            context.unregisterReceiver(scanReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void start(Context context) {
        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction("com.android.receive_scan_action");//扫描结果
        scanFilter.addAction("com.android.receive_scan_fail_action");//扫描失败
        scanFilter.addAction("com.eastaeon.receive_scan_control_action");//启动服务回调
        scanFilter.addAction("com.eastaeon.scankey.KEY_DOWN");//按键监听
        scanFilter.addAction("com.ixvoro.android.receivescanaction");
        scanFilter.addAction("com.ygf.scanner.image");
        // The receiver is registered here rather than in resume, so results and control replies
        // are still received between pause and the next resume, until release.
        context.registerReceiver(scanReceiver, scanFilter);
    }

    @Override
    public void resume(Context context) {
        if (!connected) {
            connected = true;
            Intent mIntent = new Intent();
            mIntent.setComponent(new ComponentName("com.eastaeon.scandecoderservice", "com.eastaeon.scandecoderservice.ScanService"));
            // The service is addressed by explicit component. It later replies on the control
            // action with onDecoderServiceReady, which scanReceiver turns into a connect command.
            context.startService(mIntent);
            try {
                // Waits 300 ms before returning so the service has time to come up; an interrupt
                // is only logged.
                Thread.sleep(300);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void pause(Context context) {
        if (connected) {
            connected = false;
            Intent controlIntent_disconnect = new Intent("com.eastaeon.scan_service_control_action");
            controlIntent_disconnect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            controlIntent_disconnect.putExtra("command", "disconnect");
            controlIntent_disconnect.putExtra("packageName", context.getPackageName());
            // The packageName extra tells the service which client is disconnecting; every control
            // command in this class carries it.
            context.sendBroadcast(controlIntent_disconnect);
            try {
                Thread.sleep(300);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Provider queried by isServiceEnabled.
     */
    public final Uri CONTENT_URI = Uri.parse("content://com.eastaeon.scandecoderservice.ScanServiceContentProvider");

    /**
     * Queries the provider and closes the cursor without reading any rows, then uses getType as
     * the status. Any reply other than "0" counts as enabled: "0" gives false, while null gives
     * true because TextUtils.equals("0", null) is false.
     */
    public boolean isServiceEnabled(Context context) {
        //先查询
        ContentResolver mContentResolver = context.getContentResolver();
        Cursor cursor = mContentResolver.query(CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
        String type = mContentResolver.getType(CONTENT_URI);
        return !TextUtils.equals("0", type);
    }

    public void startScan(Context context) {
        Intent controlIntent_startScan = new Intent("com.eastaeon.scan_service_control_action");
        controlIntent_startScan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controlIntent_startScan.putExtra("command", "startScan");
        controlIntent_startScan.putExtra("packageName", context.getPackageName());
        context.sendBroadcast(controlIntent_startScan);
    }

    /**
     * Milliseconds of the last one-shot scan command actually sent; used only by the debounce in
     * startScanOneTime.
     */
    public long lastScanTime;

    public void startScanOneTime(Context context) {
        // Debounce: with lastScanTime at 10000, a call at 10250 differs by 250 and returns, while
        // a call at 10300 sends. Ignored calls leave lastScanTime unchanged.
        if (System.currentTimeMillis() - lastScanTime < 300) {
            return;
        }
        lastScanTime = System.currentTimeMillis();
        Intent controlIntent_startScan = new Intent("com.eastaeon.scan_service_control_action");
        controlIntent_startScan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controlIntent_startScan.putExtra("command", "startScanOneTimes");
        controlIntent_startScan.putExtra("packageName", context.getPackageName());
        context.sendBroadcast(controlIntent_startScan);
    }

    public void stopScan(Context context) {
        Intent controlIntent_stopScan = new Intent("com.eastaeon.scan_service_control_action");
        controlIntent_stopScan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controlIntent_stopScan.putExtra("command", "stopScan");
        controlIntent_stopScan.putExtra("packageName", context.getPackageName());
        context.sendBroadcast(controlIntent_stopScan);
    }

    /**
     * The branches are checked in order. The first two return once they publish; the rest fall
     * through, but each tests a different action, so at most one of them acts on a given intent.
     */
    public final BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The data extra may be a String or a byte[]; bytes are decoded with the platform
            // default charset. An empty or other-typed value publishes nothing here, and the later
            // branches do not match this action.
            if ("com.ixvoro.android.receivescanaction".equals(action) && intent.hasExtra("data")) {
                Object object = intent.getExtras().get("data");
                String result = null;
                if (object instanceof String) {
                    result = (String) object;
                } else if (object instanceof byte[]) {
                    result = new String((byte[]) object);
                }
                if (!TextUtils.isEmpty(result)) {
                    String imagePath = intent.getStringExtra("extra_save_path");
                    ScanManager.getInstance().publishWithPath(result, imagePath);
                    return;
                }
            }

            // jpegData decides which publish call is made: a String is treated as an image path, a
            // byte[] as raw image bytes, and anything else, including absence, publishes the value
            // alone.
            if ("com.ygf.scanner.image".equals(action)) {
                String result = intent.getStringExtra("barcode");
                if (!TextUtils.isEmpty(result)) {
                    Object object = intent.getExtras().get("jpegData");
                    if (object instanceof String) {
                        ScanManager.getInstance().publishWithPath(result, (String) object);
                    } else if (object instanceof byte[]) {
                        ScanManager.getInstance().publishBytes(result, (byte[]) object);
                    } else {
                        ScanManager.getInstance().publish(result);
                    }
                    return;
                }
            }

            if ("com.android.receive_scan_action".equals(action)) {
                // A missing extra gives null, which publish discards.
                String result = intent.getStringExtra("data");
                ScanManager.getInstance().publish(result);
            }
            if ("com.android.receive_scan_fail_action".equals(action)) {
                int failType = intent.getIntExtra("failType", 0);
                String failDetail = intent.getStringExtra("failDetail");
            }
            if ("com.eastaeon.receive_scan_control_action".equals(action)) {
                String control_return = intent.getStringExtra("command");
                if (TextUtils.equals(control_return, "onDecoderServiceReady")) {
                    //收到启动扫描服务完成回调后，发送连接命令
                    Intent controlIntent_connect = new Intent("com.eastaeon.scan_service_control_action");
                    controlIntent_connect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    controlIntent_connect.putExtra("command", "connect");
                    controlIntent_connect.putExtra("packageName", context.getPackageName());
                    context.sendBroadcast(controlIntent_connect);
                }
            }

            if (connected && "com.eastaeon.scankey.KEY_DOWN".equals(action)) {//当连接扫描服务后，收到KEY_DOWN广播才有回调
                int modelRight = 285;
                int modelLeft = 284;
                int modelMid = 286;
                int keycode = intent.getIntExtra("keycode", 0);
                // Codes 284 and 285 send the debounced one-shot scan; 286 toggles continuous
                // scanning according to isServiceEnabled; any other code is ignored.
                if (keycode != modelRight && keycode != modelLeft) {
                    // 中间按钮
                    if (keycode == modelMid) {
                        // If the provider reports the service disabled, scanning is started;
                        // otherwise it is stopped.
                        if (!isServiceEnabled(context)) {
                            startScan(context);
                        } else {
                            stopScan(context);
                        }
                    }
                } else {
                    startScanOneTime(context);
                }
            }
        }
    };
}
