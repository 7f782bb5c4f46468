/*
 * Carries one immutable key and value; FileUtils.setCallback adds the "x:" prefix to each key when
 * it fills callback variables.
 */
package obtenor.upload;

/**
 * One extra variable of the OSS upload callback, sent to the server as x:key=value.
 */
public class UploadCallbackKeyValue {
    public final String key;
    public final String value;

    public UploadCallbackKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
