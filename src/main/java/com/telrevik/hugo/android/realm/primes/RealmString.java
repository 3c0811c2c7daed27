package com.telrevik.hugo.android.realm.primes;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.IOException;

/**
 * A string wrapped as a Realm object, so lists of strings can be stored.
 */
public class RealmString extends RealmObject {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Reads a whole JSON array of strings, e.g. ["a","b"]. Null elements are skipped.
     */
    public static class TypeAdapter extends com.google.gson.TypeAdapter<RealmList<RealmString>> {
        @Override
        public void write(JsonWriter out, RealmList<RealmString> value) throws IOException {

        }

        @Override
        public RealmList<RealmString> read(JsonReader in) throws IOException {
            RealmList<RealmString> ret = new RealmList<>();
            in.beginArray();
            while (in.hasNext()) {
                if (in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                RealmString realmString = new RealmString();
                realmString.setValue(in.nextString());
                ret.add(realmString);
            }
            in.endArray();
            return ret;
        }
    }
}
