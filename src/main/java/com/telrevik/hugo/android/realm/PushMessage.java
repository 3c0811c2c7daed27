/*
 * Stores incoming push notifications as Realm objects and keeps the read flag of the related
 * Information in step. A raw JSON payload passes through createFromString into TypeAdapter, which
 * maps payload keys to fields and then assigns an id and, if needed, a fallback date.
 * insertNewMessge and removeAllMessages each open a Realm for the app context and change data
 * inside one transaction. Each then commits, closes the Realm and calls
 * Information.resetUpdatedArticlesIds, in that order. hadBeenRead is never set from JSON, so a
 * parsed message starts with it false.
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
import java.io.StringReader;
import java.util.Date;

public class PushMessage extends RealmObject {
    @PrimaryKey
    private String id;
    private String title;
    private String summary;
    private Date date;
    private String informationId;
    private String thumbnail;
    private String paragraphId;
    private String informationType;
    private String notificationType;
    private boolean hadBeenRead;

    public PushMessage() {
    }

    /**
     * The string must hold a single JSON object, which is read through a fresh TypeAdapter.
     */
    public static PushMessage createFromString(String content) throws IOException {
        return (new TypeAdapter()).read(new JsonReader(new StringReader(content)));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getInformationId() {
        return informationId;
    }

    public void setInformationId(String informationId) {
        this.informationId = informationId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(String paragraphId) {
        this.paragraphId = paragraphId;
    }

    public String getInformationType() {
        return informationType;
    }

    public void setInformationType(String informationType) {
        this.informationType = informationType;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public boolean getHadBeenRead() {
        return hadBeenRead;
    }

    public void setHadBeenRead(boolean hadBeenRead) {
        this.hadBeenRead = hadBeenRead;
    }

    /**
     * Runs findAll on PushMessage with no filter or sort.
     */
    public static RealmResults<PushMessage> getPushMessages() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        RealmResults<PushMessage> pushMessages = realm.where(PushMessage.class).findAll();
        realm.close();
        return pushMessages;
    }

    /**
     * In one transaction, upserts the message and then marks unread the Information whose id
     * equals the message's informationId, if one exists. A message whose informationId matches no
     * Information is still stored.
     */
    public static void insertNewMessge(PushMessage message) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();

        // Upserts by primary key: a stored message with the same id is overwritten rather than
        // causing a duplicate-key failure.
        realm.copyToRealmOrUpdate(message);

        Information information = realm.where(Information.class).equalTo("id", message.getInformationId()).findFirst();
        if (information != null) {
            information.setHadBeenRead(false);
        }

        realm.commitTransaction();
        realm.close();

        Information.resetUpdatedArticlesIds();
    }

    public static void removeAllMessages(String informationId) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();

        // Matches on informationId, so every message tied to that information goes, not just one;
        // when nothing matches, nothing is removed.
        RealmResults<PushMessage> ret = realm.where(PushMessage.class).equalTo("informationId", informationId).findAll();
        // Clearing the results deletes the matched objects from the Realm, which is why this call
        // runs inside the transaction.
        ret.clear();

        realm.commitTransaction();
        realm.close();

        Information.resetUpdatedArticlesIds();
    }

    public static class TypeAdapter extends com.google.gson.TypeAdapter<PushMessage> {
        @Override
        public void write(JsonWriter out, PushMessage value) throws IOException {

        }

        @Override
        public PushMessage read(JsonReader reader) throws IOException {
            PushMessage pushMessage = new PushMessage();
            DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();

            String name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();

                // A null value is skipped, so a null "created_at" falls through to the
                // current-time default further down.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }

                switch (name) {
                    case "title":
                        pushMessage.setTitle(reader.nextString());
                        break;
                    // The payload's "content" key fills the summary field.
                    case "content":
                        pushMessage.setSummary(reader.nextString());
                        break;
                    case "thumbnail":
                        pushMessage.setThumbnail(reader.nextString());
                        break;
                    case "information_id":
                        pushMessage.setInformationId(reader.nextString());
                        break;
                    case "created_at":
                        pushMessage.setDate(dateTypeAdapter.read(reader));
                        break;
                    case "notification_type":
                        pushMessage.setNotificationType(reader.nextString());
                        break;
                    case "paragraph_id":
                        pushMessage.setParagraphId(reader.nextString());
                        break;
                    case "information_type":
                        pushMessage.setInformationType(reader.nextString());
                        break;
                    // Keys not listed here, including any "id", are skipped, because the id is
                    // assigned after parsing.
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();

            // The primary key is the current time in milliseconds written as a decimal string; a
            // clock reading of 1500 gives "1500".
            pushMessage.setId("" + (new Date()).getTime());
            // When "created_at" is missing or null, the time of parsing becomes the message date.
            if (pushMessage.getDate() == null) {
                pushMessage.setDate(new Date());
            }

            return pushMessage;
        }
    }
}
