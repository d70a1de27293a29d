/*
 * A Gson-mapped holder for one name, exposed through Nameable.
 */
package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

public class Brand implements Nameable {
	
	@SerializedName("name")
	private String _name;
	
	public Brand() {}
	
	@Override
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}
}
