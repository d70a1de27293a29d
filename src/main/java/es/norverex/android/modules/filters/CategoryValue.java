/*
 * Holds a category and subcategory pair chosen in a filter; FilterParams sends their ids as
 * category_id and subcategory_id, with null for each part that is unset.
 */
package es.norverex.android.modules.filters;

import es.norverex.android.domain.Category;
import es.norverex.android.domain.SubCategory;

public class CategoryValue {

	//################### Campos ###################
	private Category _category;
	private SubCategory _subCategory;

	//################### Métodos ###################
	public CategoryValue(Category category, SubCategory subCategory) {
		_category = category;
		_subCategory = subCategory;
	}

	/**
	 * Copies the references, so both objects share the same Category and SubCategory instances.
	 */
	public CategoryValue(CategoryValue obj) {
		this(obj.getCategory(), obj.getSubCategory());
	}

	public CategoryValue() {
	    this(null, null);
	}

	/**
	 * True only when neither part is set.
	 */
	public boolean isAllNull() {
		return (_category == null && _subCategory == null);
	}

	//################### Gets y Sets ###################
	public Category getCategory() {
		return _category;
	}

	public void setCategory(Category category) {
		_category = category;
	}

	public SubCategory getSubCategory() {
		return _subCategory;
	}

	public void setSubCategory(SubCategory subCategory) {
		_subCategory = subCategory;
	}
}
