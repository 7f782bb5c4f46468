/*
 * Gson-mapped names and addresses of the chosen scale and scanner, cached and persisted through
 * BluetoothController.
 */
package app.bluetooth;

import com.google.gson.annotations.SerializedName;

public class SavedSelection {
    @SerializedName("bluetoothScalesName")
    public String scalesName;
    @SerializedName("bluetoothScalesAddress")
    public String scalesAddress;
    @SerializedName("bluetoothScanerName")
    public String scanerName;
    @SerializedName("bluetoothScanerAddress")
    public String scanerAddress;

    public void save() {
        BluetoothController.getInstance().saveSelection(this);
    }

    /**
     * Empties all four fields and saves at once, replacing the stored selection.
     */
    public void clear() {
        scalesName = null;
        scalesAddress = null;
        scanerName = null;
        scanerAddress = null;
        save();
    }
}
