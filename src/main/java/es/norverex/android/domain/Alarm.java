/*
 * Carries an alarm record tied to an account, a product and a shop or multishop, with price and
 * stock values, availability and price flags, fired flags and issue flags. Gson fills it from JSON
 * through the @SerializedName keys, Sugar ORM stores it through the overridden save, and it moves
 * between Android components as a Parcelable. save fills in a default sync status and sector and
 * stores the linked Shop and MultiShop before the alarm itself. The parcel format is positional,
 * so writeToParcel and the private Parcel constructor must handle the same fields in the same
 * order.
 */
package es.norverex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import es.norverex.android.domain.Product.Sector;

public class Alarm extends SugarRecord<Alarm> implements Parcelable {

  /**
   * Ids start at -1 until Gson, the full constructor or a setter gives them a value.
   */
  @SerializedName("id")
  private int _alarmId = -1;

  @SerializedName("account_id")
  private int _accountId = -1;

  @SerializedName("product_id")
  private int _productId = -1;

  @SerializedName("product_name")
  private String _productName = null;

  /**
   * May be null until save() replaces it with Sector.DEFAULT; the parcel stores it as the enum
   * ordinal.
   */
  @SerializedName("sector_id")
  private Sector _sectorId = null;

  @SerializedName("low_img_url")
  private String _lowImgUrl = null;

  @SerializedName("shop")
  private Shop _shop = null;

  @SerializedName("multishop")
  private MultiShop _multiShop = null;

  @SerializedName("price_from")
  private Double _priceFrom= null;

  @SerializedName("stock")
  private Integer _stock = null;

  @SerializedName("availability")
  private Boolean _availability = null;

  @SerializedName("availability_fired")
  private Boolean _avalabilityFired = null;

  @SerializedName("price_treshold")
  private Double _priceTreshold = null;

  @SerializedName("price_treshold_fired")
  private Boolean _priceTresholdFired = null;

  @SerializedName("product_issue")
  private Boolean _productIssue = null;

  @SerializedName("shop_issue")
  private Boolean _shopIssue = null;

  /**
   * Local sync state that save() turns from null into DEFAULT. It is not written to the parcel, so
   * a copy rebuilt from a parcel holds null here.
   */
  private SyncStatus _syncAction = null;

  /**
   * Sugar ORM and Gson create instances through this no-argument constructor; the ids stay at -1
   * and the other fields stay null.
   */
  public Alarm() {

  }

  public Alarm(int alarmId, int accountId, int productId, String productName,
               Sector sectorId, String lowImgUrl, Shop shopId,
               MultiShop multishopId, Double priceFrom, Integer stock, Boolean availability, Boolean avalabilityFired,
               Double priceTreshold, Boolean priceTresholdFired, Boolean productIssue, Boolean shopIssue) {
    _alarmId = alarmId;
    _accountId = accountId;
    _productId = productId;
    _productName = productName;
    _sectorId = sectorId;
    _lowImgUrl = lowImgUrl;
    _shop = shopId;
    _multiShop = multishopId;
    _priceFrom = priceFrom;
    _stock = stock;
    _availability = availability;
    _avalabilityFired = avalabilityFired;
    _priceTreshold = priceTreshold;
    _priceTresholdFired = priceTresholdFired;
    _productIssue = productIssue;
    _shopIssue = shopIssue;
  }


  @Override
  public void save() {
    // Null sync status and sector are replaced before the row is stored, so both columns get a
    // value; values that are already set are kept.
    _syncAction = _syncAction == null ? SyncStatus.DEFAULT : _syncAction;
    _sectorId = _sectorId == null ? Sector.DEFAULT : _sectorId;
    // The linked shop and multishop are saved first, so each has been stored before the alarm row
    // that refers to it is written; a null link is skipped.
    if (_shop != null) {
      _shop.save();
    }
    if (_multiShop != null) {
      _multiShop.save();
    }
    super.save();
  }

  public int getAlarmId() {
    return _alarmId;
  }

  public void setAlarmId(int alarmId) {
    this._alarmId = alarmId;
  }

  public int getAccountId() {
    return _accountId;
  }

  public void setAccountId(int accountId) {
    this._accountId = accountId;
  }

  public int getProductId() {
    return _productId;
  }

  public void setProductId(int productId) {
    this._productId = productId;
  }

  public String getProductName() {
    return _productName;
  }

  public void setProductName(String productName) {
    this._productName = productName;
  }

  public Sector getSectorId() {
    return _sectorId;
  }

  public void setSectorId(Sector sectorId) {
    this._sectorId = sectorId;
  }

  public String getLowImgUrl() {
    return _lowImgUrl;
  }

  public void setLowImgUrl(String lowImgUrl) {
    this._lowImgUrl = lowImgUrl;
  }

  public Shop getShop() {
    return _shop;
  }

  public void setShop(Shop shopId) {
    this._shop = shopId;
  }

  public MultiShop getMultiShop() {
    return _multiShop;
  }

  public void setMultiShop(MultiShop multishopId) {
    this._multiShop = multishopId;
  }

  public Double getPriceFrom() {
    return _priceFrom;
  }

