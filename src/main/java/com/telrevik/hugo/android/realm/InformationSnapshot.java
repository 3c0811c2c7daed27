/*
 * A Realm object holding an article's id, title and publish date, filled only by its nested
 * reader. The reader consumes exactly one JSON object from wherever the caller has positioned the
 * stream, copies the three known keys into a new unmanaged snapshot and leaves everything else at
 * its default.
 */
package com.telrevik.hugo.android.realm;

import com.telrevik.hugo.android.net.gson.DateTypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmObject;

import java.io.IOException;
import java.util.Date;

/**
 * The article a highlight belongs to, as embedded in the highlight.
 */
public class InformationSnapshot extends RealmObject {
    private String id;
    private String title;
    /**
     * Filled from the JSON key "publish_at" (not "published_at"), parsed by DateTypeAdapter.
     */
    private Date publishedAt;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPublishedAt(Date publishedAt) {
        this.publishedAt = publishedAt;
    }

    /**
     * Reads the bare object {"id","title","publish_at"}; other keys and nulls are skipped.
     */
    public static class TypeAdapter extends com.google.gson.TypeAdapter<InformationSnapshot> {
        @Override
        public void write(JsonWriter out, InformationSnapshot value) throws IOException {

        }

        @Override
        public InformationSnapshot read(JsonReader in) throws IOException {
            InformationSnapshot snapshot = new InformationSnapshot();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // Checked before the switch because nextString throws on a JSON null; skipping the
                // null leaves that field null instead.
                if (in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                switch (name) {
                    case "id":
                        snapshot.setId(in.nextString());
                        break;
                    case "title":
                        snapshot.setTitle(in.nextString());
                        break;
                    case "publish_at":
                        // A new DateTypeAdapter is made for each call and reads just this one
                        // value, leaving the stream at the next key.
                        snapshot.setPublishedAt(new DateTypeAdapter().read(in));
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            // A snapshot is always returned: an empty object {} yields one with id, title and
            // publishedAt all null.
            return snapshot;
        }
    }
}
