/*
 * Wraps a single name that Gson reads from the "name" key and that is exposed through Nameable.
 */
package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

public class Size implements Nameable {
    @SerializedName("name") private String _name;

    @Override
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

}