  public void setPriceFrom(Double priceFrom) {
    this._priceFrom = priceFrom;
  }

  public Integer getStock() {
    return _stock;
  }

  public void setStock(Integer stock) {
    this._stock = stock;
  }

  public Boolean getAvailability() {
    return _availability;
  }

  public void setAvailability(Boolean availability) {
    this._availability = availability;
  }

  public Boolean getAvalabilityFired() {
    return _avalabilityFired;
  }

  public void setAvalabilityFired(Boolean avalabilityFired) {
    this._avalabilityFired = avalabilityFired;
  }

  public Double getPriceTreshold() {
    return _priceTreshold;
  }

  public void setPriceTreshold(Double priceTreshold) {
    this._priceTreshold = priceTreshold;
  }

  public Boolean getPriceTresholdFired() {
    return _priceTresholdFired;
  }

  public void setPriceTresholdFired(Boolean priceTresholdFired) {
    this._priceTresholdFired = priceTresholdFired;
  }

  public Boolean getProductIssue() {
    return _productIssue;
  }

  public void setProductIssue(Boolean productIssue) {
    this._productIssue = productIssue;
  }

  public Boolean getShopIssue() {
    return _shopIssue;
  }

  public void setShopIssue(Boolean shopIssue) {
    this._shopIssue = shopIssue;
  }

  public SyncStatus getSyncAction() {
    return _syncAction;
  }

  public void setSyncAction(SyncStatus _syncAction) {
    this._syncAction = _syncAction;
  }

  /**
   * Per-alarm sync state; save() uses DEFAULT when none is set.
   */
  public enum SyncStatus {
    DEFAULT, UPDATED, DELETED
  }


  // ************************************************
  // Parcelable implementation
  // ************************************************

  public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
    @Override
    public Alarm createFromParcel(Parcel in) {
      return new Alarm(in);
    }

    @Override
    public Alarm[] newArray(int size) {
      return new Alarm[size];
    }
  };

  private Alarm(Parcel in) {
    // The SugarRecord row id comes first and is read with readValue, so an unsaved alarm's null id
    // comes back as null.
    setId((Long) in.readValue(Long.class.getClassLoader()));
    this._alarmId = in.readInt();
    this._accountId = in.readInt();
    this._productId = in.readInt();
    this._productName = in.readString();
    // A value of -1 means no sector; any other value indexes Sector.values(), so 2 gives the third
    // constant.
    int sectorOrdinal = in.readInt();
    this._sectorId = sectorOrdinal < 0 ? null : Sector.values()[sectorOrdinal];
    this._lowImgUrl = in.readString();
    // Shop and MultiShop travel as nested Parcelables, and readParcelable returns null for a link
    // that was written as null.
    this._shop = in.readParcelable(Shop.class.getClassLoader());
    this._multiShop = in.readParcelable(MultiShop.class.getClassLoader());
    this._priceFrom = (Double) in.readValue(Double.class.getClassLoader());
    this._stock = (Integer) in.readValue(Integer.class.getClassLoader());
    // Flags are read as single bytes, so a null flag, which is written as 0, comes back as false
    // rather than null.
    this._availability = in.readByte() != 0;
    this._avalabilityFired = in.readByte() != 0;
    // Read as a primitive double, so a null threshold, which is written as -1, comes back as -1.0.
    this._priceTreshold = in.readDouble();
    this._priceTresholdFired = in.readByte() != 0;
    this._productIssue = in.readByte() != 0;
    this._shopIssue = in.readByte() != 0;

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written in the order the Parcel constructor reads: row id, three ints, product name, sector
    // ordinal, image URL, shop, multishop, price, stock, then the flags with the threshold among
    // them.
    dest.writeValue(this.getId());
    dest.writeInt(this._alarmId);
    dest.writeInt(this._accountId);
    dest.writeInt(this._productId);
    dest.writeString(this._productName);
    // save() fills in a sector, but an unsaved alarm may still hold null, which is written as -1
    // and read back as null.
    dest.writeInt(this._sectorId == null ? -1 : this._sectorId.ordinal());
    dest.writeString(this._lowImgUrl);
    dest.writeParcelable(this._shop, flags);
    dest.writeParcelable(this._multiShop, flags);
    // writeValue keeps a null price or stock as null, unlike the flags and threshold below.
    dest.writeValue(this._priceFrom);
    dest.writeValue(this._stock);

    // Each Boolean is packed into one byte: true becomes 1, and false and null both become 0.
    if (_availability == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) (_availability ? 1 : 0));

    }
    if (_avalabilityFired == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) (_avalabilityFired ? 1 : 0));
    }

    // writeDouble takes a primitive, so a null threshold is written as -1 instead.
    if (_priceTreshold == null) {
      dest.writeDouble(-1);
    } else {
      dest.writeDouble(_priceTreshold);
    }
    if (_priceTresholdFired == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) (_priceTresholdFired ? 1 : 0));
    }

    if (_productIssue == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) (_productIssue ? 1 : 0));

    }
    if (_shopIssue == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) (_shopIssue ? 1 : 0));

    }
  }
}
