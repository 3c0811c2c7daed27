/*
 * A Realm object holding the optional tag id, search query and module id of a subscription, plus a
 * reader that fills it from one JSON object. Each value is set only when its key is present and
 * not null, so the getters return null for any parameter the response left out.
 */
package com.telrevik.hugo.android.realm;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmObject;

import java.io.IOException;

/**
 * Parameters of a subscription: a tag id, a search query or a module id, by subscription type.
 */
public class SubscriptionParameters extends RealmObject {
    /**
     * Filled from the JSON key "id", not "tag_id"; the reader maps it here.
     */
    private String tagId;
    private String query;
    private String moduleId;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Reads the keys SubscribeParams writes: "id" (the tag id), "query" and "module_id".
     */
    public static class TypeAdapter extends com.google.gson.TypeAdapter<SubscriptionParameters> {
        @Override
        public void write(JsonWriter out, SubscriptionParameters value) throws IOException {

        }

        @Override
        public SubscriptionParameters read(JsonReader in) throws IOException {
            SubscriptionParameters parameters = new SubscriptionParameters();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A JSON null is skipped before the switch, because nextString throws on null; the
                // field then keeps its null default.
                if (in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                switch (name) {
                    case "id":
                        // nextString also accepts a JSON number, so "id":15 is stored as the
                        // string "15".
                        parameters.setTagId(in.nextString());
                        break;
                    case "query":
                        parameters.setQuery(in.nextString());
                        break;
                    case "module_id":
                        parameters.setModuleId(in.nextString());
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            // Example: {"id":"9","query":null,"x":1} gives tagId "9", with query and moduleId left
            // null and "x" skipped.
            return parameters;
        }
    }
}
