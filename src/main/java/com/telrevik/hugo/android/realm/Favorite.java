/*
 * Caches the user's favorites in Realm. A favorite refers either to an article (the information*
 * fields) or to a paragraph inside one (the paragraph* fields). TypeAdapter maps one snake_case
 * JSON object onto those fields, using DateTypeAdapter for timestamps, and ListTypeAdapter reads a
 * bare array of them. The static methods upsert by id, delete by any of three ids, list favorites
 * newest first (all, articles only or paragraphs only), count them, and look up a favorite id from
 * a paragraph or article id. Each one opens and closes its own Realm instance.
 */
package com.telrevik.hugo.android.realm;

import android.text.TextUtils;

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

public class Favorite extends RealmObject {

    /**
     * Primary key that both save overloads use to decide between update and insert.
     */
    @PrimaryKey
    private String id;
    /**
     * Kept as the raw string from JSON "type"; no code here branches on it.
     */
    private String type;
    private Date createdAt;
    private String informationId;
    private String informationTitle;
    private Date informationCreatedAt;
    private Date informationPublishedAt;
    private String informationAuthor;
    private String informationOriginWebsite;
    private String informationThumbnail;
    private String informationSummary;
    private String paragraphTitle;
    /**
     * Filled from the JSON key "is_editor_choice". It stays false when that key is missing, null
     * or not a boolean.
     */
    private boolean isParagraphedArticle;
    /**
     * Filled from the JSON key "keyword_to_display".
     */
    private String informationKeyword;
    /**
     * A non-empty value puts this favorite in getCardFavoriteList and makes it findable by
     * getParagraphFavoriteId.
     */
    private String paragraphId;
    /**
     * Filled from the JSON key "paragraph_created_at".
     */
    private Date paragraphCreateAt;
    private String paragraphContent;

    public Favorite() {
    }

    public String getParagraphContent() {
        return paragraphContent;
    }

