/*
 * Models a shop with its chain, location, price, stock, contact details, timetable and search
 * features; Gson maps it from JSON, and it extends Sugar ORM's SugarRecord. A shop can be copied
 * with chain data swapped in through update, refreshed with newer non-null values through merge,
 * and passed between Android components as a Parcelable. The Parcel form carries eleven fields,
 * written by writeToParcel and read back in the same order by the private Parcel constructor.
 * Every other field comes back null after unparcelling.
 */
package es.norverex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * Tienda.
 */
public class Shop extends SugarRecord<Shop> implements Cloneable, Parcelable, Nameable, Locationable, StringPriceable {
    /**
     * Starts at -1 and keeps that value when the JSON has no "id" key and Gson builds the shop
     * through the public no-argument constructor.
     */
    @SerializedName("id")         private int    _shopId = -1;
    @SerializedName("name")       private String _name;
    @SerializedName("chain_id")   private Integer _chainId;
    @SerializedName("chain_name") private String _chainName;
    @SerializedName("chain_logo_thumb")  private String _chainLogoThumb;
    @SerializedName("chain_logo_header") private String _chainLogoHeader;
    @SerializedName("location")   private Location _location;
    @SerializedName("address")    private String _address;
    @SerializedName("first_price") private String _firstPrice;
    @SerializedName("price")      private String _price;
    @SerializedName("sale")       private Boolean _sale;
    @SerializedName("stock")      private Integer _stock;
    @SerializedName("can_book")   private Boolean _canBook;
    @SerializedName("pin_url")    private String _pinUrl;
    /**
     * Coordinates kept as raw strings from "lat" and "long", held separately from the Location
     * object parsed from "location".
     */
    @SerializedName("lat")        private String _latitude;
    @SerializedName("long")       private String _longitude;

    // campos extra importantes para la tienda
    @SerializedName("town")         private String _town;
    @SerializedName("province")     private String _province;
    @SerializedName("extra_info")   private String _extraInfo;
    @SerializedName("observations") private String _observations;
    @SerializedName("timetable")    private String _timetable;
    @SerializedName("closed")       private String _closed;
    @SerializedName("email")        private String _email;
    @SerializedName("phone")        private String _phone;
    @SerializedName("postal_code")  private String _postalCode;

    // campos de características que tiene la tienda
    @SerializedName("search_by_barcode")        private Boolean _searchByBarcode;
    @SerializedName("search_by_chain_category") private Boolean _searchByChainCategory;
    @SerializedName("search_by_text")           private Boolean _searchByText;

    /**
     * No-argument constructor that leaves every field at its declared default.
     */
    public Shop(){}

    /**
     * Rebuilds a shop by reading exactly the values writeToParcel wrote, in the same order;
     * reading out of order would shift each later value into the wrong field. Fields that are not
     * in the parcel keep their defaults, so chainId, location, town and the search flags stay
     * null.
     */
    private Shop(Parcel parcel){
        _shopId = parcel.readInt();
        _name = parcel.readString();
        _chainName = parcel.readString();
        // readValue pairs with writeValue and can return null, which keeps an unknown booking flag
        // or stock distinct from false or 0.
        _canBook = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
        _price = parcel.readString();
        _stock = (Integer)parcel.readValue(Integer.class.getClassLoader());
        _address = parcel.readString();
        _phone = parcel.readString();
        _timetable = parcel.readString();
        _observations = parcel.readString();
        _closed = parcel.readString();
    }

    /**
     * Delegates to super.clone(); update relies on it for the copy that it then changes.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    /**
     * Returns a copy of this shop whose chain id, name, thumbnail logo and header logo come from
     * the given Chain. The setters run on the copy, so this shop keeps its own chain values, and
     * every other field is whatever the clone carried over. A null brand throws
     * NullPointerException at the first getter.
     */
    public Shop update(Chain brand) throws CloneNotSupportedException {
        Shop shop=(Shop)clone();

        shop.setChainId(brand.getId());
        shop.setChainName(brand.getName());
        shop.setChainLogoThumb(brand.getLogoThumb());
        shop.setChainLogoHeader(brand.getLogoHeader());

        return shop;
    }

    public int getShopId() {
        return _shopId;
    }

    public void setShopId(int shoppId) {
        _shopId = shoppId;
    }

    @Override
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getAddress() {
        return _address;
    }

    public void setAddress(String address) {
        _address = address;
    }

    public Integer getChainId() {
        return _chainId;
    }

    public void setChainId(Integer chainId) {
        _chainId = chainId;
    }

    public String getChainName() {
        return _chainName;
    }

    public void setChainName(String chainName) {
        _chainName = chainName;
    }

    public String getChainLogoThumb() {
        return _chainLogoThumb;
    }

    public void setChainLogoThumb(String chainLogoThumb) {
        _chainLogoThumb = chainLogoThumb;
    }

