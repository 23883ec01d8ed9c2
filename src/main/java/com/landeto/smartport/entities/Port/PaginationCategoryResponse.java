package com.landeto.smartport.entities.Port;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of categories plus paging data; unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaginationCategoryResponse {
    private ArrayList<Category> categories;
    private Paginator paginator;

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public Paginator getPaginator() {
        return paginator;
    }
}
