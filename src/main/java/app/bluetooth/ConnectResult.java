package app.bluetooth;

/**
 * The mode argument is accepted but not stored; only success, address and message reach observers.
 */
public class ConnectResult {
    public final boolean success;
    public final String address;
    public final String message;

    public ConnectResult(int mode, boolean success, String address, String message) {
        this.success = success;
        this.address = address;
        this.message = message;
    }
}
