/*
 * Stores text highlights in Realm. Each highlight records a start position, a length and a summary
 * for a span of an InformationSnapshot. TypeAdapter reads one highlight wrapped as {"data":{...}},
 * and ListTypeAdapter reads {"data":[...]}, where each array element is itself that wrapped form.
 * save upserts by id, and getHighlightList returns the stored highlights newest first. Each static
 * method opens and closes its own Realm instance.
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
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Highlight extends RealmObject {
    @PrimaryKey
    private String id;

    private Date createdAt;
    /**
     * A linked Realm object, filled by InformationSnapshot.TypeAdapter during parsing.
     */
    private InformationSnapshot information;
    /**
     * Read from JSON "started_at" with nextInt. Together with length, it marks the highlighted
     * span.
     */
    private int startedAt;
    private int length;

    private String contentSummary;

    public Highlight() {
    }

    /**
     * Delegates to the full constructor with a null id.
     */
    public Highlight(Date createdAt, InformationSnapshot information, int startedAt, int length, String content) {
        this(null, createdAt, information, startedAt, length, content);
    }

    /**
     * The content argument is stored as contentSummary.
     */
    public Highlight(String id, Date createdAt, InformationSnapshot information, int startedAt, int length, String content) {
        this.id = id;
        this.createdAt = createdAt;
        this.information = information;
        this.startedAt = startedAt;
        this.length = length;
        this.contentSummary = content;
    }

    public static class TypeAdapter extends com.google.gson.TypeAdapter<Highlight> {
        @Override
        public void write(JsonWriter out, Highlight value) throws IOException {

        }

        @Override
        public Highlight read(JsonReader in) throws IOException {
            Highlight highlight = new Highlight();
            DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();
            in.beginObject();
            // the highlight fields are wrapped in a "data" object
            if (!in.hasNext() || !in.nextName().equals("data")) {
                // An empty wrapper {} ends here and returns a Highlight with every field at its
                // default.
                in.endObject();
                return highlight;
            }
            // Only the value under "data" is parsed; the highlight's fields sit inside it.
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A null value is consumed and skipped, so that field keeps its default (null, or
                // 0 for the ints).
                if (in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                switch (name) {
                    case "id":
                        highlight.setId(in.nextString());
                        break;
                    case "created_at":
                        highlight.setCreatedAt(dateTypeAdapter.read(in));
                        break;
                    case "started_at":
                        highlight.setStartedAt(in.nextInt());
                        break;
                    case "length":
                        highlight.setLength(in.nextInt());
                        break;
                    case "content_summary":
                        highlight.setContentSummary(in.nextString());
                        break;
                    case "information":
                        // The nested object is handed to InformationSnapshot's own adapter, which
                        // must consume all of it before the loop reads the next name.
                        highlight.setInformation(new InformationSnapshot.TypeAdapter().read(in));
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            // The first endObject closes the inner "data" object and the second closes the
            // wrapper. Both are needed, or the caller's reader is left inside this element.
            in.endObject();
            in.endObject();
            return highlight;
        }
    }

    public static class ListTypeAdapter extends com.google.gson.TypeAdapter<List<Highlight>> {
        @Override
        public void write(JsonWriter out, List<Highlight> value) throws IOException {

        }

        @Override
        public List<Highlight> read(JsonReader in) throws IOException {
            List<Highlight> highlightList = new ArrayList<>();
            in.beginObject();
            while (in.hasNext()) {
                // Only the "data" array is collected, and other keys are skipped. For example,
                // {"data":[{"data":{"id":"h1","started_at":10,"length":5}}]} yields one highlight
                // with id "h1", startedAt 10 and length 5.
                if (in.nextName().equals("data")) {
                    in.beginArray();
                    while (in.hasNext()) {
                        // Each array element must carry its own {"data":{...}} wrapper, because
                        // TypeAdapter unwraps one level.
                        highlightList.add(new TypeAdapter().read(in));
                    }
                    in.endArray();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            return highlightList;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public InformationSnapshot getInformation() {
        return information;
    }

    public void setInformation(InformationSnapshot information) {
        this.information = information;
    }

    public int getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(int startedAt) {
        this.startedAt = startedAt;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getContentSummary() {
        return contentSummary;
    }

    public void setContentSummary(String contentSummary) {
        this.contentSummary = contentSummary;
    }

    /**
     * Upserts the list in one transaction, keyed on id, and returns the managed copies.
     */
    public static List<Highlight> save(List<Highlight> highlightList) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        List<Highlight> ret = realm.copyToRealmOrUpdate(highlightList);
        realm.commitTransaction();
        realm.close();
        return ret;
    }

    /**
     * Single-object form of the id-keyed upsert.
     */
    public static Highlight save(Highlight highlight) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        Highlight ret = realm.copyToRealmOrUpdate(highlight);
        realm.commitTransaction();
        realm.close();
        return ret;
    }

    public static RealmResults<Highlight> getHighlightList() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        RealmResults<Highlight> highLight = realm.where(Highlight.class).findAll();
        // The false argument sorts descending, so the newest highlight comes first.
        highLight.sort("createdAt", false);
        realm.close();
        return highLight;
    }

}
