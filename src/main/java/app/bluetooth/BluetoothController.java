/*
 * Singleton that discovers Bluetooth devices, holds at most one scale link and one scanner link,
 * and publishes results through LiveData. startScan registers the broadcast receiver, seeds
 * deviceMap with bonded devices and starts discovery. The receiver then adds found devices, and
 * every change posts a fresh copy of the list to devicesData. The connect methods drop any
 * existing link of that kind, then open the new one on the kit's background executor; they record
 * the device in the shared SavedSelection and report status through scalesResult or scanerResult.
 * stopScan undoes startScan's receiver registration.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.kit.KitBase;

public class BluetoothController {
    public static final BluetoothController instance = new BluetoothController();

    /**
     * True while the receiver is registered. It stops startScan from registering twice and
     * stopScan from unregistering a receiver that is not registered.
     */
    public boolean scanning = false;
    /**
     * Loaded lazily by getSelection and replaced by saveSelection.
     */
    public SavedSelection selection;
    public BluetoothAdapter adapter;
    public BlockChecker blockChecker;
    public WeightScaleReader scalesConnection;
    public BluetoothLineClient scanerConnection;
    // holds the received discovery actions
    public HashSet<String> scannedAddresses = new HashSet<>();
    public MutableLiveData<List<BluetoothDevice>> devicesData = new MutableLiveData<>();
    public MutableLiveData<ConnectResult> scalesResult = new MutableLiveData<>();
    public MutableLiveData<ConnectResult> scanerResult = new MutableLiveData<>();
    /**
     * Keyed by address, so a device that is both bonded and discovered appears once. The insertion
     * order puts bonded devices first, then found ones in arrival order.
     */
    public LinkedHashMap<String, BluetoothDevice> deviceMap = new LinkedHashMap<>();

    public static BluetoothController getInstance() {
        return instance;
    }

    public void openPage(Context context) {
        new BluetoothListFragment().showInContext(context);
    }

    public static ScaleScannerFragment getScanRequestFragment() {
        return new ScaleScannerFragment();
    }

    public interface BlockChecker {
        BlockState check(String address, int code);
    }

    public void setBlockChecker(BlockChecker checker) {
        this.blockChecker = checker;
    }

    public final KitBase getCore() {
        return KitBase.getSharedKit();
    }

    public final Context getContext() {
        return getCore().getAppContext();
    }

    public final void logError(Throwable th, Object... parameters) {
        getCore().getLogger().logError(th, parameters);
    }

    public final void runInBackground(Runnable action) {
        getCore().getThreadKit().execute(action);
    }

    /**
     * Any exception is caught and logged. For example, a null default adapter on hardware without
     * Bluetooth fails at adapter.isEnabled().
     */
    public void startScan() {
        try {
            // Both are reset so the list and the isScannedLimitReached count start fresh for each
            // scan.
            scannedAddresses.clear();
            deviceMap.clear();
            if (adapter == null) {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (!scanning) {
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                getContext().registerReceiver(receiver, filter);
                scanning = true;
            }

            if (!adapter.isEnabled()) {
                int attempt = 0;
                // Calls enable() at most twice and sleeps 2 s after each call, blocking the
                // calling thread. The loop ends early once the adapter is enabled or in
                // STATE_TURNING_ON; if the first call moves it to turning on, the loop stops with
                // attempt at 1.
                do {
                    try {
                        adapter.enable();
                        attempt++;
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!adapter.isEnabled() && (adapter.getState() != BluetoothAdapter.STATE_TURNING_ON) && attempt < 2);
            }

            // A running discovery is cancelled first so that a new cycle begins, with its own
            // started and finished broadcasts.
            if (isDiscovering()) {
                cancelDiscovery();
            }
            adapter.startDiscovery();

            // Bonded devices are listed at once, without waiting for discovery. Entries without an
            // address are skipped, and a duplicate address keeps the first device.
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice device : devices) {
                    if (device == null || device.getAddress() == null)
                        continue;
                    String address = device.getAddress();
                    if (deviceMap.containsKey(address))
                        continue;
                    deviceMap.put(address, device);
                }
                // A new ArrayList gives observers a snapshot that later map changes don't alter.
                // postValue may be called from any thread.
                devicesData.postValue(new ArrayList<>(deviceMap.values()));
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Does nothing before an adapter exists. An unregister error is caught and logged.
     */
    public void stopScan() {
        try {
            if (adapter != null) {
                cancelDiscovery();
                if (scanning) {
                    getContext().unregisterReceiver(receiver);
                    scanning = false;
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Registered by startScan. It records the started, finished and found actions so
     * isScannedLimitReached can count them.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) ||
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scannedAddresses.add(action);
                // Reposting on finish makes observers re-check isScannedLimitReached, even when
                // nothing new was found.
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    devicesData.postValue(new ArrayList<>(deviceMap.values()));
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                scannedAddresses.add(action);

                // A device with no address, or whose address is already in deviceMap, is ignored,
                // so each address triggers at most one post per scan.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null || device.getAddress() == null) return;
                String address = device.getAddress();
                if (deviceMap.containsKey(address)) return;
                deviceMap.put(address, device);
                devicesData.postValue(new ArrayList<>(deviceMap.values()));
            }
        }
    };

    /**
     * Dropping the reference makes isScalesConnectedTo return false afterwards.
     */
    public void disconnectScales() {
        if (scalesConnection != null) {
            scalesConnection.disconnect();
            scalesConnection = null;
        }
    }

    public void disconnectScaner() {
        if (scanerConnection != null) {
            scanerConnection.disconnect();
            scanerConnection = null;
        }
    }

    /**
     * The null check happens at call time; the write runs later on the kit's background executor.
     */
    public void sendScanerData(byte[] command) {
        if (scanerConnection != null) {
            runInBackground(() -> {
                writeScanerData(command);
            });
        }
    }

    private void writeScanerData(byte[] command) {
        scanerConnection.sendCommand(command);
    }

    public final void cancelDiscovery() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * Reconnects the saved scale unless it is already connected. getRemoteDevice returns null for
     * an invalid address or a missing adapter, and connectScales then returns without acting.
     */
    public void autoConnectScales() {
        SavedSelection selection = getSelection();
        if (getCore().isNotEmpty(selection.scalesAddress)) {
            BluetoothDevice device = getRemoteDevice(selection.scalesAddress);
            if (!isScalesConnectedTo(device)) {
                connectScales(device);
            }
        }
    }

    /**
     * The old scale link is closed synchronously before the new one opens in the background, so
     * only one scale connection is ever referenced.
     */
    public void connectScales(BluetoothDevice device) {
        if (device == null) return;

        if (scalesConnection != null) {
            scalesConnection.disconnect();
            scalesConnection = null;
        }
        runInBackground(() -> openScalesConnection(device));
    }

    /**
     * Returns a new ScaleDetailFragment with pendingMode preset.
     */
    public ScaleDetailFragment createRequest(int mode) {
        ScaleDetailFragment fragment = new ScaleDetailFragment();

        fragment.pendingMode = mode;
        return fragment;
    }

    public void autoConnectScaner() {
        SavedSelection selection = getSelection();
        if (getCore().isNotEmpty(selection.scanerAddress)) {
            BluetoothDevice device = getRemoteDevice(selection.scanerAddress);
            if (!isScanerConnectedTo(device)) {
                connectScaner(device);
            }
        }
    }

    /**
     * Applies the same single-link rule as connectScales, for the scanner.
     */
    public void connectScaner(BluetoothDevice device) {
        if (device == null) return;

        if (scanerConnection != null) {
            scanerConnection.disconnect();
            scanerConnection = null;
        }
        runInBackground(() -> openScanerConnection(device));
    }

    private void openScanerConnection(BluetoothDevice device) {
        // Runs on the background executor. A refusal returns here, before any connection object is
        // created or the selection changes.
        if (checkBlock(device)) return;

        scanerConnection = new BluetoothLineClient() {
            @Override
            public void onStatus(boolean success, String address, String message) {
                // Statuses are posted only while scanerResult has an active observer; reports made
                // while no screen is observing are dropped.
                if (scanerResult.hasActiveObservers()) {
                    scanerResult.postValue(new ConnectResult(0, success, address, message));
                }
            }
        };

        // Only the in-memory selection changes here. It reaches the cache when save() or
        // saveSelection runs, for example in the list fragment's onPause.
        getSelection().scanerName = device.getName();
        getSelection().scanerAddress = device.getAddress();
        scanerConnection.connectAndRead(device);
    }

    private void openScalesConnection(BluetoothDevice device) {
        // Follows openScanerConnection's flow but reports on scalesResult.
        scalesConnection = new WeightScaleReader() {
            @Override
            public void onStatus(boolean success, String address, String message) {
                if (scalesResult.hasActiveObservers()) {
                    scalesResult.postValue(new ConnectResult(1, success, address, message));
                }
            }
        };

        getSelection().scalesName = device.getName();
        getSelection().scalesAddress = device.getAddress();
        scalesConnection.connectAndRead(device);
    }

    public void saveSelection(SavedSelection selection) {
        // Sets the field and writes the data cache under the same fixed key that getSelection
        // reads.
        getCore().getDataCache().put("38c60d68-6812-29ff-a883-fb16f173addb", this.selection = selection);
    }

    /**
     * Reads the cache once and falls back to an empty SavedSelection, so the result is never null.
     */
    public SavedSelection getSelection() {
        if (selection == null) {
            selection = getCore().getDataCache().get("38c60d68-6812-29ff-a883-fb16f173addb", SavedSelection.class);
        }
        if (selection == null) selection = new SavedSelection();
        return selection;
    }


    /**
     * Returns null until startScan has set the adapter, for an address that fails
     * checkBluetoothAddress, or when the lookup throws.
     */
    public final BluetoothDevice getRemoteDevice(String address) {
        try {
            if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                return adapter.getRemoteDevice(address);
            }
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public LiveData<List<BluetoothDevice>> getDevices() {
        return devicesData;
    }

    public LiveData<ConnectResult> getScalesResult() {
        return scalesResult;
    }

    public LiveData<ConnectResult> getScanerResult() {
        return scanerResult;
    }

    public void resetScanerResult() {
        // setValue must run on the main thread. The null clears the last result, and the list
        // fragment's observer skips it.
        scanerResult.setValue(null);
    }

    /**
     * Returns true and posts a failed result on scalesResult when the checker reports the device
     * invalid. The message is the checker's own, or a fixed fallback text when that is empty. With
     * no checker or a null state, the connection may go ahead.
     */
    public final boolean checkBlock(BluetoothDevice device) {
        if (blockChecker != null) {
            BlockState state = blockChecker.check(device.getAddress(), 24);
            if (state != null && !state.isValid) {
                String message = TextUtils.isEmpty(state.blockReasonMessage) ? "当前设备不支持连接" : state.blockReasonMessage;
                scalesResult.postValue(new ConnectResult(0, false, null, message));
                return true;
            }
        }

        return false;
    }

    public boolean isScalesConnectedTo(BluetoothDevice device) {
        // A null device, a missing or closed link, or an address that differs under the kit's
        // areEqual all give false.
        return scalesConnection != null && scalesConnection.isConnected() && device != null
                && getCore().areEqual(scalesConnection.getAddress(), device.getAddress());
    }

    public boolean isScanerConnectedTo(BluetoothDevice device) {
        return scanerConnection != null && scanerConnection.isConnected() && device != null
                && getCore().areEqual(scanerConnection.getAddress(), device.getAddress());
    }

    public boolean isScanerConnected() {
        return scanerConnection != null && scanerConnection.isConnected();
    }

    public final boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering();
    }

    // true once the started, found and finished actions have all been received
    public boolean isScannedLimitReached() {
        // Counts distinct action strings. If discovery finishes without any ACTION_FOUND, the set
        // holds two entries and this stays false.
        return scannedAddresses.size() == 3;
    }
}
