/*
 * Holds the available volume from the JSON; a missing key reads as 0.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * 容量信息
 */
public final class VolumeInfo {

    @SerializedName("availablevolume")
    private int availableVolume;

    public final int getAvailableVolume() {
        return this.availableVolume;
    }

}
