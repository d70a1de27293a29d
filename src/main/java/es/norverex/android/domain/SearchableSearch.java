/*
 * Wraps one search response as parsed by Gson: a search token, the list of Searchable hits under
 * the JSON key "searcheables", and the Suggests lookup. The fields are only read and written
 * through plain accessors, and each one is null when its key is missing from the JSON.
 */
package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchableSearch {
    @SerializedName("search_token") private Integer _searchToken;
    @SerializedName("searcheables") private List<Searchable> _searcheables;
    @SerializedName("suggests") private Suggests _suggests;

    public Integer getSearchToken() {
        return _searchToken;
    }

    public void setSearchToken(Integer searchToken) {
        this._searchToken = searchToken;
    }

    public List<Searchable> getSearcheables() {
        return _searcheables;
    }

    public void setSearcheables(List<Searchable> searcheables) {
        this._searcheables = searcheables;
    }

    public Suggests getSuggests() {
        return _suggests;
    }

    public void setSuggests(Suggests suggests) {
        this._suggests = suggests;
    }

}
