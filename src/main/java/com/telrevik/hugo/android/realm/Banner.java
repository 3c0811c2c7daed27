/*
 * Stores promotional banners in Realm. ListTypeAdapter parses a top-level JSON array of banner
 * objects into plain Banner instances. refreshCachedBanners then replaces every stored banner with
 * that list in one transaction, and getBanners queries the stored rows. Each static method opens
 * its own Realm instance from the application context and closes it before returning.
 */
package com.telrevik.hugo.android.realm;

import com.telrevik.hugo.android.SpiritApp;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Banner extends RealmObject {

    /**
     * Primary key. refreshCachedBanners deletes all rows before inserting, so incoming ids are
     * never matched against older rows.
     */
    @PrimaryKey
    private String id;
    private String url;
    private String imageUrl;
    private String keyword;
    private String title;


    /**
     * Builds a standalone object by reading all five fields through the source's getters.
     */
    public Banner(Banner banner) {
        this.id = banner.getId();
        this.url = banner.getUrl();
        this.imageUrl = banner.getImageUrl();
        this.keyword = banner.getKeyword();
        this.title = banner.getTitle();
    }

    public Banner() {
    }

    /**
     * Returns every stored banner with no sort applied.
     */
    public static RealmResults<Banner> getBanners() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        RealmResults<Banner> banners = realm.where(Banner.class).findAll();
        realm.close();
        return banners;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static class ListTypeAdapter extends TypeAdapter<List<Banner>> {
        @Override
        public void write(JsonWriter out, List<Banner> value) throws IOException {

        }

        @Override
        public List<Banner> read(JsonReader in) throws IOException {
            // Expects a bare array such as [{"id":"b1","image_url":"x"}], not an object wrapping
            // one.
            List<Banner> ret = new ArrayList<Banner>();
            in.beginArray();
            while (in.hasNext()) {
                Banner banner = new Banner();
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    // A JSON null is consumed and skipped, so that field keeps its default of
                    // null.
                    if (in.peek() == JsonToken.NULL) {
                        in.skipValue();
                        continue;
                    }
                    switch (name) {
                        case "id":
                            banner.setId(in.nextString());
                            break;
                        case "url":
                            banner.setUrl(in.nextString());
                            break;
                        // The snake_case key image_url maps to imageUrl; the other four keys match
                        // their field names.
                        case "image_url":
                            banner.setImageUrl(in.nextString());
                            break;
                        case "keyword":
                            banner.setKeyword(in.nextString());
                            break;
                        case "title":
                            banner.setTitle(in.nextString());
                            break;
                        // Unknown keys are consumed so that extra server fields do not stop the
                        // parse.
                        default:
                            in.skipValue();
                            break;
                    }
                }
                in.endObject();
                ret.add(banner);
            }
            in.endArray();
            return ret;
        }
    }

    public static void refreshCachedBanners(List<Banner> banners) {
        // A null or empty list returns before any write, so an empty response leaves the old cache
        // in place instead of wiping it.
        if (banners == null || banners.size() <= 0) {
            return;
        }
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        // The clear and the insert share one transaction, so readers see either the old set or the
        // new one, never a half-empty table.
        realm.where(Banner.class).findAll().clear();
        realm.copyToRealm(banners);
        realm.commitTransaction();
        // Brings this instance up to date with the commit it just made.
        realm.refresh();
        realm.close();
    }
}
