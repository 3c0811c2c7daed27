/*
 * A Realm object holding a single upload token string, filled by its nested reader from the
 * response envelope. The reader walks the outer object, steps into "data" and keeps only "token";
 * every other value is skipped whole.
 */
package com.telrevik.hugo.android.realm;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmObject;

import java.io.IOException;

/**
 * Upload token for the image store.
 */
public class QiniuToken extends RealmObject {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Reads the whole body {"data":{"token":...}}; other keys are skipped.
     */
    public static class TypeAdapter extends com.google.gson.TypeAdapter<QiniuToken> {
        @Override
        public void write(JsonWriter out, QiniuToken value) throws IOException {

        }

        @Override
        public QiniuToken read(JsonReader in) throws IOException {
            QiniuToken qiniuToken = new QiniuToken();
            in.beginObject();
            while (in.hasNext()) {
                // nextName() is the left operand, so it is consumed exactly once per key whatever
                // the result; a "data" that is null is skipped like any other key.
                if (in.nextName().equals("data") && in.peek() != JsonToken.NULL) {
                    in.beginObject();
                    while (in.hasNext()) {
                        // If "token" appears more than once, the last value wins.
                        if (in.nextName().equals("token") && in.peek() != JsonToken.NULL) {
                            qiniuToken.setToken(in.nextString());
                        } else {
                            in.skipValue();
                        }
                    }
                    in.endObject();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            // Returned even when no token was found, in which case token is null.
            return qiniuToken;
        }
    }
}