    public void setParagraphContent(String paragraphContent) {
        this.paragraphContent = paragraphContent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getParagraphCreateAt() {
        return paragraphCreateAt;
    }

    public void setParagraphCreateAt(Date paragraphCreateAt) {
        this.paragraphCreateAt = paragraphCreateAt;
    }

    public String getInformationId() {
        return informationId;
    }

    public void setInformationId(String informationId) {
        this.informationId = informationId;
    }

    public Date getInformationCreatedAt() {
        return informationCreatedAt;
    }

    public void setInformationCreatedAt(Date informationCreatedAt) {
        this.informationCreatedAt = informationCreatedAt;
    }

    public String getInformationTitle() {
        return informationTitle;
    }

    public void setInformationTitle(String informationTitle) {
        this.informationTitle = informationTitle;
    }

    public String getInformationAuthor() {
        return informationAuthor;
    }

    public void setInformationAuthor(String informationAuthor) {
        this.informationAuthor = informationAuthor;
    }

    public String getInformationOriginWebsite() {
        return informationOriginWebsite;
    }

    public void setInformationOriginWebsite(String informationOriginWebsite) {
        this.informationOriginWebsite = informationOriginWebsite;
    }

    public String getInformationThumbnail() {
        return informationThumbnail;
    }

    public void setInformationThumbnail(String informationThumbnail) {
        this.informationThumbnail = informationThumbnail;
    }

    public String getInformationSummary() {
        return informationSummary;
    }

    public void setInformationSummary(String informationSummary) {
        this.informationSummary = informationSummary;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getInformationPublishedAt() {
        return informationPublishedAt;
    }

    public void setInformationPublishedAt(Date informationPublishedAt) {
        this.informationPublishedAt = informationPublishedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getParagraphTitle() {
        return paragraphTitle;
    }

    public void setParagraphTitle(String paragraphTitle) {
        this.paragraphTitle = paragraphTitle;
    }

    public boolean getIsParagraphedArticle() {
        return isParagraphedArticle;
    }

    public void setIsParagraphedArticle(boolean isParagraphedArticle) {
        this.isParagraphedArticle = isParagraphedArticle;
    }

    public String getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(String paragraphId) {
        this.paragraphId = paragraphId;
    }

    public String getInformationKeyword() {
        return informationKeyword;
    }

    public void setInformationKeyword(String informationKeyword) {
        this.informationKeyword = informationKeyword;
    }


    public static class TypeAdapter extends com.google.gson.TypeAdapter<Favorite> {
        @Override
        public void write(JsonWriter out, Favorite value) throws IOException {

        }

        @Override
        public Favorite read(JsonReader in) throws IOException {
            Favorite favorite = new Favorite();
            // One date adapter is shared by every timestamp key in this object.
            DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // Nulls are skipped before the switch, so each case can call nextString or the
                // date adapter without its own null check. Skipped fields keep their defaults:
                // null for objects, false for the boolean.
                if (in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                switch (name) {
                    case "id":
                        favorite.setId(in.nextString());
                        break;
                    case "type":
                        favorite.setType(in.nextString());
                        break;
                    case "created_at":
                        favorite.setCreatedAt(dateTypeAdapter.read(in));
                        break;
                    case "information_id":
                        favorite.setInformationId(in.nextString());
                        break;
                    case "information_created_at":
                        favorite.setInformationCreatedAt(dateTypeAdapter.read(in));
                        break;
                    // The key is "information_publish_at", without the "ed", even though the field
                    // is informationPublishedAt.
                    case "information_publish_at":
                        favorite.setInformationPublishedAt(dateTypeAdapter.read(in));
                        break;
                    case "information_author":
                        favorite.setInformationAuthor(in.nextString());
                        break;
                    case "information_origin_website":
                        favorite.setInformationOriginWebsite(in.nextString());
                        break;
                    case "information_thumbnail":
                        favorite.setInformationThumbnail(in.nextString());
                        break;
                    case "information_title":
                        favorite.setInformationTitle(in.nextString());
                        break;
                    case "information_summary":
                        favorite.setInformationSummary(in.nextString());
                        break;
                    // nextBoolean only accepts a real JSON boolean and throws on other tokens. The
                    // peek therefore routes a value such as "true" (a string) to skipValue,
                    // leaving the flag false.
                    case "is_editor_choice":
                        if (in.peek() == JsonToken.BOOLEAN) {
                            boolean isEditorChoice = in.nextBoolean();
                            favorite.setIsParagraphedArticle(isEditorChoice);
                        } else {
                            in.skipValue();
                        }
                        break;
                    // Stored as informationKeyword, even though the JSON name does not start with
                    // "information".
                    case "keyword_to_display":
                        favorite.setInformationKeyword(in.nextString());
                        break;
                    case "paragraph_id":
                        favorite.setParagraphId(in.nextString());
                        break;
                    case "paragraph_created_at":
                        favorite.setParagraphCreateAt(dateTypeAdapter.read(in));
                        break;
                    case "paragraph_title":
                        favorite.setParagraphTitle(in.nextString());
                        break;
                    case "paragraph_content":
                        favorite.setParagraphContent(in.nextString());
                        break;
                    // Unknown keys are consumed so the reader stays aligned on the next name.
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return favorite;
        }


    }

    public static class ListTypeAdapter extends com.google.gson.TypeAdapter<List<Favorite>> {

        @Override
        public void write(JsonWriter out, List<Favorite> value) throws IOException {

        }

        @Override
        public List<Favorite> read(JsonReader in) throws IOException {
            List<Favorite> favoriteList = new ArrayList<>();
            // Expects a bare JSON array, unlike the Channel and Highlight list adapters, which
            // unwrap a "data" key first.
            in.beginArray();
            while (in.hasNext()) {
                // Each element must be one complete favorite object, read by a fresh TypeAdapter.
                favoriteList.add(new Favorite.TypeAdapter().read(in));
            }
            in.endArray();
            return favoriteList;
        }

    }

    /**
     * Upserts the whole list in one transaction and returns the managed copies. Rows whose ids are
     * not in the list stay stored.
     */
    public static List<Favorite> save(List<Favorite> datas) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        List<Favorite> ret = realm.copyToRealmOrUpdate(datas);
        realm.commitTransaction();
        realm.close();
        return ret;
    }


    /**
     * Single-object form of the upsert above, with the same id-keyed replace-or-insert.
     */
    public static Favorite save(Favorite data) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        Favorite ret = realm.copyToRealmOrUpdate(data);
        realm.commitTransaction();
        realm.close();
        return ret;
    }

    /**
     * Each given id is matched against the favorite id, paragraphId or informationId. Callers may
     * therefore pass either the favorite's own id or the id of the favorited paragraph or article.
     * Only the first match per id is removed, an id with no cached match is skipped, and all
     * removals commit together after the loop.
     */
    public static void delete(List<String> favoritesIds) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        // favoritesIds must be non-null. An empty list commits an empty transaction.
        for (int i = 0; i < favoritesIds.size(); i++) {
            // beginGroup and endGroup bracket the three alternatives as one OR condition. Passing
            // "p1" therefore deletes a favorite whose paragraphId is "p1" even though its own id
            // differs.
            Favorite favorite = realm.where(Favorite.class).beginGroup().equalTo("id", favoritesIds.get(i))
                    .or()
                    .equalTo("paragraphId", favoritesIds.get(i))
                    .or()
                    .equalTo("informationId", favoritesIds.get(i))
                    .endGroup().findFirst();
            if (favorite != null) {
                favorite.removeFromRealm();
            }
        }
        realm.commitTransaction();
        realm.close();
    }


    /**
     * Returns every favorite, articles and paragraphs alike.
     */
    public static RealmResults<Favorite> getAllFavoriteList() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        RealmResults<Favorite> favoriteList = realm.where(Favorite.class).findAll();
        // The false argument sorts descending, so the most recently created favorite comes first.
        favoriteList.sort("createdAt", false);
        realm.close();
        return favoriteList;
    }

    public static RealmResults<Favorite> getInformationFavoriteList() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        // Excludes rows whose informationId is null as well as those where it is an empty string,
        // so only article favorites remain. A row with both ids set appears here and in
        // getCardFavoriteList.
        RealmResults<Favorite> favoriteList = realm.where(Favorite.class)
                .isNotNull("informationId")
                .notEqualTo("informationId", "")
                .findAll();
        // Newest first, the same order as getAllFavoriteList.
        favoriteList.sort("createdAt", false);
        realm.close();
        return favoriteList;
    }


