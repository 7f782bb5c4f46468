/*
 * Identifies a decoder by name and optional version, and joins the two into one id string.
 */
package com.ixvoro.android.zview.decoder;

import android.text.TextUtils;

/**
 * 解码器的信息，包括名称和版本，能够唯一标识一个解码器
 */

public class DecoderInfo {
    private final String name;
    private final String version;

    public DecoderInfo(String name) {
        this.name = name;
        this.version = "";
    }

    public DecoderInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getId() {
        // A null or empty version gives just the name; otherwise, for example, name BarFinder and
        // version d3 yield BarFinder-d3.
        if (TextUtils.isEmpty(version)) {
            return name;
        }
        return name + "-" + version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String toString() {
        return getId();
    }
}
