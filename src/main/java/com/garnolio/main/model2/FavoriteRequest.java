/*
 * Two text fields, id and flag, both null until their setters run; the class checks neither.
 */
package com.garnolio.main.model2;

/**
 * Body of adding or removing a business listing favorite.
 */
public class FavoriteRequest {
    private String id;
    private String flag;

    public void setId(String id) {
        this.id = id;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
