/*
 * Maps the "categories" answer into a list of Category objects, each holding an id and a name as
 * strings.
 */
package com.solrinex.api.bean;

import com.solrinex.api.inflate.JsonKey;

import java.util.List;

/**
 * The categories; "categories" is read by the inflater's indexed-object list handling.
 */
public class CategoriesResponse extends ApiResponse {

    /**
     * type names the element class, because the generic List type is erased at runtime and the
     * inflater could not see it otherwise.
     */
    @JsonKey(value = "categories", type = Category.class)
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public static class Category {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
