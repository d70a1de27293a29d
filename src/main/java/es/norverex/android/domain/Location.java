package es.norverex.android.domain;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * Latitude and longitude are kept as the strings the JSON supplies and are parsed only when an
 * Android location is requested.
 */
public class Location extends SugarRecord<Location>
{
  private static final String TAG = "Location";

  @SerializedName("lat")
  private String _latitude;

  @SerializedName("lon")
  private String _longitude;

  public Location(final String latitude, final String longitude)
  {
    _latitude = latitude;
    _longitude = longitude;
  }

  public android.location.Location toAndrLocation()
  {
    android.location.Location result = null;

    try
    {
      // The provider name is empty because this object only carries coordinates for the caller.
      result = new android.location.Location("");

      result.setLatitude(Double.valueOf(_latitude));
      result.setLongitude(Double.valueOf(_longitude));
    }
    catch (final Throwable fail)
    {
      // On a parse failure the partly built result is still returned, so a caller may get a
      // location holding default coordinates rather than null.
      Log.d(TAG, "Error to parse latitude/longitude values", fail);
    }

    return result;
  }

  /**
   * Get _latitude.
   *
   * @return _latitude as String.
   */
  public String getLatitude()
  {
    return _latitude;
  }

  /**
   * Set _latitude.
   *
   * @param latitude the value to set.
   */
  public void setLatitude(final String latitude)
  {
    _latitude = latitude;
  }

  /**
   * Get _longitude.
   *
   * @return _longitude as String.
   */
  public String getLongitude()
  {
    return _longitude;
  }

  /**
   * Set _longitude.
   *
   * @param longitude the value to set.
   */
  public void setLongitude(final String longitude)
  {
    _longitude = longitude;
  }
}
