/*
 * Keeps content channels in Realm. ListTypeAdapter reads an envelope object, takes the elements of
 * its "data" array and hands each one to TypeAdapter, which fills id, name and code. save upserts
 * the parsed list by id, and getChannelList returns every stored channel. Each static method opens
 * and closes its own Realm instance.
 */
package com.telrevik.hugo.android.realm;

import com.telrevik.hugo.android.SpiritApp;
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

public class Channel extends RealmObject {

    @PrimaryKey
    private String id;
    private String name;
    private String code;

    /**
     * Fills code with the id as well, so new Channel("news", "News") gives id "news", code "news"
     * and name "News".
     */
    public Channel(String id, String name) {
        this.id = id;
        this.code = id;
        this.name = name;
    }

    public Channel() {
    }

    /**
     * copyToRealmOrUpdate overwrites rows whose id already exists and inserts the rest, returning
     * the managed copies. Unlike Banner's refresh, stored channels absent from the list are kept.
     */
    public static List<Channel> save(List<Channel> channelList) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        List<Channel> ret = realm.copyToRealmOrUpdate(channelList);
        realm.commitTransaction();
        realm.close();
        return ret;
    }

    /**
     * Returns all stored channels with no sort applied.
     */
    public static RealmResults<Channel> getChannelList() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        RealmResults<Channel> ret = realm.where(Channel.class).findAll();
        realm.close();
        return ret;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public static class ListTypeAdapter extends com.google.gson.TypeAdapter<List<Channel>> {
        @Override
        public void write(JsonWriter out, List<Channel> value) throws IOException {

        }

        @Override
        public List<Channel> read(JsonReader in) throws IOException {
            List<Channel> channelList = new ArrayList<>();
            in.beginObject();
            while (in.hasNext()) {
                // Keys other than "data" are skipped. A response without "data" gives an empty
                // list, and a second "data" array would be appended to the first.
                if (in.nextName().equals("data")) {
                    in.beginArray();
                    while (in.hasNext()) {
                        // Each array element must be one complete channel object, which
                        // TypeAdapter consumes through its closing brace.
                        channelList.add(new TypeAdapter().read(in));
                    }
                    in.endArray();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            return channelList;
        }
    }

    public static class TypeAdapter extends com.google.gson.TypeAdapter<Channel> {
        @Override
        public void write(JsonWriter out, Channel value) throws IOException {

        }

        @Override
        public Channel read(JsonReader in) throws IOException {
            Channel channel = new Channel();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A null value is consumed and skipped, leaving that field null.
                if (in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                switch (name) {
                    case "id":
                        channel.setId(in.nextString());
                        break;
                    case "name":
                        channel.setName(in.nextString());
                        break;
                    // With no "code" key, code stays null, because the no-argument constructor
                    // does not copy id into it as the two-argument one does.
                    case "code":
                        channel.setCode(in.nextString());
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return channel;
        }
    }
}
