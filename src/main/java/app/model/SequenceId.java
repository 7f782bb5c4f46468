/*
 * Holds a serial id in four string parts, where getFullId joins them in order and nextId advances
 * the numeric sequence part. nextId also writes the whole object into the user settings and saves
 * them, so the counter carries over between uses. copy gives an independent instance, which
 * SmsRecord.copy relies on so that two records never share one counter.
 */
package app.model;

import com.gp.android.prirobex.core.AppManager;

import app.ext.AppSettings;
import kotlin.text.StringsKt;

public final class SequenceId {
    public String prefix;

    public String middle;

    public String suffix;

    public String sequence;

    public SequenceId() {
        this.prefix = "";
        this.middle = "";
        this.suffix = "";
        // Starting at "0" means the first nextId call yields "1".
        this.sequence = "0";
    }

    public SequenceId copy() {
        SequenceId result = new SequenceId();
        result.setPrefix(this.getPrefix());
        result.setMiddle(this.getMiddle());
        result.setSuffix(this.getSuffix());
        result.setSequence(this.getSequence());
        return result;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getMiddle() {
        return this.middle;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public String getSequence() {
        return this.sequence;
    }


    public final String getFullId() {
        // Plain concatenation with no separators, e.g. prefix "A", middle "", suffix "-", sequence
        // "7" gives "A-7".
        return prefix + middle + suffix + sequence;
    }

    public final String nextId() {
        // A blank sequence becomes "0", "9999" or more wraps to "0", and anything else is
        // incremented, e.g. "41" becomes "42"; non-numeric text makes Integer.parseInt throw
        // NumberFormatException before anything is saved.
        sequence = StringsKt.isBlank(sequence) ? "0" : String.valueOf(Integer.parseInt(sequence) >= 9999 ? 0 : Integer.parseInt(sequence) + 1);

        AppSettings settings = AppManager.Companion.get().getUserInfo();
        settings.setNumSelectData(this);
        settings.save();
        return sequence;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
