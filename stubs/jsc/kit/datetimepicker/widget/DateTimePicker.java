/*
 * Stand-in for the JSCKit date-time picker (jsc.kit.datetimepicker, not served by any registry
 * here). Only the members the app calls: a working picker dialog built from NumberPickers that is
 * bounded by the start and end dates and hands the picked time to the ResultHandler on OK.
 */
package jsc.kit.datetimepicker.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePicker {

    public enum ShowType { YEAR, MONTH, DAY, HOUR, MINUTE }

    public interface ResultHandler {
        void handle(Date date);
    }

    public static class Builder {
        final Context context;
        String title = "";
        int cancelTextColor = Color.GRAY;
        int okTextColor = Color.BLACK;
        int titleTextColor = Color.BLACK;
        int selectedTextColor = Color.BLACK;
        boolean keepLastSelected;
        boolean showYMDHMLabel;
        ShowType showType = ShowType.MINUTE;
        final String[] labels = {"", "", "", "", ""};

        public Builder(Context context) { this.context = context; }
        public Builder setTitle(String title) { this.title = title; return this; }
        /**
         * These two colors are stored but never applied, so the dialog's OK and cancel buttons
         * keep the platform's colors, unlike the library's picker, which paints its cancel and OK
         * texts with them.
         */
        public Builder setCancelTextColor(int color) { cancelTextColor = color; return this; }
        public Builder setOkTextColor(int color) { okTextColor = color; return this; }
        public Builder setTitleTextColor(int color) { titleTextColor = color; return this; }
        public Builder setSelectedTextColor(int color) { selectedTextColor = color; return this; }
        /**
         * Stored but never read: each show starts from the date passed to it, not from the last
         * pick as the library does when this is set.
         */
        public Builder setKeepLastSelected(boolean keep) { keepLastSelected = keep; return this; }
        public Builder setShowYMDHMLabel(boolean show) { showYMDHMLabel = show; return this; }
        public Builder setShowType(ShowType type) { showType = type; return this; }
        public Builder setYearLabel(String label) { labels[0] = label; return this; }
        public Builder setMonthLabel(String label) { labels[1] = label; return this; }
        public Builder setDayLabel(String label) { labels[2] = label; return this; }
        public Builder setHourLabel(String label) { labels[3] = label; return this; }
        public Builder setMinuteLabel(String label) { labels[4] = label; return this; }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private final Context context;
    private final ResultHandler handler;
    private final Date start;
    private final Date end;
    private final Builder builder;
    private final Calendar selected = Calendar.getInstance();
    private final List<NumberPicker> pickers = new ArrayList<>();
    private AlertDialog dialog;

    public DateTimePicker(Context context, ResultHandler handler, Date start, Date end, Builder builder) {
        this.context = context;
        this.handler = handler;
        this.start = start;
        this.end = end;
        this.builder = builder == null ? new Builder(context) : builder;
    }

    /** Shows the dialog opened at the given time (clamped to the start..end range). */
    public void show(Date date) {
        long time = date == null ? end.getTime() : date.getTime();
        selected.setTimeInMillis(Math.max(start.getTime(), Math.min(end.getTime(), time)));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        pickers.clear();
        int count = builder.showType.ordinal() + 1;
        for (int i = 0; i < count; i++) {
            final int index = i;
            NumberPicker picker = new NumberPicker(context);
            picker.setOnValueChangedListener((p, oldVal, newVal) -> onPicked(index, newVal));
            pickers.add(picker);
            row.addView(picker);
            if (builder.showYMDHMLabel && !builder.labels[i].isEmpty()) {
                TextView label = new TextView(context);
                label.setText(builder.labels[i]);
                label.setTextColor(builder.selectedTextColor);
                row.addView(label);
            }
        }
        updateRanges();
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(builder.titleTextColor);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (handler != null) handler.handle(getSelectedTime());
                })
                .create();
        dialog.show();
    }

    public Date getSelectedTime() {
        Calendar result = (Calendar) selected.clone();
        for (int i = builder.showType.ordinal() + 1; i < FIELDS.length; i++) {
            result.set(FIELDS[i], result.getActualMinimum(FIELDS[i]));
        }
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result.getTime();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /** Sets one column (0 = year .. 4 = minute); later columns are clamped into range again. */
    public void onPicked(int index, int value) {
        if (index == 1) value -= 1;
        if (index == 2) value = Math.min(value, selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        selected.set(FIELDS[index], value);
        if (selected.getTimeInMillis() < start.getTime()) selected.setTime(start);
        if (selected.getTimeInMillis() > end.getTime()) selected.setTime(end);
        updateRanges();
    }

    private void updateRanges() {
        Calendar min = Calendar.getInstance();
        min.setTime(start);
        Calendar max = Calendar.getInstance();
        max.setTime(end);
        boolean atMin = true;
        boolean atMax = true;
        for (int i = 0; i < pickers.size(); i++) {
            int field = FIELDS[i];
            int offset = i == 1 ? 1 : 0;
            int low = atMin ? min.get(field) : selected.getActualMinimum(field);
            int high = atMax ? max.get(field) : selected.getActualMaximum(field);
            if (i == 0) {
                low = min.get(field);
                high = max.get(field);
            }
            NumberPicker picker = pickers.get(i);
            picker.setMinValue(0);
            picker.setMaxValue(Math.max(low, high) + offset);
            picker.setMinValue(low + offset);
            picker.setValue(selected.get(field) + offset);
            atMin = atMin && selected.get(field) == min.get(field);
            atMax = atMax && selected.get(field) == max.get(field);
        }
    }
}
