package com.telrevik.hugo.android.realm;

import io.realm.RealmObject;

/**
 * An image of an article with its size, from the "image_sizes" object.
 */
public class Image extends RealmObject {
    private String url;
    private int width;
    private int height;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
