/*
 * Carries one product image's metadata: a low-resolution URL and a full picture URL, each with its
 * width and height. Gson fills the fields from the keys named in SerializedName. The Parcelable
 * methods carry an instance between Android components, and writeToParcel and the private Parcel
 * constructor must handle the fields in the same order.
 */
package es.norverex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductImage implements Parcelable
{
  /**
   * Stays -1 when the JSON has no id; Product.galleryWithProductImage sets -1 for images it builds
   * from a product's own low-resolution URL.
   */
  @SerializedName("id")
  private int _id = -1;

  @SerializedName("product_id")
  private int _productId;

  @SerializedName("low_url")
  private String _lowUrl;

  /**
   * The sizes are primitive ints, so a missing value reads as 0, not null.
   */
  @SerializedName("low_width")
  private int _lowWidth;

  @SerializedName("low_height")
  private int _lowHeight;

  @SerializedName("pic_url")
  private String _picUrl;

  @SerializedName("pic_width")
  private int _picWidth;

  @SerializedName("pic_height")
  private int _picHeight;

  public ProductImage()
  {
  }

  /**
   * Reads each field in the exact order writeToParcel wrote it; the parcel holds no field names,
   * so any change in order misassigns values.
   */
  private ProductImage(final Parcel in)
  {
    _id = in.readInt();
    _productId = in.readInt();
    _lowUrl = in.readString();
    _lowWidth = in.readInt();
    _lowHeight = in.readInt();
    _picUrl = in.readString();
    _picWidth = in.readInt();
    _picHeight = in.readInt();
  }

  public int getId()
  {
    return _id;
  }

  public void setId(int id)
  {
    _id = id;
  }

  public int getProductId()
  {
    return _productId;
  }

  public void setProductId(int productId)
  {
    _productId = productId;
  }

  public String getLowUrl()
  {
    return _lowUrl;
  }

  public void setLowUrl(String lowUrl)
  {
    _lowUrl = lowUrl;
  }

  public int getLowWidth()
  {
    return _lowWidth;
  }

  public void setLowWidth(int lowWidth)
  {
    _lowWidth = lowWidth;
  }

  public int getLowHeight()
  {
    return _lowHeight;
  }

  public void setLowHeight(int lowHeight)
  {
    _lowHeight = lowHeight;
  }

  public String getPicUrl()
  {
    return _picUrl;
  }

  public void setPicUrl(String pciUrl)
  {
    _picUrl = pciUrl;
  }

  public int getPicWidth()
  {
    return _picWidth;
  }

  public void setPicWidth(int picWidth)
  {
    _picWidth = picWidth;
  }

  public int getPicHeight()
  {
    return _picHeight;
  }

  public void setPicHeight(int picWHeight)
  {
    this._picHeight = picWHeight;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Keep this order matched to the private Parcel constructor.
    dest.writeInt(_id);
    dest.writeInt(_productId);
    dest.writeString(_lowUrl);
    dest.writeInt(_lowWidth);
    dest.writeInt(_lowHeight);
    dest.writeString(_picUrl);
    dest.writeInt(_picWidth);
    dest.writeInt(_picHeight);
  }

  /**
   * Android looks up this field by name to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<ProductImage> CREATOR = new Parcelable.Creator<ProductImage>()
  {
    @Override
    public ProductImage createFromParcel(Parcel in)
    {
      return new ProductImage(in);
    }

    @Override
    public ProductImage[] newArray(int size)
    {
      return new ProductImage[size];
    }
  };
}
