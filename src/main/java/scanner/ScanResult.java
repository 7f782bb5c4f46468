/*
 * Holds one scan: the trimmed barcode text plus either a local image path or raw image bytes.
 * create sets the path, while createFromBytes leaves the path null and sets the bytes.
 */
package scanner;

/**
 * 扫描结果
 */
public class ScanResult {
    /**
     * 条形码内容
     */
    public String value;
    /**
     * 条码图片本地图片路径
     */
    public String imagePath;
    /**
     * 图片二进制数据
     */
    public byte[] bytes;

    public ScanResult(String value, String imagePath) {
        this.value = value;
        this.imagePath = imagePath;
    }

    public static ScanResult create(String value, String imagePath) {
        return new ScanResult(value, imagePath);
    }

    public static ScanResult createFromBytes(String value, byte[] bytes) {
        ScanResult scanResult = new ScanResult(value, null);
        scanResult.bytes = bytes;
        return scanResult;
    }
}
