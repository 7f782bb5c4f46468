/*
 * A Gson-mapped location fix holding coordinates, speed, altitude, accuracy and provider. Callers
 * fill it through setters, and any numeric field left unset serialises as zero.
 */
package courier;

import com.google.gson.annotations.SerializedName;

public final class LocationInfo {

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("speed")
    private double speed;

    @SerializedName("altitude")
    private double altitude;

    @SerializedName("accuracy")
    private float accuracy;

    @SerializedName("provider")
    private String provider;

    public final void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setProvider(String provider) {
        this.provider = provider;
    }
}