    @Override
    public Location getLocation() {
        return _location;
    }

    public void setLocation(Location location) {
        _location = location;
    }

    public String getFirstPrice() {
        return _firstPrice;
    }

    public void setFirstPrice(String firstPrice) {
        _firstPrice = firstPrice;
    }

    @Override
    public String getPrice() {
        return _price;
    }

    public void setPrice(String price) {
        _price = price;
    }

    public Boolean getSale() {
        return _sale;
    }

    public void setSale(Boolean sale) {
        _sale = sale;
    }

    public Integer getStock() {
        return _stock;
    }

    public void setStock(Integer stock) {
        _stock = stock;
    }

    public String getTown() {
        return _town;
    }

    public void setTown(String town) {
        _town = town;
    }

    public String getPinUrl() {
        return _pinUrl;
    }

    public void setPinUrl(String pinUrl) {
        _pinUrl = pinUrl;
    }

    public String getLongitude() {
        return _longitude;
    }

    public void setLongitude(String longitude) {
        _longitude = longitude;
    }

    public String getLatitude() {
        return _latitude;
    }

    public void setLatitude(String latitude) {
        _latitude = latitude;
    }

    public Boolean getCanBook() {
        return _canBook;
    }

    public void setCanBook(Boolean canBook) {
        _canBook = canBook;
    }

    public String getExtraInfo() {
        return _extraInfo;
    }

    public void setExtraInfo(String _extraInfo) {
        this._extraInfo = _extraInfo;
    }

    public String getObservations() {
        return _observations;
    }

    public void setObservations(String observations) {
        this._observations = observations;
    }

    public String getClosed() {
        return _closed;
    }

    public void setClosed(String closed) {
        this._closed = closed;
    }

    public String getTimetable() {
        return _timetable;
    }

    public void setTimetable(String timetable) {
        this._timetable = timetable;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        this._email = email;
    }

    public String getPhone() {
        return _phone;
    }

    public void setPhone(String phone) {
        this._phone = phone;
    }

    public String getPostalCode() {
        return _postalCode;
    }

    public void setPostalCode(String postalCode) {
        this._postalCode = postalCode;
    }

    public String getProvince() {
        return _province;
    }

    public void setProvince(String province) {
        this._province = province;
    }

    public Boolean getSearchByBarcode() {
        return _searchByBarcode;
    }

    public void setSearchByBarcode(Boolean searchByBarcode) {
        this._searchByBarcode = searchByBarcode;
    }

    public Boolean getSearchByChainCategory() {
        return _searchByChainCategory;
    }

    public void setSearchByChainCategory(Boolean searchByChainCategory) {
        this._searchByChainCategory = searchByChainCategory;
    }

    public Boolean getSearchByText() {
        return _searchByText;
    }

    public void setSearchByText(Boolean searchByText) {
        this._searchByText = searchByText;
    }


    public String getChainLogoHeader() {
        return _chainLogoHeader;
    }

    public void setChainLogoHeader(String chainLogoHeader) {
        this._chainLogoHeader = chainLogoHeader;
    }

    /**
     * Copies seven values from shop2 into this shop, but only where shop2's value is non-null, so
     * a partial update never blanks existing data. For example, if shop2 has price "12,50" and
     * stock null, the price is replaced and the current stock is kept. Name, address, chain and
     * location are never touched, and a null shop2 throws NullPointerException.
     */
    public void merge(Shop shop2) {
        if (shop2.getCanBook()!=null) {
            _canBook = shop2.getCanBook();
        }

        if (shop2.getPrice()!=null) {
            _price = shop2.getPrice();
        }

        if (shop2.getStock()!=null) {
            _stock = shop2.getStock();
        }

        if (shop2.getPhone()!=null) {
            _phone = shop2.getPhone();
        }

        if (shop2.getObservations()!=null) {
            _observations = shop2.getObservations();
        }

        if (shop2.getClosed()!=null) {
            _closed = shop2.getClosed();
        }

        if (shop2.getTimetable()!=null) {
            _timetable = shop2.getTimetable();
        }
    }



    // ******************************************************************************************
    // Parcelable

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Writes eleven fields in a fixed order that the private Parcel constructor must mirror, so
     * any field added here needs a matching read at the same position there. writeValue is used
     * for the Boolean and the Integer so that null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(_shopId);
        out.writeString(_name);
        out.writeString(_chainName);
        out.writeValue(_canBook);
        out.writeString(_price);
        out.writeValue(_stock);
        out.writeString(_address);
        out.writeString(_phone);
        out.writeString(_timetable);
        out.writeString(_observations);
        out.writeString(_closed);
    }

    /**
     * Android requires this to recreate shops from a Parcel. createFromParcel delegates to the
     * private constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Shop> CREATOR = new Parcelable.Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel parcel) {
            return new Shop(parcel);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };


}
