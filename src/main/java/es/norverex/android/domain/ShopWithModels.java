/*
 * A Shop that also carries a product count from the JSON key "num_products", null when that key is
 * absent.
 */
package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

public class ShopWithModels extends Shop {
    @SerializedName("num_products") private Integer _numberOfProducts;

    public Integer getNumberOfProducts() {
        return _numberOfProducts;
    }

    public void setNumberOfProducts(Integer numberOfProducts) {
        this._numberOfProducts = numberOfProducts;
    }

}
