/*
 * Caches topic rows in Realm, grouped by a topicName label, and parses them from a JSON array.
 * ListTypeAdapter builds unmanaged Topic objects with topicName unset. refreshCachedTopics stamps
 * the label on them and swaps them into Realm in one transaction. getNewsTopics and
 * getDataReportsTopics then query rows by that label. Both static paths open a Realm from
 * SpiritApp.getSpirit() and close it before returning.
 */
package com.telrevik.hugo.android.realm;

import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.net.gson.DateTypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A column (topic) with a summary of its newest article, cached per topic name ("DT_news" or
 * "DT_data").
 */
public class Topic extends RealmObject {
    private String id;
    /**
     * The JSON reader never sets this; only refreshCachedTopics does. Queries match it by the
     * string "topicName", so renaming the field breaks them.
     */
    private String topicName;
    private String title;
    private String description;
    private String imageUrl;
    private String iconUrl;
    /**
     * Stays 0 when "information_count" is missing or null.
     */
    private int informationCount;
    private String informationId;
    private String informationTitle;
    private String informationSummary;
    /**
     * Parsed from "information_publish_at" by DateTypeAdapter.
     */
    private Date informationPublishedAt;
    private String informationThumbnail;
    private String informationAppThumbnail;
    private String informationKeyword;
    private String informationUrl;

    public Topic() {
    }

    /**
     * Sets only these four fields; topicName and all information fields stay null, and
     * informationCount stays 0.
     */
    public Topic(String id, String title, String description, String imageUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public static RealmResults<Topic> getNewsTopics() {
        return getTopics("DT_news");
    }

    public static RealmResults<Topic> getDataReportsTopics() {
        return getTopics("DT_data");
    }

    /**
     * Returns every row whose topicName equals the argument exactly; any name other than "DT_news"
     * or "DT_data" finds no rows, since only refreshCachedTopics writes this field.
     */
    private static RealmResults<Topic> getTopics(String topicName) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        RealmResults<Topic> topics = realm.where(Topic.class).equalTo("topicName", topicName).findAll();
        realm.close();
        return topics;
    }

    /**
     * Replaces the cached topics of this topic name with the given list, in its order. A null or
     * empty list keeps the cache.
     */
    public static void refreshCachedTopics(List<Topic> topics, String topicName) {
        // Returning early keeps an empty response from wiping the cached list and leaving the
        // screen blank.
        if (topics == null || topics.size() <= 0) {
            return;
        }
        // The label is stamped on the caller's objects before copying so the Realm copies carry
        // it; the passed-in objects are changed as well.
        for (Topic topic : topics) {
            topic.setTopicName(topicName);
        }
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        // Clearing and copying happen inside one transaction, so readers see either the old list
        // or the new one. Example: 5 cached DT_news rows and a 3-item list leave 3 DT_news rows,
        // and the DT_data rows are untouched.
        realm.where(Topic.class).equalTo("topicName", topicName).findAll().clear();
        // Rows are inserted in list order, which is the order the caller passed in.
        realm.copyToRealm(topics);
        realm.commitTransaction();
        realm.close();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getInformationCount() {
        return informationCount;
    }

    public void setInformationCount(int informationCount) {
        this.informationCount = informationCount;
    }

    public String getInformationId() {
        return informationId;
    }

    public void setInformationId(String informationId) {
        this.informationId = informationId;
    }

    public String getInformationTitle() {
        return informationTitle;
    }

    public void setInformationTitle(String informationTitle) {
        this.informationTitle = informationTitle;
    }

    public String getInformationSummary() {
        return informationSummary;
    }

    public void setInformationSummary(String informationSummary) {
        this.informationSummary = informationSummary;
    }

    public Date getInformationPublishedAt() {
        return informationPublishedAt;
    }

    public void setInformationPublishedAt(Date informationPublishedAt) {
        this.informationPublishedAt = informationPublishedAt;
    }

    public String getInformationThumbnail() {
        return informationThumbnail;
    }

    public void setInformationThumbnail(String informationThumbnail) {
        this.informationThumbnail = informationThumbnail;
    }

    public String getInformationAppThumbnail() {
        return informationAppThumbnail;
    }

    public void setInformationAppThumbnail(String informationAppThumbnail) {
        this.informationAppThumbnail = informationAppThumbnail;
    }

    public String getInformationKeyword() {
        return informationKeyword;
    }

    public void setInformationKeyword(String informationKeyword) {
        this.informationKeyword = informationKeyword;
    }

    public String getInformationUrl() {
        return informationUrl;
    }

    public void setInformationUrl(String informationUrl) {
        this.informationUrl = informationUrl;
    }

    /**
     * Reads a bare array of topic objects. The "information_*" keys describe the topic's newest
     * article; unknown keys and nulls are skipped.
     */
    public static class ListTypeAdapter extends com.google.gson.TypeAdapter<List<Topic>> {
        @Override
        public void write(JsonWriter out, List<Topic> value) throws IOException {

        }

        @Override
        public List<Topic> read(JsonReader in) throws IOException {
            List<Topic> topics = new ArrayList<>();
            // One DateTypeAdapter is shared by every element of the array.
            DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();
            in.beginArray();
            while (in.hasNext()) {
                // A new topic is made for each array element; even an empty object {} adds a topic
                // with every field at its default.
                Topic topic = new Topic();
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    // A null is skipped so the field keeps its default: {"information_count":null}
                    // leaves 0, and {"title":null} leaves null.
                    if (in.peek() == JsonToken.NULL) {
                        in.skipValue();
                        continue;
                    }
                    switch (name) {
                        case "id":
                            // nextString also accepts a JSON number, so "id":7 is stored as "7".
                            topic.setId(in.nextString());
                            break;
                        case "title":
                            topic.setTitle(in.nextString());
                            break;
                        case "description":
                            topic.setDescription(in.nextString());
                            break;
                        case "image_url":
                            topic.setImageUrl(in.nextString());
                            break;
                        case "icon_url":
                            topic.setIconUrl(in.nextString());
                            break;
                        case "information_count":
                            // A fractional or non-numeric value makes nextInt throw, which aborts
                            // reading the whole list.
                            topic.setInformationCount(in.nextInt());
                            break;
                        case "information_id":
                            topic.setInformationId(in.nextString());
                            break;
                        case "information_title":
                            topic.setInformationTitle(in.nextString());
                            break;
                        case "information_summary":
                            topic.setInformationSummary(in.nextString());
                            break;
                        case "information_publish_at":
                            topic.setInformationPublishedAt(dateTypeAdapter.read(in));
                            break;
                        case "information_thumbnail":
                            topic.setInformationThumbnail(in.nextString());
                            break;
                        case "information_app_thumbnail":
                            topic.setInformationAppThumbnail(in.nextString());
                            break;
                        case "information_keyword":
                            topic.setInformationKeyword(in.nextString());
                            break;
                        case "information_url":
                            topic.setInformationUrl(in.nextString());
                            break;
                        default:
                            // skipValue consumes a nested object or array whole, so the loop
                            // resumes at the next key.
                            in.skipValue();
                            break;
                    }
                }
                in.endObject();
                topics.add(topic);
            }
            // Returns topics in array order; [] gives an empty list, which refreshCachedTopics
            // then ignores.
            in.endArray();
            return topics;
        }
    }
}
