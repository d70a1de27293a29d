/*
 * Gson maps a JSON object onto two lists of Chain: key "closest_5" fills _closest and key "chains"
 * fills _chains, and the getters return them unchanged. A key missing from the JSON leaves its
 * list null.
 */
package es.norverex.android.modules.in_shop.models;

import com.google.gson.annotations.SerializedName;

import es.norverex.android.domain.Chain;

import java.util.List;

public class ShopsAround {

    //region Fields
    @SerializedName ("closest_5")
    private List<Chain> _closest;

    @SerializedName ("chains")
    private List<Chain> _chains;
    //endregion


    //region Getters and setters
    public List<Chain> getClosest () {
        return _closest;
    }

    public void setClosest (List<Chain> closest) {
        this._closest = closest;
    }

    public List<Chain> getChains () {
        return _chains;
    }

    public void setChains (List<Chain> chains) {
        _chains = chains;
    }
    //endregion
}
