package com.telrevik.hugo.android.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The one stored search trace, holding the comma-separated search tag history.
 */
public class Trace extends RealmObject {
    @PrimaryKey
    private String id;
    private String searchTagsHistory;

    public void setId(String id) {
        this.id = id;
    }

    public String getSearchTagsHistory() {
        return searchTagsHistory;
    }

    public void setSearchTagsHistory(String searchTagsHistory) {
        this.searchTagsHistory = searchTagsHistory;
    }
}
