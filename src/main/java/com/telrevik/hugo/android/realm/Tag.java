/*
 * A Realm object holding a tag name, plus a reader that turns a response body into a list of new,
 * unmanaged Tag objects. The reader does not store anything; the caller decides what to do with
 * the list.
 */
package com.telrevik.hugo.android.realm;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A search tag.
 */
public class Tag extends RealmObject {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class ListTypeAdapter extends com.google.gson.TypeAdapter<List<Tag>> {
        @Override
        public void write(JsonWriter out, List<Tag> value) throws IOException {

        }

        /**
         * Expects {"data":[{"name":...},...]}. Other keys are skipped; without "data" the list is
         * empty.
         */
        @Override
        public List<Tag> read(JsonReader in) throws IOException {
            List<Tag> tagList = new ArrayList<>();
            in.beginObject();
            while (in.hasNext()) {
                // The name is read first, then the value is peeked; a "data" that is null is
                // skipped like any other key, which leaves the list empty.
                if (in.nextName().equals("data") && in.peek() != JsonToken.NULL) {
                    in.beginArray();
                    while (in.hasNext()) {
                        // Every array element becomes a Tag even without a "name":
                        // [{"name":"a"},{"id":3}] gives two tags, and the second has a null name.
                        Tag tag = new Tag();
                        in.beginObject();
                        while (in.hasNext()) {
                            if (in.nextName().equals("name") && in.peek() != JsonToken.NULL) {
                                tag.setName(in.nextString());
                            } else {
                                in.skipValue();
                            }
                        }
                        in.endObject();
                        // If "data" appears twice, the tags from both arrays are appended to the
                        // same list.
                        tagList.add(tag);
                    }
                    in.endArray();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            return tagList;
        }
    }
}
