/*
 * A Gson-mapped category with an id, a name and an optional list of subcategories, which can also
 * be passed as a Parcelable. The parcel format writes a flag byte before the list so that a null
 * list and an empty list come back unchanged.
 */
package es.norverex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Category implements Parcelable, Nameable {

	@SerializedName("id")				private int 					_id = -1;
	@SerializedName("name")				private String 					_name;
	@SerializedName("subcategories")	private List<SubCategory> 		_subcategories;

	/**
	 * The flag byte is 0 when a list follows and 1 when the list was null. It must be read after
	 * the id and the name, matching the order in writeToParcel.
	 */
	private Category(Parcel in) {
		_id = in.readInt();
		_name = in.readString();
		if (in.readByte() == 0) {
			_subcategories = new ArrayList<SubCategory>();
			in.readList(_subcategories, SubCategory.class.getClassLoader());
		} else {
			_subcategories = null;
		}

	}

	/**
	 * Returns false both when the list is null and when it is empty.
	 */
	public boolean hasSubcategories() {
		return _subcategories != null && _subcategories.size() > 0;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(_name);
		if (_subcategories == null) {
			dest.writeByte((byte) (1));
		} else {
			dest.writeByte((byte) (0));
			dest.writeList(_subcategories);
		}
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}

	@Override
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public List<SubCategory> getSubcategories() {
		return _subcategories;
	}

	public void setSubcategories(List<SubCategory> subcategories) {
		_subcategories = subcategories;
	}
}
