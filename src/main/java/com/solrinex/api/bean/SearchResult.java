/*
 * Holds one search response: the query text, match count, search time and the list of result
 * items, on top of the common ApiResponse fields. AutomatedInflater fills it by reflection. It
 * reads each field from the JSON key named in its JsonKey annotation, or from the key named like
 * the field when there is no annotation. equals and hashCode fold in the ApiResponse state through
 * the super calls.
 */
package com.solrinex.api.bean;

import com.solrinex.api.inflate.JsonKey;

import java.util.List;

public class SearchResult extends ApiResponse {

    private String query;
    private int matches;

    @JsonKey("search_time")
    private float searchTime;

    /**
     * Read from the JSON key "results". The inflater expects this key to hold an object keyed "0",
     * "1" and so on, and builds each entry as a SearchItem, the annotation's type.
     */
    @JsonKey(value = "results", type = SearchItem.class)
    private List<SearchItem> searchItems;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getMatches() {
        return matches;
    }

    public void setMatches(int matches) {
        this.matches = matches;
    }

    public float getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(float searchTime) {
        this.searchTime = searchTime;
    }

    public List<SearchItem> getSearchItems() {
        return searchItems;
    }

    public void setSearchItems(List<SearchItem> searchItems) {
        this.searchItems = searchItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchResult)) return false;
        if (!super.equals(o)) return false;

        SearchResult that = (SearchResult) o;

        if (matches != that.matches) return false;
        // Float.compare is used instead of != so that two NaN search times count as equal, which
        // matches the use of floatToIntBits in hashCode.
        if (Float.compare(that.searchTime, searchTime) != 0) return false;
        if (query != null ? !query.equals(that.query) : that.query != null) return false;
        if (searchItems != null ? !searchItems.equals(that.searchItems) : that.searchItems != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (query != null ? query.hashCode() : 0);
        result = 31 * result + matches;
        result = 31 * result + (searchTime != 0.0f ? Float.floatToIntBits(searchTime) : 0);
        result = 31 * result + (searchItems != null ? searchItems.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SearchResult{" +
                "query='" + query + '\'' +
                ", matches=" + matches +
                ", searchTime=" + searchTime +
                ", searchItems=" + searchItems +
                '}';
    }
}
