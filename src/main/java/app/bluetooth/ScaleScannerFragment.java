/*
 * Builds its view in code: a vertical, centred column shows the saved scanner's scanerName and
 * scanerAddress. Its button calls disconnectScaner on the BluetoothController, posts the address
 * back by uuid and closes the page.
 */
package app.bluetooth;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.os.Bundle;
import app.widget.KitFragment;

/**
 * The page of the connected Bluetooth scanner: shows which scanner it is and lets the user drop
 * the connection; the choice goes back to the caller by uuid.
 */
public class ScaleScannerFragment extends KitFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SavedSelection selection = BluetoothController.getInstance().getSelection();
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels, truncated: at density 2.75 this is 44, and at 1.5 it is 24.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView info = new TextView(inflater.getContext());
        info.setText(selection.scanerName + "\n" + selection.scanerAddress);
        root.addView(info);
        Button disconnect = new Button(inflater.getContext());
        disconnect.setText("断开连接");
        disconnect.setOnClickListener(v -> {
            // Read before disconnectScaner runs, so the posted address is the one this page
            // showed, whatever that call does to the selection.
            String address = selection.scanerAddress;
            BluetoothController.getInstance().disconnectScaner();
            postResultByUuid(address);
            dismissFragment();
        });
        root.addView(disconnect);
        return root;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        setTitle("蓝牙扫描枪");
    }
}
