/*
 * A booking record that Gson fills from JSON through the SerializedName keys, and that can be sent
 * between Android components as a Parcelable. writeToParcel writes the id as a raw int and then
 * every other field with writeValue, in a fixed order. The private Parcel constructor reads them
 * back in that same order, and the platform reaches that constructor through CREATOR. The ids, the
 * image size and all the text fields are boxed types or Strings, so a value missing from the JSON
 * stays null through a parcel round trip. Getters and setters only read and assign fields, with no
 * checks.
 */
package es.norverex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Booking implements Parcelable {

	/**
	 * Primitive id that reads as -1 until JSON or setId supplies one. The class has a no-arg
	 * constructor, so Gson runs this initializer, and a response without "id" leaves -1 in place.
	 */
	@SerializedName("id")				private int     _id = -1;
	
	/**
	 * These ids are boxed so that an absent JSON key stays null instead of becoming 0. writeValue
	 * and readValue carry that null across a parcel.
	 */
	@SerializedName("shop_id")			private Integer _shopId;
	@SerializedName("account_id")		private Integer _accountId;
	@SerializedName("product_id")		private Integer _productId;
	
	/**
	 * Every text value is stored exactly as it arrives. Status, the start and end times, price and
	 * the update time are not parsed or checked anywhere in this class.
	 */
	@SerializedName("status")			private String _status;
	@SerializedName("booking_code")		private String _code;
	@SerializedName("booking_conditions")private String _conditions;
	@SerializedName("promo_code")		private String _promoCode;
	@SerializedName("booking_start")	private String _bookingStart;
	@SerializedName("booking_end")		private String _bookingEnd;
	@SerializedName("pickup_start")		private String _pickupStart;
	@SerializedName("pickup_end")		private String _pickupEnd;
	@SerializedName("account_name")		private String _accountName;
	@SerializedName("account_surnames")	private String _accountSurnames;
	@SerializedName("product_title")	private String _productTitle;
	@SerializedName("price")			private String _price;
	@SerializedName("sector")			private String _sector;
	@SerializedName("brand")			private String _brand;
	@SerializedName("model")			private String _model;
	@SerializedName("mpn")				private String _mpn;
	@SerializedName("ean_code1")		private String _eanCode1;
	@SerializedName("ean_code2")		private String _eanCode2;
	@SerializedName("low_img_url")		private String _lowImageUrl;
	/**
	 * Nullable like the ids, so callers must check for null before they unbox the image width or
	 * height.
	 */
	@SerializedName("low_img_width")	private Integer _lowImageWidth;
	@SerializedName("low_img_height")	private Integer _lowImageHeight;
	
	@SerializedName("updated_at")		private String _updatedAt;
	@SerializedName("chain_name")		private String _chainName;
	@SerializedName("shop_name")		private String _shopName;

	
	/**
	 * Gson builds instances through this constructor. Callers can also use it to fill a booking
	 * field by field.
	 */
	public Booking() {}
	
    /**
     * The reads must match the write order in writeToParcel one for one, because a Parcel is
     * positional and has no field names. If a field is added, dropped or moved on only one side,
     * every later value shifts. The casts then throw ClassCastException or assign data to the
     * wrong field. Only _id uses readInt, because it was written with writeInt. Each readValue
     * reads the type tag that writeValue stored, so null comes back as null.
     */
    private Booking(Parcel in){
    	_id = in.readInt();
    	_shopId = (Integer) in.readValue(Integer.class.getClassLoader());
    	_accountId = (Integer) in.readValue(Integer.class.getClassLoader());
    	_productId = (Integer) in.readValue(Integer.class.getClassLoader());
    	_status = (String) in.readValue(String.class.getClassLoader());
    	_code = (String) in.readValue(String.class.getClassLoader());
    	_conditions = (String) in.readValue(String.class.getClassLoader());
    	_promoCode = (String) in.readValue(String.class.getClassLoader());
    	_bookingStart = (String) in.readValue(String.class.getClassLoader());
    	_bookingEnd = (String) in.readValue(String.class.getClassLoader());
    	_pickupStart = (String) in.readValue(String.class.getClassLoader());
    	_pickupEnd = (String) in.readValue(String.class.getClassLoader());
    	_accountName = (String) in.readValue(String.class.getClassLoader());
    	_accountSurnames = (String) in.readValue(String.class.getClassLoader());
    	_productTitle = (String) in.readValue(String.class.getClassLoader());
    	_price = (String) in.readValue(String.class.getClassLoader());
    	_sector = (String) in.readValue(String.class.getClassLoader());
    	_brand = (String) in.readValue(String.class.getClassLoader());
    	_model = (String) in.readValue(String.class.getClassLoader());
    	_mpn = (String) in.readValue(String.class.getClassLoader());
    	_eanCode1 = (String) in.readValue(String.class.getClassLoader());
    	_eanCode2 = (String) in.readValue(String.class.getClassLoader());
    	_lowImageUrl = (String) in.readValue(String.class.getClassLoader());
    	_lowImageWidth = (Integer) in.readValue(Integer.class.getClassLoader());
    	_lowImageHeight = (Integer) in.readValue(Integer.class.getClassLoader());
    	
    	// These last three fields follow the image height in both methods. A new field must go at
    	// the same position in each.
    	_updatedAt = (String) in.readValue(String.class.getClassLoader());
    	_chainName = (String) in.readValue(String.class.getClassLoader());
    	_shopName = (String) in.readValue(String.class.getClassLoader());
    }
	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
    private enum Status { PENDING_ACCEPT }
    
	/**
	 * The id is written first as a bare int and is never null. Each later writeValue stores a type
	 * tag before its value, so a null String or Integer survives the trip. Keep this order in step
	 * with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		
		dest.writeValue(_shopId);
		dest.writeValue(_accountId);
		dest.writeValue(_productId);
		
		dest.writeValue(_status);
		dest.writeValue(_code);
		dest.writeValue(_conditions);
		dest.writeValue(_promoCode);
		dest.writeValue(_bookingStart);
		dest.writeValue(_bookingEnd);
		dest.writeValue(_pickupStart);
		dest.writeValue(_pickupEnd);
		dest.writeValue(_accountName);
    	dest.writeValue(_accountSurnames);
    	dest.writeValue(_productTitle);
    	dest.writeValue(_price);
    	dest.writeValue(_sector);
    	dest.writeValue(_brand);
    	dest.writeValue(_model);
    	dest.writeValue(_mpn);
    	dest.writeValue(_eanCode1);
    	dest.writeValue(_eanCode2);
    	dest.writeValue(_lowImageUrl);
    	dest.writeValue(_lowImageWidth);
    	dest.writeValue(_lowImageHeight);
    	
    	dest.writeValue(_updatedAt);
    	dest.writeValue(_chainName);
    	dest.writeValue(_shopName);
	}
	
	/**
	 * The Parcelable contract requires this CREATOR field. createFromParcel hands off to the
	 * private constructor, and newArray lets the platform build typed arrays of bookings.
	 */
	public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {   
    	
    	public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }
    
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

	/**
	 * Returns -1 for a booking whose id was never set.
	 */
	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}

	public Integer getShopId() {
		return _shopId;
	}

	public void setShopId(Integer shopId) {
		_shopId = shopId;
	}

	public Integer getAccountId() {
		return _accountId;
	}

	public void setAccountId(Integer accountId) {
		_accountId = accountId;
	}

	public Integer getProductId() {
		return _productId;
	}

	public void setProductId(Integer productId) {
		_productId = productId;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		_status = status;
	}

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public String getConditions() {
		return _conditions;
	}

	public void setConditions(String conditions) {
		_conditions = conditions;
	}

	public String getBookingStart() {
		return _bookingStart;
	}

	public void setBookingStart(String bookingStart) {
		_bookingStart = bookingStart;
	}

	public String getBookingEnd() {
		return _bookingEnd;
	}

	public void setBookingEnd(String bookingEnd) {
		_bookingEnd = bookingEnd;
	}

	public String getPickupStart() {
		return _pickupStart;
	}

	public void setPickupStart(String pickupStart) {
		_pickupStart = pickupStart;
	}

	public String getPickupEnd() {
		return _pickupEnd;
	}

	public void setPickupEnd(String pickupEnd) {
		_pickupEnd = pickupEnd;
	}

	public String getAccountName() {
		return _accountName;
	}

	public void setAccountName(String accountName) {
		_accountName = accountName;
	}

	public String getAccountSurnames() {
		return _accountSurnames;
	}

	public void setAccountSurnames(String accountSurnames) {
		_accountSurnames = accountSurnames;
	}

	public String getProductTitle() {
		return _productTitle;
	}

	public void setProductTitle(String productTitle) {
		_productTitle = productTitle;
	}

	public String getPrice() {
		return _price;
	}

	public void setPrice(String price) {
		_price = price;
	}

	public String getSector() {
		return _sector;
	}

	public void setSector(String sector) {
		_sector = sector;
	}

	public String getBrand() {
		return _brand;
	}

	public void setBrand(String brand) {
		_brand = brand;
	}

	public String getModel() {
		return _model;
	}

	public void setModel(String model) {
		_model = model;
	}

	public String getMpn() {
		return _mpn;
	}

	public void setMpn(String mpn) {
		_mpn = mpn;
	}

	public String getEanCode1() {
		return _eanCode1;
	}

	public void setEanCode1(String eanCode1) {
		_eanCode1 = eanCode1;
	}

	public String getEanCode2() {
		return _eanCode2;
	}

	public void setEanCode2(String eanCode2) {
		_eanCode2 = eanCode2;
	}

	public String getLowImageUrl() {
		return _lowImageUrl;
	}

	public void setLowImageUrl(String lowImageUrl) {
		_lowImageUrl = lowImageUrl;
	}

	public Integer getLowImageWidth() {
		return _lowImageWidth;
	}

	public void setLowImageWidth(Integer lowImageWidth) {
		_lowImageWidth = lowImageWidth;
	}

	public Integer getLowImageHeight() {
		return _lowImageHeight;
	}

	public void setLowImageHeight(Integer lowImageHeight) {
		_lowImageHeight = lowImageHeight;
	}

	public String getUpdatedAt() {
		return _updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		_updatedAt = updatedAt;
	}

	public String getChainName() {
		return _chainName;
	}

	public void setChainName(String chainName) {
		_chainName = chainName;
	}

	public String getShopName() {
		return _shopName;
	}

	public void setShopName(String shopName) {
		_shopName = shopName;
	}

	public String getPromoCode() {
		return _promoCode;
	}

	public void setPromoCode(String promoCode) {
		_promoCode = promoCode;
	}
}
