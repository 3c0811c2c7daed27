package com.telrevik.hugo.android.realm;

import io.realm.RealmObject;

/**
 * Where an article was read, written as GeoJSON by ReadRecord.TypeAdapter.
 */
public class GeoPoint extends RealmObject {
    private String type;
    private double longitude;
    private double latitude;

    public String getType() {
        return type;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
