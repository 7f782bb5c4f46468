/*
 * Describes what kind of code a decoded value is: a type name from a fixed set of string constants
 * plus an optional subtype string. Static factories build the common kinds without a subtype, and
 * create pairs a name with a subtype such as one from BarCodeType; instances are immutable.
 */
package com.ixvoro.android.zview.decoder;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ContentType {
    public static ContentType barCode() {
        return new ContentType(ContentType.BAR_CODE);
    }

    public static ContentType create(@NonNull @Type String name, String subType) {
        return new ContentType(name, subType);
    }

    public static ContentType empty() {
        return new ContentType(EMPTY);
    }

    public static ContentType phoneNumber() {
        return new ContentType(PHONE_NUMBER);
    }

    public static ContentType qrCode() {
        return new ContentType(ContentType.QR_CODE);
    }

    public static ContentType unknown() {
        return new ContentType(UNKNOWN);
    }

    private final String name;
    private final String subType;

    /**
     * The single-name form stores an empty subtype, so hasSubType reports false for it.
     */
    public ContentType(@NonNull @Type String name) {
        this.name = name;
        this.subType = "";
    }

    public ContentType(@NonNull @Type String name, String subType) {
        this.name = name;
        this.subType = subType;
    }

    public String getName() {
        return name;
    }

    public String getSubType() {
        return subType;
    }

    public boolean hasSubType() {
        // A null subtype, possible through create, and an empty one both count as absent.
        return subType != null && !subType.isEmpty();
    }

    public String toString() {
        return name;
    }

    @StringDef({
            BAR_CODE,
            QR_CODE,
            PHONE_NUMBER,
            UNKNOWN,
            EMPTY,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static final String BAR_CODE = "BarCode";

    public static final String QR_CODE = "QRCode";

    public static final String PHONE_NUMBER = "PhoneNumber";

    public static final String UNKNOWN = "Unknown";

    public static final String EMPTY = "Empty";

    public static class BarCodeType {
        public static final String CODE_128 = "Code128";
    }
}
