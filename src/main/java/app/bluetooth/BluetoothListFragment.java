/*
 * Screen listing the controller's Bluetooth devices in three groups: the saved scanner, the saved
 * scale and all others. onInitView observes the device list and both connection results, then
 * starts the first scan through the bottom view's click handler. On each device update,
 * onDevicesChanged splits the list by the saved addresses, and refreshList rebuilds the adapter
 * items with String headers between the groups. Tapping a row connects or disconnects through the
 * controller; connection results clear the pending selectedDevice and redraw the rows.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.lifecycle.Observer;

import com.gp.android.prirobex.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.binding.ListLoadingBinding;
import app.binding.StatusTextBinding;
import app.adapter.BaseRecyclerAdapter;
import app.widget.KitFragment;

public class BluetoothListFragment extends KitFragment {
    public ListLoadingBinding binding;
    /**
     * Devices that match no saved address; onDevicesChanged removes the saved ones.
     */
    public final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Each of these holds at most the one device that matches the saved scale or scanner address.
     */
    public final ArrayList<BluetoothDevice> scaleDevices = new ArrayList<>();
    public final ArrayList<BluetoothDevice> scanerDevices = new ArrayList<>();
    /**
     * Items mix String headers and BluetoothDevice rows, hence the Object type.
     */
    public final BaseRecyclerAdapter<Object> adapter = new BaseRecyclerAdapter<Object>(R.layout.base_bluetooth_list_item) {

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            StatusTextBinding binding = holder.bind(StatusTextBinding::bind);

            Object item = getItem(position);
            // Headers reset the padding, background, status and click listener, because the holder
            // may be reused from a device row.
            if (item instanceof String) {
                binding.layout.setBackgroundResource(R.color.colorBackground);
                getKitInstance().getResourceKit().setPadding(binding.layout, (int) dpToPx(8));
                binding.tvText.setText(item.toString());
                binding.tvStatus.setText(null);
                binding.layout.setOnClickListener(null);
                return;
            }

            binding.layout.setBackgroundResource(R.color.white);
            getKitInstance().getResourceKit().setPadding(binding.layout, (int) dpToPx(16));

            // Status is chosen in this order: connected scale, connected scanner, connecting
            // selectedDevice, saved but not connected (red), otherwise blank.
            BluetoothDevice device = (BluetoothDevice) item;
            String name = device.getName();
            if (TextUtils.isEmpty(name)) name = "未知设备";
            binding.tvText.setText(name + "\n" + device.getAddress());
            if (BluetoothController.getInstance().isScalesConnectedTo(device)) {
                binding.tvStatus.setText("已连接");
                binding.tvStatus.setTextColor(getColor(R.color.colorPrimary));
            } else if (BluetoothController.getInstance().isScanerConnectedTo(device)) {
                binding.tvStatus.setText("已连接");
                binding.tvStatus.setTextColor(getColor(R.color.colorPrimary));
            } else if (selectedDevice != null &&
                    TextUtils.equals(selectedDevice.getAddress(), device.getAddress())) {
                binding.tvStatus.setText("正在连接...");
                binding.tvStatus.setTextColor(getColor(R.color.colorPrimary));
            } else if (scanerDevices.contains(device) || scaleDevices.contains(device)) {
                binding.tvStatus.setText("未连接");
                binding.tvStatus.setTextColor(Color.RED);
            } else {
                binding.tvStatus.setText(null);
            }

            // Tapping a connected scale offers to disconnect, tapping a connected scanner opens
            // the mode screen, and any other device offers a scanner or a scale connection.
            setOnClickListener(binding.layout, v -> {
                if (BluetoothController.getInstance().isScalesConnectedTo(device)) {
                    createAlertBuilder().setMessage("是否断开连接？")
                            .setPositiveButton("确定", (dialog, which) -> {
                                logMessage();
                                BluetoothController.getInstance().disconnectScales();
                            })
                            .setNegativeButton("取消", null).show();
                    return;
                }

                if (BluetoothController.getInstance().isScanerConnectedTo(device)) {
                    BluetoothController.getScanRequestFragment()
                            .addCallbackByUuid(this::onModeSelected)
                            .showInContext(getContext());
                    return;
                }

                // The positive button connects as a scanner and marks the row as connecting at
                // once. The neutral button connects as a scale without setting selectedDevice, so
                // that row shows no connecting state.
                createAlertBuilder().setTitle("选择蓝牙设备类型").setMessage("来扫-蓝牙扫描器")
                        .setPositiveButton("连接", (dialog, which) -> {
                            selectedDevice = device;
                            BluetoothController.getInstance().connectScaner(device);
                            binding.tvStatus.setText("正在连接...");
                            binding.tvStatus.setTextColor(getColor(R.color.colorPrimary));
                            // Rebuilds every row so the status order above is reapplied with the
                            // new selectedDevice.
                            refreshList();
                        }).setNeutralButton("连接电子秤", (dialog, which) -> BluetoothController.getInstance().connectScales(device))
                        .setNegativeButton("取消", null).show();
            });
        }

        // Callback from the scanner mode screen: it forwards the uuid through postResultByUuid,
        // then dismisses this list.
        private void onModeSelected(Object uuid) {
            postResultByUuid(uuid);
            dismissFragment();
        }
    };

    /**
     * Set when a scanner connection is requested from the dialog; cleared by the next connection
     * result.
     */
    public BluetoothDevice selectedDevice;

    @Override
    public void onInitView() {
        super.onInitView();
        setTitle("蓝牙设备");
        setHasOptionsMenu(true);
        binding = ListLoadingBinding.bind(requireView());
        getDelegate().setupRecyclerView(binding.recyclerView, true);
        binding.recyclerView.setAdapter(adapter);

        setOnClickListener(binding.bottomView, v -> {
            // While the progress bar is visible, a click does nothing, so a running scan isn't
            // restarted.
            if (binding.bottomView == v && binding.progressBar.getVisibility() != View.VISIBLE) {
                BluetoothController.getInstance().startScan();
                binding.progressBar.setVisibility(View.VISIBLE);
            }

        });
        BluetoothController.getInstance().getDevices().observe(asFragment(), this::onDevicesChanged);
        // Runs the handler above to start the first scan and show the progress bar.
        binding.bottomView.performClick();

        // A single observer serves both LiveData, so scale and scanner results update the screen
        // the same way.
        Observer<ConnectResult> observer = result -> onConnectionChanged(result);
        BluetoothController.getInstance().getScalesResult().observe(this, observer);
        BluetoothController.getInstance().getScanerResult().observe(this, observer);
    }

    /**
     * Rebuilds the groups from a fresh list. For example, with saved scanner S, saved scale C and
     * devices [A, S, B, C], the result is devices [A, B], scanerDevices [S] and scaleDevices [C].
     */
    private void onDevicesChanged(List<BluetoothDevice> list) {
        devices.clear();
        scanerDevices.clear();
        scaleDevices.clear();
        devices.addAll(list);
        adapter.getItems().clear();

        SavedSelection selection = BluetoothController.getInstance().getSelection();
        // Matching devices are removed through the iterator during the loop. Clearing before each
        // add keeps at most one entry per group.
        Iterator<BluetoothDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            BluetoothDevice device = iterator.next();
            if (getKitInstance().areEqual(selection.scalesAddress, device.getAddress())) {
                if (!scaleDevices.contains(device)) {
                    scaleDevices.clear();
                    scaleDevices.add(device);
                }
                iterator.remove();
            } else if (getKitInstance().areEqual(selection.scanerAddress, device.getAddress())) {
                if (!scanerDevices.contains(device)) {
                    scanerDevices.clear();
                    scanerDevices.add(device);
                }
                iterator.remove();
            }
        }
        refreshList();

        // The spinner is hidden only after the started, found and finished actions have all
        // arrived.
        if (BluetoothController.getInstance().isScannedLimitReached()) {
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the addresses that the controller's connection methods recorded.
        BluetoothController.getInstance().getSelection().save();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects the saved scale each time the screen resumes.
        BluetoothController.getInstance().autoConnectScales();
    }


    /**
     * Each insert goes to index 0, so later inserts land above earlier ones. With S, C, A and B as
     * above, the items are scanner header, S, scale header, C, others header, A, B. The others
     * header appears only when a saved group exists.
     */
    public final void refreshList() {
        adapter.getItems().clear();
        adapter.getItems().addAll(devices);
        if (!scaleDevices.isEmpty() || !scanerDevices.isEmpty()) {
            adapter.getItems().add(0, "其他设备");
        }
        if (!scaleDevices.isEmpty()) {
            adapter.getItems().addAll(0, scaleDevices);
            adapter.getItems().add(0, "我的蓝牙电子秤");
        }
        if (!scanerDevices.isEmpty()) {
            adapter.getItems().addAll(0, scanerDevices);
            adapter.getItems().add(0, "我的扫描枪");
        }
        adapter.notifyChanged();
    }

    private void onConnectionChanged(ConnectResult result) {
        // Null values come from resetScanerResult.
        if (result == null) return;

        logMessage(result.success, result.address, result.message);

        selectedDevice = null;
        // Only results with an empty address, such as a block refusal, show their message as
        // status text; the rows are redrawn for every result.
        if (getKitInstance().isEmpty(result.address)) setStatusText(result.message);

        adapter.notifyChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.base_bluetooth_list);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 1, matched in onOptionsItemSelected.
        menu.add(0, 1, 0, "清除记录").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // clear() also saves, so the stored addresses are erased at once.
            BluetoothController.getInstance().getSelection().clear();
            scanerDevices.clear();
            scaleDevices.clear();
            setStatusText("已清除连接记录");
            // Rescans to rebuild the groups. If the progress bar is still visible, the handler
            // skips the scan and the rows keep their old grouping until the next device update.
            binding.bottomView.performClick();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels discovery and unregisters the receiver that startScan registered.
        BluetoothController.getInstance().stopScan();
    }
}