    /**
     * Keeps only paragraph favorites, using the same null-and-empty test on paragraphId.
     */
    public static RealmResults<Favorite> getCardFavoriteList() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        RealmResults<Favorite> favoriteList = realm.where(Favorite.class)
                .isNotNull("paragraphId")
                .notEqualTo("paragraphId", "")
                .findAll();
        favoriteList.sort("createdAt", false);
        realm.close();
        return favoriteList;
    }

    /**
     * Counts every stored favorite, whatever its type.
     */
    public static long getFavoritesCount() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        long count = realm.where(Favorite.class).count();
        realm.close();
        return count;
    }

    /**
     * Returns null without opening Realm when paragraphId is null or empty. It also returns null
     * when nothing matches; otherwise it returns the id of the first matching favorite.
     */
    public static String getParagraphFavoriteId(String paragraphId) {
        String favoriteId = null;
        if (!TextUtils.isEmpty(paragraphId)) {
            Realm realm = Realm.getInstance(SpiritApp.getSpirit());
            Favorite favorite = realm.where(Favorite.class).equalTo("paragraphId", paragraphId).findFirst();
            realm.close();
            if (favorite != null) {
                favoriteId = favorite.getId();
            }
        }
        return favoriteId;
    }

    /**
     * Same lookup as getParagraphFavoriteId, keyed on informationId, for article favorites.
     */
    public static String getArticleFavoriteId(String articleId) {
        String favoriteId = null;
        if (!TextUtils.isEmpty(articleId)) {
            Realm realm = Realm.getInstance(SpiritApp.getSpirit());
            Favorite favorite = realm.where(Favorite.class).equalTo("informationId", articleId).findFirst();
            realm.close();
            if (favorite != null) {
                favoriteId = favorite.getId();
            }
        }
        return favoriteId;
    }

}
