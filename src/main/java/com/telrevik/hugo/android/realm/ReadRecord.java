/*
 * Stores one article read in Realm, keyed by the article's information id, with the read time,
 * stay times, scroll position and an optional location. Two write-only Gson adapters turn records
 * into request JSON. TypeAdapter handles a single record, and ListTypeAdapter wraps a list in a
 * batch object.
 */
package com.telrevik.hugo.android.realm;

import com.telrevik.hugo.android.net.gson.DateTypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 文章阅读记录
 */
public class ReadRecord extends RealmObject {

    /**
     * As the primary key, informationId allows one stored record per article.
     */
    @PrimaryKey
    private String informationId;

    private Date readDateTime;

    private int stayTime;// 文章页的停留时间
    private float stayTimePerWord;//文章页的平均每字停留时间

    private float scrollPercentage;//文章被滚动到的百分比

    private GeoPoint locationOfRead;

    public ReadRecord() {
    }

    /**
     * Copies a record field by field through its getters. A null argument leaves every field at
     * its default, and the GeoPoint is stored as the same reference the getter returns.
     */
    public ReadRecord(ReadRecord r) {
        if (r != null) {
            this.informationId = r.getInformationId();
            this.readDateTime = r.getReadDateTime();
            this.stayTime = r.getStayTime();
            this.stayTimePerWord = r.getStayTimePerWord();
            this.scrollPercentage = r.getScrollPercentage();
            this.locationOfRead = r.getLocationOfRead();
        }
    }

    public ReadRecord(String informationId, Date readDateTime, int stayTime, float stayTimePerWord, float scrollPercentage, GeoPoint locationOfRead) {
        this.informationId = informationId;
        this.readDateTime = readDateTime;
        this.stayTime = stayTime;
        this.stayTimePerWord = stayTimePerWord;
        this.scrollPercentage = scrollPercentage;
        this.locationOfRead = locationOfRead;
    }

    public Date getReadDateTime() {
        return readDateTime;
    }

    public void setReadDateTime(Date readDateTime) {
        this.readDateTime = readDateTime;
    }

    public int getStayTime() {
        return stayTime;
    }

    public void setStayTime(int stayTime) {
        this.stayTime = stayTime;
    }

    public float getStayTimePerWord() {
        return stayTimePerWord;
    }

    public void setStayTimePerWord(float stayTimePerWord) {
        this.stayTimePerWord = stayTimePerWord;
    }

    public GeoPoint getLocationOfRead() {
        return locationOfRead;
    }

    public void setLocationOfRead(GeoPoint locationOfRead) {
        this.locationOfRead = locationOfRead;
    }

    public float getScrollPercentage() {
        return scrollPercentage;
    }

    public void setScrollPercentage(float scrollPercentage) {
        this.scrollPercentage = scrollPercentage;
    }

    public String getInformationId() {
        return informationId;
    }

    public void setInformationId(String informationId) {
        this.informationId = informationId;
    }

    /**
     * read returns null, so this adapter only serialises. The list becomes {"batch": [...]} with
     * each element written by TypeAdapter, and unlike ReadRecords.TypeAdapter in the retrofit
     * package it adds no uuid.
     */
    public static class ListTypeAdapter extends com.google.gson.TypeAdapter<List<ReadRecord>> {

        @Override
        public List<ReadRecord> read(JsonReader reader) throws IOException {
            return null;
        }

        @Override
        public void write(JsonWriter writer, List<ReadRecord> value) throws IOException {

            writer.beginObject();
            writer.name("batch");
            writer.beginArray();
            for (ReadRecord r : value) {
                new TypeAdapter().write(writer, r);
            }
            writer.endArray();
            writer.endObject();
        }
    }

    public static class TypeAdapter extends com.google.gson.TypeAdapter<ReadRecord> {

        @Override
        public ReadRecord read(JsonReader reader) throws IOException {
            return null;
        }

        /**
         * Output shape: {"information_id": id, "read_record": {"read_date_time": date,
         * "stay_time": n, "scroll_percentage": f, "location_of_read": {...}}}, with the date
         * written through DateTypeAdapter. stayTimePerWord is not part of the output.
         */
        @Override
        public void write(JsonWriter writer, ReadRecord value) throws IOException {
            DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();

            writer.beginObject();
            writer.name("information_id").value(value.getInformationId());
            writer.name("read_record");
            writer.beginObject();
            writer.name("read_date_time");
            dateTypeAdapter.write(writer, value.getReadDateTime());
            writer.name("stay_time").value(value.getStayTime());
            writer.name("scroll_percentage").value(value.getScrollPercentage());

            // The location object is left out entirely when no GeoPoint is set. When present, its
            // coordinates array holds longitude first, then latitude.
            if (value.getLocationOfRead() != null) {
                writer.name("location_of_read");
                writer.beginObject();
                writer.name("type").value(value.getLocationOfRead().getType());
                writer.name("coordinates").beginArray().value(value.getLocationOfRead().getLongitude()).value(value.getLocationOfRead().getLatitude()).endArray();
                writer.endObject();
            }
            writer.endObject();
            writer.endObject();
        }
    }
}
