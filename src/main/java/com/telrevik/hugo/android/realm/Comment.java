/*
 * Stores a comment as a Realm object with plain accessors and builds comments from JSON.
 * TypeAdapter maps one object's snake_case keys onto the setters, and ListTypeAdapter runs it once
 * for each element of an array, collecting the results in order.
 */
package com.telrevik.hugo.android.realm;

import com.telrevik.hugo.android.net.gson.DateTypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A comment on an article or on a card (paragraph), with its author and the viewer's like state.
 */
public class Comment extends RealmObject {
    private String id;
    private String content;
    private Date createdAt;
    /**
     * Filled from the likes and liked keys; when a key is missing or null, the field keeps 0 or
     * false.
     */
    private int likes;
    private boolean liked;
    private String userName;
    private String userAvatar;
    private String informationId;
    private boolean isOfParagraphArticle;
    private String cardId;
    private String paragraphTitle;
    private String paragraphContent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getInformationId() {
        return informationId;
    }

    public void setInformationId(String informationId) {
        this.informationId = informationId;
    }

    public boolean getIsOfParagraphArticle() {
        return isOfParagraphArticle;
    }

    public void setIsOfParagraphArticle(boolean isOfParagraphArticle) {
        this.isOfParagraphArticle = isOfParagraphArticle;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getParagraphTitle() {
        return paragraphTitle;
    }

    public void setParagraphTitle(String paragraphTitle) {
        this.paragraphTitle = paragraphTitle;
    }

    public String getParagraphContent() {
        return paragraphContent;
    }

    public void setParagraphContent(String paragraphContent) {
        this.paragraphContent = paragraphContent;
    }

    /**
     * Reads one bare comment object. "paragraph_id" goes to cardId; unknown keys and nulls are
     * skipped.
     */
    public static class TypeAdapter extends com.google.gson.TypeAdapter<Comment> {
        @Override
        public void write(JsonWriter out, Comment value) throws IOException {

        }

        @Override
        public Comment read(JsonReader in) throws IOException {
            // A Comment made with new is standalone: it belongs to no Realm until copied into one,
            // so its setters work outside a write transaction.
            Comment comment = new Comment();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // Skipping a null keeps the field at its default (null, 0 or false) and keeps
                // nextString, nextInt and nextBoolean from throwing on a null token.
                if (in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                switch (name) {
                    case "id":
                        comment.setId(in.nextString());
                        break;
                    case "content":
                        comment.setContent(in.nextString());
                        break;
                    case "created_at":
                        // The value is known to be non-null here, so DateTypeAdapter reads the
                        // number: 1449037200.25 becomes a Date 1449037200250 ms after the epoch.
                        comment.setCreatedAt(new DateTypeAdapter().read(in));
                        break;
                    case "likes":
                        // nextInt also accepts a quoted integer such as "3"; a fractional value
                        // throws NumberFormatException.
                        comment.setLikes(in.nextInt());
                        break;
                    case "liked":
                        comment.setLiked(in.nextBoolean());
                        break;
                    case "user_name":
                        comment.setUserName(in.nextString());
                        break;
                    case "user_avatar":
                        comment.setUserAvatar(in.nextString());
                        break;
                    case "information_id":
                        comment.setInformationId(in.nextString());
                        break;
                    case "is_of_paragraph_article":
                        comment.setIsOfParagraphArticle(in.nextBoolean());
                        break;
                    case "paragraph_id":
                        comment.setCardId(in.nextString());
                        break;
                    case "paragraph_title":
                        comment.setParagraphTitle(in.nextString());
                        break;
                    case "paragraph_content":
                        comment.setParagraphContent(in.nextString());
                        break;
                    default:
                        // skipValue consumes nested values whole, e.g. "extra":[1,{"a":2}],
                        // leaving the reader at the next key.
                        in.skipValue();
                        break;
                }
            }
            // The reader is at the closing brace here, because every branch above consumes exactly
            // one value for each key.
            in.endObject();
            return comment;
        }
    }

    /**
     * Reads a bare array of comment objects, keeping the server's order.
     */
    public static class ListTypeAdapter extends com.google.gson.TypeAdapter<List<Comment>> {
        @Override
        public void write(JsonWriter out, List<Comment> value) throws IOException {

        }

        @Override
        public List<Comment> read(JsonReader in) throws IOException {
            // An empty array yields an empty list, never null.
            List<Comment> commentList = new ArrayList<>();
            // The next token must be an array; a JSON null or an object here makes beginArray
            // throw IllegalStateException.
            in.beginArray();
            while (in.hasNext()) {
                // A fresh TypeAdapter reads each element, and each element must be an object,
                // since read begins with beginObject.
                commentList.add(new TypeAdapter().read(in));
            }
            in.endArray();
            return commentList;
        }
    }
}
