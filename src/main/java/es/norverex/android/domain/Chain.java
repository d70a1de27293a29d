/*
 * A Gson-mapped chain with an id, a name, two logo strings and its shops, which can be sent as a
 * Parcelable. The no-arg constructor starts every field at a non-null default. writeToParcel and
 * the private Parcel constructor move the fields in the same order, with the shops passed as a
 * typed list.
 */
package es.norverex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Chain implements Nameable, Parcelable{
	
	@SerializedName("id")			private int 			_id;
	@SerializedName("name")			private String 			_name;
	@SerializedName("logo_header")	private String 			_logoHeader;
	@SerializedName("logo_thumb")	private String 			_logoThumb;
	@SerializedName("shops")		private List<Shop> 		_shops;
	
	/**
	 * The defaults are -1, empty strings and an empty shop list. Gson uses this constructor, so
	 * any key missing from the JSON keeps its default instead of becoming null.
	 */
	public Chain() {
		_id = -1;
		_name = "";
		_logoHeader = "";
		_logoThumb = "";
		_shops = new ArrayList<Shop>();
	}
	
	@Override
	public String getName() { return _name; }

	public void setName(String name) { _name = name; }

	public int getId() { return _id; }

	public void setId(int id) { _id = id; }

	public String getLogoHeader() {	return _logoHeader;	}
	
	public void setLogoHeader(String logoHeader) { _logoHeader = logoHeader; }

	public List<Shop> getShops() { return _shops; }

	public void setShops(List<Shop> shops) { _shops = shops; }

	public String getLogoThumb() { return _logoThumb; }

	public void setLogoThumb(String logoThumb) { this._logoThumb = logoThumb; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// _shops goes through Shop's own Parcelable, so each shop keeps the fields that it parcels.
		dest.writeInt(_id);
		dest.writeString(_name);
		dest.writeString(_logoHeader);
		dest.writeString(_logoThumb);
		// writeTypedList writes a count and then each shop. For a null list it writes -1, and
		// createTypedArrayList then returns null.
		dest.writeTypedList(_shops);
	}
	
    /**
     * Must read in the same order writeToParcel writes.
     */
    private Chain(Parcel in) {
    	_id = in.readInt();
    	_name = in.readString();
    	_logoHeader = in.readString();
    	_logoThumb = in.readString();
    	_shops = in.createTypedArrayList(Shop.CREATOR);
    }
	
	/**
	 * The platform calls createFromParcel, which hands off to the private constructor. newArray
	 * builds typed arrays.
	 */
	public static final Creator<Chain> CREATOR = new Creator<Chain>() {
		public Chain createFromParcel(Parcel in) {
			return new Chain(in);
		}

		public Chain[] newArray(int size) {
			return new Chain[size];
		}
	};
}
