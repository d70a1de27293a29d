/*
 * Represents a subcategory with an id and a name, mapped by Gson and passed between Android
 * components as a Parcelable.
 */
package es.norverex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubCategory implements Parcelable, Nameable {
    @SerializedName("id") private int _id = -1;
    @SerializedName("name") private String _name;

    /**
     * This only constructor reads the id and then the name, the same order in which writeToParcel
     * writes them; swapping either side would mix up the values.
     */
    private SubCategory(Parcel parcel) {
        _id = parcel.readInt();
        _name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(_id);
        out.writeString(_name);
    }

    /**
     * Lets Android rebuild a SubCategory through the private Parcel constructor.
     */
    public static final Creator<SubCategory> CREATOR = new Creator<SubCategory>() {
        @Override
        public SubCategory createFromParcel(Parcel parcel) {
            return new SubCategory(parcel);
        }

        @Override
        public SubCategory[] newArray(int size) {
            return new SubCategory[size];
        }
    };

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    @Override
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }



}
