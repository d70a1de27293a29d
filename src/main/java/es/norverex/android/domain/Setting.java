/*
 * Carries two numeric settings that Gson reads from "few_stock" and "default_range". Both are
 * Integer, so either one is null when the JSON lacks it.
 */
package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

public class Setting {
    @SerializedName("few_stock") private Integer _fewStock;
    @SerializedName("default_range") private Integer _defaultRange;

    public Integer getFewStock() {
        return _fewStock;
    }

    public void setFewStock(Integer fewStock) {
        this._fewStock = fewStock;
    }

    public Integer getDefaultRange() {
        return _defaultRange;
    }

    public void setDefaultRange(Integer defaultRange) {
        this._defaultRange = defaultRange;
    }

}
