/*
 * Lists broadcast actions and extra keys under which scanner apps deliver results.
 * ScanResult.parseScanIntent walks the data and image key lists in order and uses the first key
 * present.
 */
package app.scan;

import java.util.Arrays;
import java.util.List;

/**
 * 扫描意图键值集合
 */
public class ScanIntentKeys {

    /**
     * Each call returns a new fixed-size list backed by a fresh array; add or remove throws.
     */
    public static List<String> getScanActions() {
        String[] scanActions = {
                "com.ixvoro.android.receivescanaction",
                "com.android.receive_scan_action",
                "com.ygf.scanner.image",
                "android.intent.action.SCANRESULT",
                "nlscan.action.SCANNER_RESULT",
                "com.nlscan.action.GET_SCAN_INFO",
        };
        return Arrays.asList(scanActions);
    }

    /**
     * Order matters: an intent carrying both data and barcode is read from data, since earlier
     * keys win.
     */
    public static List<String> getDataKeys() {
        String[] dataKeys = {
                "data",
                "scannerdata",
                "barcode",
                "value",
                "SCAN_BARCODE1",
                "scanresult",
        };
        return Arrays.asList(dataKeys);
    }

    /**
     * A matching extra may hold either a file path string or raw JPEG-style bytes.
     */
    public static List<String> getImageKeys() {
        String[] imageKeys = {
                "extra_save_path",
                "jpegData",
                "imgpath"
        };
        return Arrays.asList(imageKeys);
    }
}
