/*
 * Describes a town with an id, a name, an active flag and coordinates, which Gson reads from the
 * JSON keys of the same names.
 */
package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Población
 */
public class Town {
    /**
     * Starts at -1 and keeps that value if the JSON has no "id". Latitude and longitude are
     * nullable Float values, so a missing coordinate stays null rather than 0.
     */
    @SerializedName("id")         private int    _id = -1;
    @SerializedName("name")       private String _name;
    @SerializedName("active")     private Boolean _active;
    @SerializedName("latitude")   private Float _latitude;
    @SerializedName("longitude")  private Float _longitude;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public Float getLongitude() {
        return _longitude;
    }

    public void setLongitude(Float longitude) {
        this._longitude = longitude;
    }

    public Float getLatitude() {
        return _latitude;
    }

    public void setLatitude(Float latitude) {
        this._latitude = latitude;
    }

    public Boolean getActive() {
        return _active;
    }

    public void setActive(Boolean active) {
        this._active = active;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

}
