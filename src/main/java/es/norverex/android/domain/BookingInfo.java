/*
 * A Gson-mapped summary of one product at one shop, holding the shop name and address, timetable,
 * stock, price, product title, chain name and a nested Product. It has only getters and setters,
 * with no logic.
 */
package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

public class BookingInfo {

	@SerializedName("shop_name")
	private String _shopName;

	@SerializedName("shop_address")
	private String _shopAddress;

	@SerializedName("timetable")
	private String _timetable;

	/**
	 * Boxed, so a response without "stock" leaves null rather than 0.
	 */
	@SerializedName("stock")
	private Integer _stock;

	@SerializedName("price")
	private String _price;

	@SerializedName("product_title")
	private String _productTitle;

	/**
	 * Gson fills this nested object using Product's own field mappings.
	 */
	@SerializedName("product")
	private Product _product;

	@SerializedName("chain_name")
	private String _chainName;
	
	
	public String getProductTitle() {
		return _productTitle;
	}

	public void setProductTitle(String productTitle) {
		this._productTitle = productTitle;
	}

	public Integer getStock() {
		return _stock;
	}

	public void setStock(Integer stock) {
		this._stock = stock;
	}

	public String getPrice() {
		return _price;
	}

	public void setPrice(String price) {
		this._price = price;
	}

	public String getTimetable() {
		return _timetable;
	}

	public void setTimetable(String timetable) {
		this._timetable = timetable;
	}

	public String getShopAddress() {
		return _shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this._shopAddress = shopAddress;
	}

	public String getShopName() {
		return _shopName;
	}

	public void setShopName(String shopName) {
		this._shopName = shopName;
	}

	public String getChainName() {
		return _chainName;
	}

	public void setChainName(String chainName) {
		this._chainName = chainName;
	}

	public Product getProduct() {
		return _product;
	}

	public void setProduct(Product product) {
		this._product = product;
	}
}
