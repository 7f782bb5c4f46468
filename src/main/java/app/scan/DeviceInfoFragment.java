/*
 * Shows a page listing device details as label/value rows in a recycler view. On view init it
 * binds the layout, attaches the adapter, then requests READ_PHONE_STATE. Whatever the answer, the
 * callback builds the row list inside runAsyncLiveData, and the observed result replaces the
 * adapter's items. Build fields are always listed. Telephony identifiers are added only when the
 * permission check passes, and their getters go through callSafely.
 */
package app.scan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BaseRecyclerAdapter;
import app.scan.binding.ScanFragmentBinding;
import app.scan.binding.TextItemHolder;
import app.widget.KitFragment;

public class DeviceInfoFragment extends KitFragment {

    /**
     * Each row is bound through TextItemHolder, with title as the label and content as the value.
     */
    public final BaseRecyclerAdapter<DeviceInfoItem> adapter = new BaseRecyclerAdapter<DeviceInfoItem>(ItemType.textItem) {
        @Override
        public void onBindItem(BaseViewHolder holder, int position) {
            DeviceInfoItem item = getItem(position);
            TextItemHolder h = holder.getBinding(TextItemHolder::bind);
            h.label.setText(item.title);
            h.value.setText(item.content);
        }
    };

    @Override
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public void onInitView() {
        super.onInitView();
        setTitle("设备信息");

        ScanFragmentBinding binding = ScanFragmentBinding.bind(requireView());
        // The adapter is attached before any data exists, so the page shows an empty list until
        // the async result arrives.
        getDelegate().setupRecyclerView(binding.recyclerView, true);
        binding.recyclerView.setAdapter(adapter);

        requestPermissions(new String[]{
                Manifest.permission.READ_PHONE_STATE,
        }, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean granted) {
                // The granted flag is ignored. The permission is rechecked below so the list
                // reflects the actual state even if the user denied it.
                runAsyncLiveData(() -> {
                    List<DeviceInfoItem> list = new ArrayList<>();

                    list.add(new DeviceInfoItem("设备名称", Build.DEVICE));
                    list.add(new DeviceInfoItem("设备型号", Build.MODEL));
                    list.add(new DeviceInfoItem("设备厂商", Build.MANUFACTURER));
                    int sdkInt = android.os.Build.VERSION.SDK_INT;
                    // Reports the numeric API level, for example 26 on Oreo, not the release name.
                    list.add(new DeviceInfoItem("设备系统版本", "" + sdkInt));

                    // Without the permission only the four Build rows appear; every row below
                    // depends on this check.
                    if (getKitInstance().getDeviceInfo().hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
                        TelephonyManager tm = getKitInstance().getDeviceInfo().getTelephonyManager();
                        list.add(new DeviceInfoItem("设备 ID", getKitInstance().callSafely(tm::getDeviceId)));
                        // getMeid and getImei exist only from API 26. Older devices get an empty
                        // MEID row and no IMEI row at all.
                        if (sdkInt >= Build.VERSION_CODES.O) {
                            list.add(new DeviceInfoItem("设备 MEID", getKitInstance().callSafely(() -> tm.getMeid())));
                            list.add(new DeviceInfoItem("设备 IMEI", getKitInstance().callSafely(() -> tm.getImei())));
                        } else {
                            list.add(new DeviceInfoItem("设备 MEID", ""));
                        }
                        list.add(new DeviceInfoItem("AndroidID", getKitInstance().getDeviceInfo().getAndroidId()));
                        list.add(new DeviceInfoItem("SubscriberId", getKitInstance().callSafely(() -> tm.getSubscriberId())));
                        list.add(new DeviceInfoItem("SimSerialNumber", getKitInstance().callSafely(() -> tm.getSimSerialNumber())));
                        list.add(new DeviceInfoItem("手机号码", getKitInstance().callSafely(() -> tm.getLine1Number())));

                        // Build.getSerial also needs API 26; below that the serial comes from the
                        // kit's device info instead.
                        if (sdkInt >= Build.VERSION_CODES.O) {
                            list.add(new DeviceInfoItem("BuildSerial", getKitInstance().callSafely(() -> android.os.Build.getSerial())));
                        } else {
                            list.add(new DeviceInfoItem("BuildSerial", getKitInstance().getDeviceInfo().getSerial()));
                        }
                    }


                    return list;
                }).observe(asFragment(), adapter::setItems);
            }
        });
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        // The layout must be set in onCreate, before onInitView binds ScanFragmentBinding to the
        // created view.
        setLayoutId(ItemType.page);
    }

    /**
     * Immutable row model; content may be null when a getter yields nothing.
     */
    public static class DeviceInfoItem {
        public final String title;
        public final String content;

        public DeviceInfoItem(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }
}
