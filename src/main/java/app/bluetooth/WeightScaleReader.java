package app.bluetooth;

/**
 * A Bluetooth scale: it sends its weight readings as text lines over the serial port, so it is
 * read like any line device; each reading arrives as a successful status carrying the line.
 */
public abstract class WeightScaleReader extends BluetoothLineClient {
}
