package app.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import res.Ids;
import res.Layouts;

/**
 * One shared tip dialog; creating a new one dismisses the previous.
 */
public class TipFragment extends KitFragment {
    public static TipFragment instance;
    public boolean dismissed = false;

    public static void dismissInstance() {
        TipFragment current = instance;
        if (current != null) {
            current.dismissFragment();
            instance = null;
        }
    }

    /**
     * The tip text is sent as a live event and reaches the text view once onInitView observes it.
     */
    public static TipFragment createAndShow(Activity activity, String tip, boolean cancelable) {
        dismissInstance();
        instance = new TipFragment();
        instance.postLiveEvent(tip);
        instance.f2(cancelable);
        instance.dismissed = false;
        instance.showAsDialog(activity);
        return instance;
    }

    @Override
    public void onInitView() {
        // A tip dismissed before its view existed closes itself as soon as the view is set up.
        if (dismissed) {
            dismissFragment();
            return;
        }
        final TextView tip = findViewById(Ids.tipText);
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
    public void O0() {
        super.O0();
        // Same rule at resume: a tip dismissed earlier is closed instead of shown.
        if (dismissed) {
            dismissFragment();
            return;
        }
        if (X1() == null || X1().getWindow() == null) {
            return;
        }
        X1().setCanceledOnTouchOutside(false);
        Window window = X1().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Square window 36% of the screen width, e.g. 1080 px gives 388 px per side.
        lp.width = lp.height = (int) (L().getDisplayMetrics().widthPixels * 0.36);
        lp.dimAmount = 0.2F;
        window.setAttributes(lp);
    }

    @Override
    public void r0(Bundle savedInstanceState) {
        super.r0(savedInstanceState);
        setLayoutId(Layouts.tipFragment);
    }

    @Override
    public void dismissFragment() {
        super.dismissFragment();
        // The flag is set after the base dismiss, so later lifecycle calls close the tip again
        // instead of showing it.
        this.dismissed = true;
    }
}
