/*
 * Shows one small centred tip dialog at a time, held in a static instance that each new tip
 * replaces. The text is posted into the live event stream before the dialog exists and observed in
 * onInitView. A dismissed flag makes a tip that was closed early close again when its view
 * initialises or it starts.
 */
package app.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.gp.android.prirobex.R;

public class TipFragment extends KitFragment {
    /**
     * The tip currently shown; createAndShow replaces it and dismissInstance clears it.
     */
    public static TipFragment instance;
    /**
     * Set by dismissFragment; onInitView and onStart check it so a tip dismissed before it
     * appeared is closed once it does.
     */
    public boolean dismissed = false;

    public static void dismissInstance() {
        TipFragment current = instance;
        if (current != null) {
            current.dismissFragment();
            instance = null;
        }
    }

    public static TipFragment createAndShow(Activity activity, String tip, boolean cancelable) {
        dismissInstance();
        instance = new TipFragment();
        // Posting before the view exists works because LiveData keeps the latest value and hands
        // it to the observer added in onInitView.
        instance.postLiveEvent(tip);
        instance.setCancelable(cancelable);
        instance.dismissed = false;
        instance.showAsDialog(activity);
        return instance;
    }

    @Override
    public void onInitView() {
        if (dismissed) {
            dismissFragment();
            return;
        }
        final TextView tip = findViewById(R.id.tipText);
        if (tip != null) {
            getLiveEvents().observe(this, new Observer<Object>() {
                @Override
                public void onChanged(Object data) {
                    if (data instanceof String) {
                        tip.setText((String) data);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dismissed) {
            dismissFragment();
            return;
        }
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // Outside touches never close the tip, whatever cancelable value was passed.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // A square window 36% of the screen width: on a 1080-pixel-wide screen that is 388.8,
        // truncated to 388 pixels each way.
        lp.width = lp.height = (int) (getResources().getDisplayMetrics().widthPixels * 0.36);
        lp.dimAmount = 0.2F;
        window.setAttributes(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the layout id is in place before onCreateView inflates it.
        setLayoutId(R.layout.tip_fragment);
    }

    @Override
    public void dismissFragment() {
        super.dismissFragment();
        // The flag is set after the dismiss call has run.
        this.dismissed = true;
    }
}
