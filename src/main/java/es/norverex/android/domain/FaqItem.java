/*
 * A title and description pair for one FAQ entry, with an open flag that starts false and that
 * callers toggle.
 */
package es.norverex.android.domain;

public class FaqItem {
	
	private String _title;
	private String _description;
	/**
	 * This flag is boxed, so setIsOpen(null) is accepted and getIsOpen would then return null.
	 */
	private Boolean _isOpen;
	
	public FaqItem(String title, String description) {
		_title = title;
		_description = description;
		_isOpen = false;		
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public Boolean getIsOpen() {
		return _isOpen;
	}

	public void setIsOpen(Boolean isOpen) {
		this._isOpen = isOpen;
	}
	
}
