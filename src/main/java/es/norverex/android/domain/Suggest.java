/*
 * Groups suggestion values under one key, as parsed by Gson from "key" and "values"; Suggests.get
 * finds an entry by this key, ignoring case.
 */
package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Suggest {
    @SerializedName("key") private String _key;
    @SerializedName("values") private List<SuggestValue> _values;

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        this._key = key;
    }

    public List<SuggestValue> getValues() {
        return _values;
    }

    public void setValues(List<SuggestValue> values) {
        this._values = values;
    }

}
