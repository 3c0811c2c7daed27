/*
 * A Realm object for one block of paragraph content, filled through its setters; nothing here
 * reads JSON into it.
 */
package com.telrevik.hugo.android.realm;

import io.realm.RealmObject;

/**
 * One content block of a paragraph: "HTML" with content, or "Image" with url and size.
 */
public class ParagraphContent extends RealmObject {
    private String type;
    private String content;
    private String url;
    /**
     * Width and height are plain ints, so a block whose size is never set stores 0 for both.
     */
    private int width;
    private int height;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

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
