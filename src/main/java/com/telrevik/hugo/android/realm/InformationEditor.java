package com.telrevik.hugo.android.realm;

import io.realm.RealmObject;

/**
 * Editor of an article, from "editor_id" and "editor_name".
 */
public class InformationEditor extends RealmObject {
    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
