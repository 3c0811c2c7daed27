/*
 * Holds a Realm-persisted record of where a piece of information came from: an id, a website name
 * and that website's URL. The nested TypeAdapter builds one from a JSON object by mapping the keys
 * origin_id, origin_website and origin_url onto the three fields. The copy constructor makes a new
 * instance with the same three values. InformationParagraph's parser calls this adapter once for
 * each element of its "origins" array.
 */
package com.telrevik.hugo.android.realm;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmObject;

import java.io.IOException;

public class InformationOrigin extends RealmObject {
    private String informationId;
    private String originalWebsite;
    private String originalWebsiteUrl;

    public InformationOrigin() {

    }

    /**
     * Copies the three fields one by one, and the copy starts unmanaged like any RealmObject
     * created with new.
     */
    public InformationOrigin(InformationOrigin copyFrom) {
        this.informationId = copyFrom.informationId;
        this.originalWebsite = copyFrom.originalWebsite;
        this.originalWebsiteUrl = copyFrom.originalWebsiteUrl;
    }

    public String getInformationId() {
        return informationId;
    }

    public void setInformationId(String informationId) {
        this.informationId = informationId;
    }

    public String getOriginalWebsite() {
        return originalWebsite;
    }

    public void setOriginalWebsite(String originalWebsite) {
        this.originalWebsite = originalWebsite;
    }

    public String getOriginalWebsiteUrl() {
        return originalWebsiteUrl;
    }

    public void setOriginalWebsiteUrl(String originalWebsiteUrl) {
        this.originalWebsiteUrl = originalWebsiteUrl;
    }

    public static class TypeAdapter extends com.google.gson.TypeAdapter<InformationOrigin> {
        @Override
        public void write(JsonWriter out, InformationOrigin value) throws IOException {

        }

        @Override
        public InformationOrigin read(JsonReader reader) throws IOException {
            // Expects the reader at the start of an object and consumes it through its closing
            // brace, so any key that is absent leaves its field null.
            InformationOrigin informationOrigin = new InformationOrigin();

            String name;
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();

                // A JSON null is consumed and skipped before the switch, so no setter receives
                // null; for example {"origin_id": null} leaves informationId null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }

                switch (name) {
                    case "origin_id":
                        informationOrigin.setInformationId(reader.nextString());
                        break;
                    case "origin_website":
                        informationOrigin.setOriginalWebsite(reader.nextString());
                        break;
                    case "origin_url":
                        informationOrigin.setOriginalWebsiteUrl(reader.nextString());
                        break;
                    // An unknown key is skipped along with its whole value, including nested
                    // objects or arrays, so extra server fields don't stop parsing.
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return informationOrigin;
        }
    }
}
