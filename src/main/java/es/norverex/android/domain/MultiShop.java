package es.norverex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * Number of shops in a town, stored through SugarRecord and passed between components as a
 * Parcelable.
 */
public class MultiShop extends SugarRecord<MultiShop> implements Parcelable
{
  @SerializedName("num_shops")
  private Integer _numShops = null;

  @SerializedName("town_name")
  private String _townName = null;

  public MultiShop()
  {
  }

  /**
   * Fields must be read in the same order writeToParcel writes them: count first, then town name.
   */
  private MultiShop(final Parcel in)
  {
    _numShops = (Integer) in.readValue(Integer.class.getClassLoader());
    _townName = in.readString();
  }

  public MultiShop(final Integer numShops, final String townName)
  {
    _numShops = numShops;
    _townName = townName;
  }

  /**
   * Get _numShops.
   *
   * @return _numShops as Integer.
   */
  public Integer getNumShops()
  {
    return _numShops;
  }

  /**
   * Set _numShops.
   *
   * @param numShops the value to set.
   */
  public void setNumShops(final Integer numShops)
  {
    _numShops = numShops;
  }

  /**
   * Get _townName.
   *
   * @return _townName as String.
   */
  public String getTownName()
  {
    return _townName;
  }

  /**
   * Set _townName.
   *
   * @param townName the value to set.
   */
  public void setTownName(final String townName)
  {
    _townName = townName;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags)
  {
    // The Integer is written as a value, so a null shop count is kept as null.
    dest.writeValue(_numShops);
    dest.writeString(_townName);
  }

  public static final Parcelable.Creator<MultiShop> CREATOR = new Parcelable.Creator<MultiShop>()
  {
    @Override
    public MultiShop createFromParcel(Parcel in)
    {
      return new MultiShop(in);
    }

    @Override
    public MultiShop[] newArray(int size)
    {
      return new MultiShop[size];
    }
  };
}
