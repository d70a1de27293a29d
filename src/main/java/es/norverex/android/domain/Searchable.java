/*
 * Holds one search result as parsed by Gson from JSON keys such as "brand", "price_from" and
 * "low_img_url", and turns it into a Product through toProduct. The getters and setters only read
 * and write the fields. toProduct is where values are copied out, and it fills in defaults for the
 * image fields.
 */
package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

public class Searchable {
    /**
     * Starts at -1, and that value stays when the JSON has no "id" key, because Gson builds the
     * object through the implicit no-argument constructor and leaves fields it does not find
     * untouched.
     */
    @SerializedName("id") private int _id=-1;
    @SerializedName("sector") private String _sector;
    @SerializedName("brand") private String _brand;
    @SerializedName("model") private String _model;
    @SerializedName("title") private String _title;
    @SerializedName("num_shops") private Integer _numShops;
    @SerializedName("price_from") private String _priceFrom;
    @SerializedName("novelty") private Boolean _novelty;
    @SerializedName("sale") private Boolean _sale;
    @SerializedName("low_img_url") private String _lowImgUrl;
    @SerializedName("low_img_width") private Integer _lowImgWidth;
    @SerializedName("low_img_height") private Integer _lowImgHeight;
    @SerializedName("can_book") private Boolean _canBook;

    /**
     * Builds a new Product on each call. Sector and priceFrom are not carried over, and numShops,
     * novelty, sale and canBook are passed on as they are, null included.
     */
    public Product toProduct(){
        Product product = new Product();

        product.setId(_id);
        product.setModel(_model);
        product.setBrand(_brand);
        product.setTitle(_title);
        product.setNumShops(_numShops);
        product.setNovelty(_novelty);
        product.setSale(_sale);

        // A missing image URL becomes an empty string and missing sizes become 0, so the Product
        // never receives null for these three. For example, a result with only low_img_url set
        // gives width 0 and height 0.
        product.setLowImgUrl(_lowImgUrl == null ? "" : _lowImgUrl);
        product.setLowImgWidth(_lowImgWidth == null ? 0 : _lowImgWidth);
        product.setLowImgHeight(_lowImgHeight == null ? 0 : _lowImgHeight);

        product.setCanBook(_canBook);

        return product;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public String getSector() {
        return _sector;
    }

    public void setSector(String sector) {
        this._sector = sector;
    }

    public String getModel() {
        return _model;
    }

    public void setModel(String model) {
        this._model = model;
    }

    public String getBrand() {
        return _brand;
    }

    public void setBrand(String brand) {
        this._brand = brand;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public Integer getNumShops() {
        return _numShops;
    }

    public void setNumShops(Integer numShops) {
        this._numShops = numShops;
    }

    public String getPriceFrom() {
        return _priceFrom;
    }

    public void setPriceFrom(String priceFrom) {
        this._priceFrom = priceFrom;
    }

    public Boolean getNovelty() {
        return _novelty;
    }

    public void setNovelty(Boolean novelty) {
        this._novelty = novelty;
    }

    public Boolean getSale() {
        return _sale;
    }

    public void setSale(Boolean sale) {
        this._sale = sale;
    }

    public String getLowImgUrl() {
        return _lowImgUrl;
    }

    public void setLowImgUrl(String lowImgUrl) {
        this._lowImgUrl = lowImgUrl;
    }

    public Integer getLowImgWidth() {
        return _lowImgWidth;
    }

    public void setLowImgWidth(Integer lowImgWidth) {
        this._lowImgWidth = lowImgWidth;
    }

    public Integer getLowImgHeight() {
        return _lowImgHeight;
    }

    public void setLowImgHeight(Integer lowImgHeight) {
        this._lowImgHeight = lowImgHeight;
    }

    public Boolean getCanBook() {
        return _canBook;
    }

    public void setCanBook(Boolean canBook) {
        this._canBook = canBook;
    }

}
