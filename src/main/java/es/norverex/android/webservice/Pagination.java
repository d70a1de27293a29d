/*
 * Holds page metadata for list replies, filled by Gson from page, page_items and total_items. The
 * fields are Integer so that absent values stay null, which isPaginationValid then rejects.
 */
package es.norverex.android.webservice;

import com.google.gson.annotations.SerializedName;

public class Pagination {
    @SerializedName("page")
    private Integer _page;
    @SerializedName("page_items")
    private Integer _pageItems;
    @SerializedName("total_items")
    private Integer _totalItems;

    public Integer getPage() {
        return _page;
    }

    public void setPage(Integer _page) {
        this._page = _page;
    }

    public Integer getTotalItems() {
        return _totalItems;
    }

    public void setTotalItems(Integer _totalItems) {
        this._totalItems = _totalItems;
    }

    public Integer getPageItems() {
        return _pageItems;
    }

    public void setPageItems(Integer _pageItems) {
        this._pageItems = _pageItems;
    }
}
