package app.bluetooth;

/**
 * The mode argument is accepted but not stored; only success, address and message reach observers.
 */
public class ConnectResult {
    public final boolean success;
    public final String address;
    public final String message;
    /** What a connected device sent (a scanned code or a reading); null for connection changes and failures. */
    public final String result;

    public ConnectResult(int mode, boolean success, String address, String message) {
        this.success = success;
        this.address = address;
        this.message = message;
        this.result = success ? message : null;
    }
}
