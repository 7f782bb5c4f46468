/*
 * Holds one scan result and fills it from a scanner broadcast Intent. parseScanIntent takes the
 * value from the first data key in ScanIntentKeys that the intent carries, and an image path or
 * bytes from the first image key. It also reads an optional datatype, then records which keys
 * matched in extraJson. An optional extra named extra holding JSON supplies time, image path, size
 * and location points. That JSON is nested into extraJson, or kept as raw text if it fails to
 * parse.
 */
package app.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 扫描结果包装
 */
public class ScanResult {

    public int code;
    /** 标签 */
    public String label;
    /** 值 */
    public String value;
    /** 动作 */
    public String action;
    /** 图片 */
    public Bitmap imageBitmap;
    /** 图片数据 */
    public byte[] imageData;
    /** 图片保存路径 */
    public String imageSavePath;
    /** 数据类型 */
    public String dataType;

    /** 扫描时间 */
    public long scanTime;
    /** 图片路径 */
    public String imagePath;
    /** 图片宽度 */
    public long imageWidth;
    /** 图片高度 */
    public long imageHeight;
    /** 定位点 */
    public String dataLocationPoints;
    /** 额外信息 */
    public JSONObject extraJson;

    /**
     * 创建
     */
    public ScanResult(int code, String label, String value) {
        this.code = code;
        this.label = label;
        this.value = value;
    }

    /**
     * 解析扫描意图
     */
    public void parseScanIntent(Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        String dataKeyUsed = null;
        for (String key : ScanIntentKeys.getDataKeys()) {
            if (intent.hasExtra(key)) {
                // extras is non-null because hasExtra returned true. A value that is neither
                // String nor byte[] sets value to null but still ends the search.
                value = extractString(extras.get(key));
                dataKeyUsed = key;
                break;
            }
        }
        String imageKeyUsed = null;
        for (String key : ScanIntentKeys.getImageKeys()) {
            if (intent.hasExtra(key)) {
                Object imageRaw = extras.get(key);
                // Any other type leaves both image fields unset, yet the key is still recorded as
                // used.
                if (imageRaw instanceof String) {
                    imageSavePath = (String) imageRaw;
                } else if (imageRaw instanceof byte[]) {
                    imageData = (byte[]) imageRaw;
                }
                imageKeyUsed = key;
                break;
            }
        }

        if (intent.hasExtra("datatype")) {
            dataType = extractString(extras.get("datatype"));
        }

        this.action = action;
        // JSONObject.put with a null value removes the mapping, so unmatched keys or a missing
        // action are simply absent.
        try {
            extraJson = new JSONObject();
            extraJson.put("scan_action", action);
            extraJson.put("scan_key", dataKeyUsed);
            extraJson.put("scan_image", imageKeyUsed);
            extraJson.put("data_type", dataType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String extraString = null;
        if (intent.hasExtra("extra")) {
            extraString = extractString(extras.get("extra"));
        }
        if (extraString != null) {
            try {
                JSONObject jsonObject = new JSONObject(extraString);
                // optLong and optString fall back to 0 or an empty string, so missing fields
                // overwrite earlier values with those defaults.
                scanTime = jsonObject.optLong("scan_time");
                imagePath = jsonObject.optString("image_path");
                imageWidth = jsonObject.optLong("image_width");
                imageHeight = jsonObject.optLong("image_height");
                dataLocationPoints = jsonObject.optString("data_location_points");
                extraJson.put("extra", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Invalid JSON makes the constructor throw before any field is set, so only
                    // the raw text is kept under extra.
                    extraJson.put("extra", extraString);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public String extractString(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof byte[]) {
            // Bytes decode with the platform default charset, UTF-8 on Android.
            return new String((byte[]) obj);
        } else {
            return null;
        }
    }

}
