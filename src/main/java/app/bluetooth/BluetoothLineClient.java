/*
 * Runs one serial link to a device that sends text lines. connectAndRead opens an RFCOMM socket
 * for SERIAL_PORT and reports the connection through onStatus with no message. It then reads UTF-8
 * lines on the calling thread and reports each trimmed, non-blank line until the stream ends or
 * the link is closed. The socket, flag and address are volatile because sendCommand, disconnect,
 * isConnected and getAddress are called from other threads while that thread blocks. close is the
 * one teardown path for both sides.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A serial-port (SPP) link to a Bluetooth device that sends text lines, such as a scanner. A
 * connection change is reported with no message; each line read is reported as a successful
 * status carrying the line; a failure carries its reason.
 */
public abstract class BluetoothLineClient {
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private volatile BluetoothSocket socket;
    private volatile boolean connected;
    private volatile String address;

    public abstract void onStatus(boolean success, String address, String message);

    /** Connects and then reads lines until the link drops; blocks the calling thread. */
    @SuppressLint("MissingPermission")
    public void connectAndRead(BluetoothDevice device) {
        address = device.getAddress();
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            connected = true;
            onStatus(true, address, null);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // The flag is checked before each read, but a read that is already blocked only
            // returns when close shuts the socket and readLine throws.
            while (connected && (line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    onStatus(true, address, line);
                }
            }
        } catch (IOException e) {
            // If the socket could not be created it is still null, so nothing is reported. After a
            // disconnect() both tests fail, so the exception that the disconnect causes stays
            // silent.
            if (connected || socket != null) {
                onStatus(false, address, "连接失败：" + e.getMessage());
            }
        } finally {
            // Taken before close clears the flag, so a drop is reported only when the link was
            // still live at this point.
            boolean wasConnected = connected;
            close();
            if (wasConnected) {
                onStatus(false, address, null);
            }
        }
    }

    public void sendCommand(byte[] command) {
        BluetoothSocket s = socket;
        if (s == null || !connected) {
            return;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(command);
            out.flush();
        } catch (IOException e) {
            onStatus(false, address, "发送失败：" + e.getMessage());
        }
    }

    public void disconnect() {
        close();
    }

    public boolean isConnected() {
        return connected;
    }

    public String getAddress() {
        return address;
    }

    private void close() {
        connected = false;
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
