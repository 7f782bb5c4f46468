/*
 * Binds the views of the time filter layout. bind finds seven required children under the root and
 * returns them with it, or throws naming the first one absent. It has every view of
 * CompactTimeChooserBinding plus sevenDay, which it looks up between threeDay and calendarView.
 */
package app.binding;

import android.view.View;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gp.android.prirobex.R;

/**
 * Holds the views of time_filter: the range texts, the quick ranges, the calendar and OK.
 */
public final class TimeChooserDialogBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final TextView startTime;

    public final TextView endTime;

    public final TextView today;

    public final TextView threeDay;

    public final TextView sevenDay;

    public final CalendarView calendarView;

    public final TextView okButton;

    /**
     * Assigns the eight views in field order without checks.
     */
    public TimeChooserDialogBinding(LinearLayout rootView, TextView startTime, TextView endTime, TextView today, TextView threeDay, TextView sevenDay, CalendarView calendarView, TextView okButton) {
        this.rootView = rootView;
        this.startTime = startTime;
        this.endTime = endTime;
        this.today = today;
        this.threeDay = threeDay;
        this.sevenDay = sevenDay;
        this.calendarView = calendarView;
        this.okButton = okButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each child by ID in a fixed order and stops at the first one missing. */
    public static TimeChooserDialogBinding bind(View rootView) {
        // Holds the latest looked-up ID; after a break it is the one reported.
        int id;
        missingId:
        {
            id = R.id.startTime;
            TextView startTime = ViewBindings.findChildViewById(rootView, id);
            if (startTime == null) {
                break missingId;
            }

            id = R.id.endTime;
            TextView endTime = ViewBindings.findChildViewById(rootView, id);
            if (endTime == null) {
                break missingId;
            }

            id = R.id.today;
            TextView today = ViewBindings.findChildViewById(rootView, id);
            if (today == null) {
                break missingId;
            }

            id = R.id.threeDay;
            TextView threeDay = ViewBindings.findChildViewById(rootView, id);
            if (threeDay == null) {
                break missingId;
            }

            // Required here but not in CompactTimeChooserBinding, so a layout that has only the
            // compact set of views fails at this lookup, naming sevenDay.
            id = R.id.sevenDay;
            TextView sevenDay = ViewBindings.findChildViewById(rootView, id);
            if (sevenDay == null) {
                break missingId;
            }

            // Typed as the platform CalendarView; another widget under this ID fails the
            // assignment with ClassCastException.
            id = R.id.calendarView;
            CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
            if (calendarView == null) {
                break missingId;
            }

            id = R.id.okButton;
            TextView okButton = ViewBindings.findChildViewById(rootView, id);
            if (okButton == null) {
                break missingId;
            }

            // All seven lookups succeeded; the root must be a LinearLayout or the cast throws.
            return new TimeChooserDialogBinding((LinearLayout) rootView, startTime, endTime, today, threeDay, sevenDay, calendarView, okButton);
        }
        // The message uses the ID's resource name, in the form package:id/okButton, rather than
        // its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
