package com.dalladex.passportphotomaker.utils;

/**
 * One row of the country list.
 */
public class Details {

    private String category_names;

    public Details(String category_names) {
        this.category_names = category_names;
    }

    public String getCategory_names() {
        return category_names;
    }
}
