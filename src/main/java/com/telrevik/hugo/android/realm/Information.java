/*
 * Holds one article record stored in Realm, along with the JSON readers that build it from server
 * responses and the static helpers that save and query it. Parsed objects come from
 * readInformation or TypeAdapter. readInformation handles one bare object and is called for each
 * element by ListTypeAdapter. TypeAdapter handles one object wrapped under a "data" key. The save
 * methods fold in state already stored for the same id before copyToRealmOrUpdate replaces the
 * row. Boolean flags on the row (showDivider, hadBeenRead, isHot, isRecommended,
 * isLatestEditorPick, isHistoryEditorPick) mark which lists an article belongs to, and the query
 * helpers select and order by them. Each static helper opens its own Realm from the application
 * context and closes it before returning, while hasUpdates caches push-message ids in a static
 * list until resetUpdatedArticlesIds clears it.
 */
package com.telrevik.hugo.android.realm;

import android.content.Context;
import android.text.TextUtils;

import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.adapters.article.ParagraphTitle;
import com.telrevik.hugo.android.net.gson.DateTypeAdapter;
import com.telrevik.hugo.android.realm.primes.RealmString;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A RealmObject whose private fields are the stored columns. Instances are either plain objects
 * built by the constructors and readers, or stored rows returned by the query helpers.
 */
public class Information extends RealmObject {
    public final static String CHANNEL_APP = "app";

    /**
     * Values for informationType. newPdfInformation sets the pdf value and getPdfInformations
     * filters on it.
     */
    public static final String INFORMATION_TYPE_NORMAL = "normal";
    public static final String INFORMATION_TYPE_PDF = "pdf";
    public static final String INFORMATION_TYPE_PARAGRAPHED = "paragraphed";
    public static final String INFORMATION_TYPE_EXTERNAL = "external";

    public static final String TYPE_CARD = "Card";
    public static final String TYPE_PLAIN = "Plain";

    /**
     * Primary key. copyToRealmOrUpdate matches incoming objects to stored rows by this id, and
     * getArticle, setHadBeenRead and the editor-pick checks all query it.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String author;
    private Date createdAt;
    private Date publishedAt;
    private Date updatedAt;
    private InformationEditor editor;
    private String originUrl;
    private String originWebsite;
    private String originWebsiteUrl;
    private String summary;
    private String thumbnail;
    private String appThumbnail;
    private String content;
    private RealmList<RealmString> tags;
    private RealmList<RealmString> stocks;
    private RealmList<Comment> comments;
    private boolean editorPick;
    private RealmList<InformationParagraph> paragraphs;
    /**
     * Comma-joined channel ids, extended by the list save whenever a row with the same id is
     * already stored. getInformation selects rows whose string contains the requested channel id.
     */
    private String channelIds;
    private boolean favored;
    private String type;
    private String informationType;
    private boolean showBanner;
    private String url;
    private boolean isHot;
    private boolean isRecommended;
    private String label;
    private RealmList<Image> images;
    /**
     * Local read state; neither JSON reader sets it. The list save carries the stored value over,
     * and setHadBeenRead turns it on.
     */
    private boolean hadBeenRead;
    private int visit;
    private boolean followed;
    private String keyWord;
    private String category;
    /**
     * The list save clears this on every stored row, then sets it only on the last item of a list
     * saved with getLatest.
     */
    private boolean showDivider;
    private Date displayTime;
    private int paragraphSize;
    private String topicTitle;
    private String topicIconUrl;
    /**
     * No reader here fills this; it is carried by the copy constructor and is the sort key of
     * getRecommendedInformations.
     */
    private Date localCreatedAt;
    /**
     * isLatestEditorPick marks the current editor-pick list and isHistoryEditorPick the archived
     * one. A row can hold both, and each editor-pick writer keeps the other list's flag when it
     * rewrites a row.
     */
    private boolean isLatestEditorPick;
    private boolean isHistoryEditorPick;

    /**
     * Realm needs a public no-argument constructor to build instances, and both readers and
     * newPdfInformation start from it.
     */
    public Information() {
    }

    /**
     * Copies field by field into a new plain object, reading through the getters so a stored row
     * can be the source. A null source yields an object with every field at its default.
     */
    public Information(Information information) {
        if(information == null) {
            return;
        }

        id = information.getId();
        title = information.getTitle();
        author = information.getAuthor();
        createdAt = information.getCreatedAt();
        publishedAt = information.getPublishedAt();
        updatedAt = information.getUpdatedAt();
        editor = information.getEditor();
        originUrl = information.getOriginUrl();
        originWebsite = information.getOriginWebsite();
        originWebsiteUrl = information.getOriginWebsiteUrl();
        summary = information.getSummary();
        appThumbnail = information.getAppThumbnail();
        thumbnail = information.getThumbnail();
        type = information.getType();
        informationType = information.getInformationType();
        content = information.getContent();
        showBanner = information.getShowBanner();
        paragraphs = information.getParagraphs();
        editorPick = information.getEditorPick();
        tags = information.getTags();
        stocks = information.getStocks();
        comments = information.getComments();
        channelIds = information.getChannelIds();
        favored = information.getFavored();
        followed = information.getFollowed();
        url = information.getUrl();
        label = information.getLabel();
        visit = information.getVisit();
        displayTime = information.getDisplayTime();
        paragraphSize = information.getParagraphSize();
        topicTitle = information.getTopicTitle();
        topicIconUrl = information.getTopicIconUrl();
        isRecommended = information.getIsRecommended();
        isHot = information.getIsHot();
        hadBeenRead = information.getHadBeenRead();
        showDivider = information.getShowDivider();
        isLatestEditorPick = information.getIsLatestEditorPick();
        isHistoryEditorPick = information.getIsHistoryEditorPick();
        localCreatedAt = information.getLocalCreatedAt();
    }

    /**
     * Builds an unsaved pdf article from the information fields a Topic carries, so it can be
     * stored and later found by getPdfInformations. Fields the Topic does not supply, such as
     * channelIds, stay at their defaults.
     */
    public static Information newPdfInformation(Topic topic) {
        Information information = new Information();
        information.setId(topic.getInformationId());
        information.setPublishedAt(topic.getInformationPublishedAt());
        information.setTitle(topic.getInformationTitle());
        information.setThumbnail(topic.getInformationThumbnail());
        information.setAppThumbnail(topic.getInformationAppThumbnail());
        information.setKeyWord(topic.getInformationKeyword());
        information.setSummary(topic.getInformationSummary());
        information.setUrl(topic.getInformationUrl());
        information.setInformationType(INFORMATION_TYPE_PDF);

        return information;
    }

    public String getInformationType() {
        return informationType;
    }

    public void setInformationType(String informationType) {
        this.informationType = informationType;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicIconUrl() {
        return topicIconUrl;
    }

    public void setTopicIconUrl(String topicIconUrl) {
        this.topicIconUrl = topicIconUrl;
    }

    public Date getLocalCreatedAt() {
        return localCreatedAt;
    }

    public void setLocalCreatedAt(Date localCreatedAt) {
        this.localCreatedAt = localCreatedAt;
    }

    /**
     * Reads one bare JSON object into an unsaved Information; nothing is stored. The reader must
     * sit before the opening brace. Every branch below must consume exactly one value, or the
     * reader falls out of step with the next name.
     */
    public static Information readInformation(JsonReader jsonReader) throws IOException {
        Information information = new Information();
        DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();
        InformationEditor editor = null;

        jsonReader.beginObject();

        while(jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // Null values are skipped before the switch, so the nextString, nextBoolean and
            // nextInt calls never meet a JSON null and the field keeps its default.
            if(jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }

            switch (name) {
                // Both keys feed the id; if an object carries both, the one later in the stream
                // wins.
                case "information_id":
                    information.setId(jsonReader.nextString());
                    break;
                case "id":
                    information.setId(jsonReader.nextString());
                    break;
                case "title":
                    information.setTitle(jsonReader.nextString());
                    break;
                case "author":
                    information.setAuthor(jsonReader.nextString());
                    break;
                case "created_at":
                    // DateTypeAdapter consumes the value itself, so the reader stays aligned for
                    // the next name.
                    information.setCreatedAt(dateTypeAdapter.read(jsonReader));
                    break;
                case "publish_at":
                    information.setPublishedAt(dateTypeAdapter.read(jsonReader));
                    break;
                case "updated_at":
                    information.setUpdatedAt(dateTypeAdapter.read(jsonReader));
                    break;
                // The editor is created on the first editor key seen, so editor_id and editor_name
                // can arrive in either order and both land on the same object.
                case "editor_id":
                    if(editor == null) {
                        editor = new InformationEditor();
                    }
                    editor.setId(jsonReader.nextString());
                    break;
                case "editor_name":
                    if(editor == null) {
                        editor = new InformationEditor();
                    }
                    editor.setName(jsonReader.nextString());
                    break;
                case "origin_url":
                    information.setOriginUrl(jsonReader.nextString());
                    break;
                case "origin_website":
                    information.setOriginWebsite(jsonReader.nextString());
                    break;
                case "origin_website_url":
                    information.setOriginWebsiteUrl(jsonReader.nextString());
                    break;
                case "summary":
                    information.setSummary(jsonReader.nextString());
                    break;
                case "thumbnail":
                    information.setThumbnail(jsonReader.nextString());
                    break;
                case "app_thumbnail":
                    information.setAppThumbnail(jsonReader.nextString());
                    break;
                case "content":
                    information.setContent(jsonReader.nextString());
                    break;
                case "tags":
                    information.setTags((new RealmString.TypeAdapter()).read(jsonReader));
                    break;
                // This reader takes the key is_editor_choice, while TypeAdapter.read takes
                // is_editors_choice.
                case "is_editor_choice":
                    information.setEditorPick(jsonReader.nextBoolean());
                    break;
                case "is_favorited":
                    information.setFavored(jsonReader.nextBoolean());
                    break;
                case "type":
                    information.setType(jsonReader.nextString());
                    break;
                case "information_type":
                    information.setInformationType(jsonReader.nextString());
                    break;
                case "show_banner":
                    information.setShowBanner(jsonReader.nextBoolean());
                    break;
                case "url":
                    information.setUrl(jsonReader.nextString());
                    break;
                // Expects an object mapping each image url to a two-number array. For example,
                // {"a.jpg": [640, 480]} becomes one Image with url a.jpg, width 640 and height
                // 480; a third number would make endArray throw.
                case "image_sizes":
                    RealmList<Image> images = new RealmList<>();
                    jsonReader.beginObject();
                    while(jsonReader.hasNext()) {
                        Image image = new Image();
                        image.setUrl(jsonReader.nextName());
                        jsonReader.beginArray();
                        image.setWidth(jsonReader.nextInt());
                        image.setHeight(jsonReader.nextInt());
                        jsonReader.endArray();
                        images.add(image);
                    }
                    jsonReader.endObject();
                    information.setImages(images);
                    break;
                case "is_followed":
                    information.setFollowed(jsonReader.nextBoolean());
                    break;
                case "label":
                    information.setLabel(jsonReader.nextString());
                    break;
                case "category":
                    information.setCategory(jsonReader.nextString());
                    break;
                // Both spellings set keyWord; if both appear, the last one wins.
                case "keyword":
                case "keyword_to_display":
                    information.setKeyWord(jsonReader.nextString());
                    break;
                case "visit":
                    information.setVisit(jsonReader.nextInt());
                    break;
                case "display_time":
                    information.setDisplayTime(dateTypeAdapter.read(jsonReader));
                    break;
                case "paragraph_size":
                    information.setParagraphSize(jsonReader.nextInt());
                    break;
                case "topic_title":
                    information.setTopicTitle(jsonReader.nextString());
                    break;
                case "topic_icon_url":
                    information.setTopicIconUrl(jsonReader.nextString());
                    break;
                // Unknown keys are skipped with skipValue, which also consumes nested objects and
                // arrays, so extra server fields do not break parsing.
                default:
                    jsonReader.skipValue();
            }
        }

        jsonReader.endObject();


        // Only objects that carried an editor key get an editor; all others keep null.
        if(editor != null) {
            information.setEditor(editor);
        }

        return information;
    }

    /**
     * Same as the two-argument save with getLatest false: existing divider flags are still
     * cleared, but no new divider is placed.
     */
    public static List<Information> save(List<Information> informationList) {
        return save(informationList, false);
    }

    /**
     * Writes a parsed list, merging in stored state for each id, and returns the objects
     * copyToRealmOrUpdate produced. The steps run in this order: stored divider flags are cleared
     * in their own transaction, the divider goes to the last incoming item when getLatest is set,
     * stored values are folded into each incoming object, and then the whole list is written.
     */
    public static List<Information> save(List<Information> informationList, boolean getLatest) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        RealmResults<Information> showDividerInformations = realm.where(Information.class)
                .equalTo("showDivider", true)
                .findAll();
        realm.beginTransaction();
        for(int i = 0; i < showDividerInformations.size(); i++) {
            showDividerInformations.get(i).setShowDivider(false);
        }
        realm.commitTransaction();

        // A list of 20 items gets the flag on index 19; an empty list gets no divider, so after
        // this call no stored row has one.
        if(getLatest && informationList.size() > 0) {
            informationList.get(informationList.size() - 1).setShowDivider(true);
        }

        for(Information information : informationList) {
            // getArticle opens and closes its own Realm for each item. A null result means the id
            // is new, and the incoming object is written unchanged.
            Information localInformation = getArticle(information.getId());

            if(localInformation != null) {
                // copyToRealmOrUpdate overwrites the whole row, so the stored channel ids, read
                // state and list flags are carried into the incoming object first (a flag the
                // incoming row sets stays set). Channels are joined with the new value in front,
                // e.g. "3" + "," + "1,2" gives "3,1,2".
                information.setChannelIds(information.getChannelIds() + "," + localInformation.getChannelIds());
                information.setHadBeenRead(localInformation.getHadBeenRead());
                information.setIsLatestEditorPick(information.getIsLatestEditorPick() || localInformation.getIsLatestEditorPick());
                information.setIsHistoryEditorPick(information.getIsHistoryEditorPick() || localInformation.getIsHistoryEditorPick());
                information.setIsRecommended(information.getIsRecommended() || localInformation.getIsRecommended());
                information.setIsHot(information.getIsHot() || localInformation.getIsHot());
            }
        }


        // One transaction writes the whole list, replacing every column of each matching row with
        // the merged incoming values.
        realm.beginTransaction();
        List<Information> informations = realm.copyToRealmOrUpdate(informationList);
        realm.commitTransaction();
        realm.close();

        return informations;
    }

    /**
     * Writes a single object as given. Unlike the list save, no stored channel ids, read state or
     * list flags are merged, so any the object lacks are overwritten. Returns the argument, not
     * the stored result.
     */
    public static Information save(Information information) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(information);
        realm.commitTransaction();
        realm.close();

        return information;
    }

    /**
     * Marks each incoming article as an editor pick in the archived list and writes them all in
     * one transaction; null or empty input does nothing.
     */
    public static void saveHistoryEditorPicks(List<Information> informationList) {
        if(informationList == null || informationList.size() <= 0) {
            return;
        }

        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        realm.beginTransaction();
        for(Information information : informationList) {
            information.setEditorPick(true);
            information.setIsHistoryEditorPick(true);

            // This query runs inside the transaction before the list is written, so it sees the
            // row as currently stored. If that row is in the latest list, the flag is copied in so
            // the overwrite below does not drop it.
            Information cachedInfo = realm.where(Information.class)
                    .equalTo("id", information.getId())
                    .equalTo("isLatestEditorPick", true)
                    .findFirst();

            if(cachedInfo != null) {
                information.setIsLatestEditorPick(true);
            }
        }
        // Written once every incoming item has its flags set, still inside the same transaction as
        // the checks.
        realm.copyToRealmOrUpdate(informationList);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Archived editor picks; sort with false orders them by publishedAt, newest first.
     */
    public static RealmResults<Information> getHistoryEditorPickList() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        RealmResults<Information> informationList = realm.where(Information.class)
                .equalTo("isHistoryEditorPick", true)
                .findAll();
        informationList.sort("publishedAt", false);

        realm.close();

        return informationList;
    }

    /**
     * Replaces the latest editor-pick list with informationList in one transaction and keeps
     * archived rows. Example: stored A (latest only), B (both) and C (history only), incoming [B,
     * D]. A is deleted, B is first rewritten with latest cleared and then written again with both
     * flags, D gets latest only, and C is untouched. Null or empty input leaves the old list in
     * place.
     */
    public static void refreshCachedLatestEditorPicks(List<Information> informationList) {
        if(informationList == null || informationList.size() <= 0) {
            return;
        }

        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        realm.beginTransaction();
        // Rows that are only in the latest list are removed from the store outright.
        realm.where(Information.class)
                .equalTo("isLatestEditorPick", true)
                .equalTo("isHistoryEditorPick", false)
                .findAll().clear();

        // Rows in both lists stay stored but leave the latest list, by being written back as
        // copies with that flag cleared.
        RealmResults<Information> cachedInformations = realm.where(Information.class)
                .equalTo("isLatestEditorPick", true)
                .equalTo("isHistoryEditorPick", true)
                .findAll();

        List<Information> newCachedInformations = new ArrayList<>();
        for(Information cachedInformation : cachedInformations) {
            // The copy constructor carries over all fields except images, keyWord and category,
            // so those are set on the copy written back here.
            Information information = new Information(cachedInformation);
            information.setImages(cachedInformation.getImages());
            information.setKeyWord(cachedInformation.getKeyWord());
            information.setCategory(cachedInformation.getCategory());
            information.setIsLatestEditorPick(false);
            newCachedInformations.add(information);
        }
        // This write must come before the incoming list is written. Otherwise it would clear the
        // latest flag on items that are also in informationList, such as B in the example above.
        realm.copyToRealmOrUpdate(newCachedInformations);

        // Every incoming item becomes an editor pick in the latest list.
        for(Information information : informationList) {
            information.setEditorPick(true);
            information.setIsLatestEditorPick(true);

            // Keeps the history flag of an incoming item that is already archived, since
            // copyToRealmOrUpdate replaces all columns.
            Information cachedInfo = realm.where(Information.class)
                    .equalTo("id", information.getId())
                    .equalTo("isHistoryEditorPick", true)
                    .findFirst();

            if(cachedInfo != null) {
                information.setIsHistoryEditorPick(true);
            }
        }
        realm.copyToRealmOrUpdate(informationList);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Current editor picks, newest publishedAt first.
     */
    public static RealmResults<Information> getLatestEditorPickList() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        RealmResults<Information> informationList = realm.where(Information.class)
                .equalTo("isLatestEditorPick", true)
                .findAll();
        informationList.sort("publishedAt", false);

        realm.close();

        return informationList;
    }

    /**
     * Rows with followed set, which comes from is_followed in the JSON, newest publishedAt first.
     */
    public static RealmResults<Information> getFollowedInformation() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        RealmResults<Information> informationList =   realm.where(Information.class)
                .equalTo("followed", true)
                .findAll();
        informationList.sort("publishedAt", false);

        realm.close();

        return informationList;
    }

    /**
     * A null or empty channelId returns every stored article. Otherwise it returns rows whose
     * channelIds string contains the given text, newest publishedAt first.
     */
    public static RealmResults<Information> getInformation(String channelId) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        RealmResults<Information> informationList;
        if(TextUtils.isEmpty(channelId)) {
            informationList = realm.where(Information.class).findAll();
        } else {
            informationList = realm.where(Information.class)
                    .contains("channelIds", channelId)
                    .findAll();
        }

        informationList.sort("publishedAt", false);

        realm.close();

        return informationList;
    }

    /**
     * Rows whose informationType equals the pdf constant, such as those built by
     * newPdfInformation, newest first.
     */
    public static RealmResults<Information> getPdfInformations() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        RealmResults<Information> informationList = realm.where(Information.class)
                .equalTo("informationType", INFORMATION_TYPE_PDF)
                .findAll();

        informationList.sort("publishedAt", false);

        realm.close();

        return informationList;
    }

    /**
     * Recommended rows are ordered by localCreatedAt, newest first, rather than by publishedAt as
     * in the other lists.
     */
    public static RealmResults<Information> getRecommendedInformations() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        RealmResults<Information> informationList = realm.where(Information.class)
                .equalTo("isRecommended", true)
                .findAll();

        informationList.sort("localCreatedAt", false);

        realm.close();

        return informationList;
    }

    /**
     * Rows flagged isHot, newest publishedAt first.
     */
    public static RealmResults<Information> getHotInformations() {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        RealmResults<Information> informationList = realm.where(Information.class)
                .equalTo("isHot", true)
                .findAll();

        informationList.sort("publishedAt", false);

        realm.close();

        return informationList;
    }

    /**
     * Looks up one stored row by primary key; returns null when the id is not stored, which the
     * list save relies on to tell new ids apart.
     */
    public static Information getArticle(String articleId) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        Information article = realm.where(Information.class)
                .equalTo("id", articleId)
                .findFirst();

        realm.close();
        return article;
    }

    /**
     * An id that is not stored is skipped. The write happens only while the flag is still false.
     */
    public static void setHadBeenRead(String articleId) {
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());

        Information article = realm.where(Information.class)
                .equalTo("id", articleId)
                .findFirst();

        if(article != null && !article.getHadBeenRead()) {
            realm.beginTransaction();
            article.setHadBeenRead(true);
            realm.commitTransaction();
        }

        realm.close();
    }

    /**
     * Ids of information that a stored PushMessage refers to. Filled on the first hasUpdates call
     * and kept until resetUpdatedArticlesIds, so push messages stored in between are not seen.
     */
    private static List<String> updatedArticlesIds = null;
    /**
     * A null or empty id returns false without touching the store. The first non-empty call loads
     * the ids of all PushMessage rows, and later calls only scan the cached list.
     */
    public static boolean hasUpdates(String articleId) {
        if(TextUtils.isEmpty(articleId)) {
            return false;
        }

        if(updatedArticlesIds == null) {
            updatedArticlesIds = new ArrayList<>();

            Realm realm = Realm.getInstance(SpiritApp.getSpirit());

            RealmResults<PushMessage> pushMessages = realm.where(PushMessage.class).findAll();
            for(PushMessage pushMessage : pushMessages) {
                updatedArticlesIds.add(pushMessage.getInformationId());
            }

            realm.close();
        }

        return updatedArticlesIds.contains(articleId);
    }

    /**
     * Drops the cache so the next hasUpdates call reloads ids from the store; call it after push
     * messages are added or removed.
     */
    public static void resetUpdatedArticlesIds() {
        updatedArticlesIds = null;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(Date publishedAt) {
        this.publishedAt = publishedAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public InformationEditor getEditor() {
        return editor;
    }

    public void setEditor(InformationEditor editor) {
        this.editor = editor;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getOriginWebsite() {
        return originWebsite;
    }

    public void setOriginWebsite(String originWebsite) {
        this.originWebsite = originWebsite;
    }

    public String getOriginWebsiteUrl() {
        return originWebsiteUrl;
    }

    public void setOriginWebsiteUrl(String originWebsiteUrl) {
        this.originWebsiteUrl = originWebsiteUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public RealmList<RealmString> getTags() {
        return tags;
    }

    public void setTags(RealmList<RealmString> tags) {
        this.tags = tags;
    }

    public RealmList<RealmString> getStocks() {
        return stocks;
    }

    public void setStocks(RealmList<RealmString> stocks) {
        this.stocks = stocks;
    }

    public RealmList<Comment> getComments() {
        return comments;
    }

    public void setComments(RealmList<Comment> comments) {
        this.comments = comments;
    }

    public boolean getEditorPick() {
        return editorPick;
    }

    public void setEditorPick(boolean editorPick) {
        this.editorPick = editorPick;
    }

    public String getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(String channelIds) {
        this.channelIds = channelIds;
    }

    public boolean getFavored() {
        return favored;
    }

    public void setFavored(boolean favored) {
        this.favored = favored;
    }

    public RealmList<InformationParagraph> getParagraphs() {
        return paragraphs;
    }

    public void setParagraphs(RealmList<InformationParagraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getShowBanner() {
        return showBanner;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    /**
     * Returns originalSource unless it is null or empty, in which case the default source name
     * from the app's string resources is used.
     */
    public static String getOriginalSourceDefault(Context context, String originalSource) {
        if(TextUtils.isEmpty(originalSource))
        {
            return context.getString(R.string.DT_Finance);
        }

        return originalSource;
    }

    public String getAppThumbnail() {
        return appThumbnail;
    }

    public void setAppThumbnail(String appThumbnail) {
        this.appThumbnail = appThumbnail;
    }

    /**
     * Maps each paragraph to a ParagraphTitle in list order; a null list gives an empty list,
     * never null.
     */
    public static List<ParagraphTitle> getParagraphTitles(List<InformationParagraph> paragraphs) {
        List<ParagraphTitle> paragraphTitles = new ArrayList<>();
        if(paragraphs != null) {
            for(InformationParagraph paragraph : paragraphs) {
                paragraphTitles.add(new ParagraphTitle(paragraph.getType(), paragraph.getCommentsCount(), paragraph.getTitle(), paragraph.getTitleInList()));
            }
        }
        return paragraphTitles;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getIsHot() {
        return isHot;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    public boolean getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public RealmList<Image> getImages() {
        return images;
    }

    public void setImages(RealmList<Image> images) {
        this.images = images;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getHadBeenRead() {
        return hadBeenRead;
    }

    public void setHadBeenRead(boolean hadBeenRead) {
        this.hadBeenRead = hadBeenRead;
    }

    public int getVisit() {
        return visit;
    }

    public void setVisit(int visit) {
        this.visit = visit;
    }

    public boolean getFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean getShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public Date getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(Date displayTime) {
        this.displayTime = displayTime;
    }

    public int getParagraphSize() {
        return paragraphSize;
    }

    public void setParagraphSize(int paragraphSize) {
        this.paragraphSize = paragraphSize;
    }

    public boolean getIsLatestEditorPick() {
        return isLatestEditorPick;
    }

    public void setIsLatestEditorPick(boolean isLatestEditorPick) {
        this.isLatestEditorPick = isLatestEditorPick;
    }

    public boolean getIsHistoryEditorPick() {
        return isHistoryEditorPick;
    }

    public void setIsHistoryEditorPick(boolean isHistoryEditorPick) {
        this.isHistoryEditorPick = isHistoryEditorPick;
    }

    /**
     * Gson adapter for a single-article response, where the article sits under a data key and may
     * include its paragraphs.
     */
    public static class TypeAdapter extends com.google.gson.TypeAdapter<Information> {
        @Override
        public void write(JsonWriter jsonWriter, Information information) throws IOException {
        }

        /**
         * Reads an outer object whose first key is expected to be data, and parses only that inner
         * object. An empty outer object returns an Information with all fields at their defaults.
         */
        @Override
        public Information read(JsonReader jsonReader) throws IOException {
            Information information = new Information();
            DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();
            InformationEditor editor = null;
            // Paragraphs collect here while the data object is read and are attached only after
            // parsing ends.
            RealmList<InformationParagraph> paragraphs = new RealmList<>();

            jsonReader.beginObject();

            if(jsonReader.hasNext() && jsonReader.nextName().equals("data")) {
                jsonReader.beginObject();

                while(jsonReader.hasNext()) {
                    String name = jsonReader.nextName();

                    // As in readInformation, null values are skipped so the typed reads below
                    // never meet a JSON null.
                    if(jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.skipValue();
                        continue;
                    }

                    switch (name) {
                        case "information_id":
                            information.setId(jsonReader.nextString());
                            break;
                        case "id":
                            information.setId(jsonReader.nextString());
                            break;
                        case "information_type":
                            information.setInformationType(jsonReader.nextString());
                            break;
                        case "title":
                            information.setTitle(jsonReader.nextString());
                            break;
                        case "author":
                            information.setAuthor(jsonReader.nextString());
                            break;
                        case "created_at":
                            information.setCreatedAt(dateTypeAdapter.read(jsonReader));
                            break;
                        case "publish_at":
                            information.setPublishedAt(dateTypeAdapter.read(jsonReader));
                            break;
                        case "updated_at":
                            information.setUpdatedAt(dateTypeAdapter.read(jsonReader));
                            break;
                        case "type":
                            information.setType(jsonReader.nextString());
                            break;
                        case "editor_id":
                            if(editor == null) {
                                editor = new InformationEditor();
                            }
                            editor.setId(jsonReader.nextString());
                            break;
                        case "editor_name":
                            if(editor == null) {
                                editor = new InformationEditor();
                            }
                            editor.setName(jsonReader.nextString());
                            break;
                        case "origin_url":
                            information.setOriginUrl(jsonReader.nextString());
                            break;
                        case "origin_website":
                            information.setOriginWebsite(jsonReader.nextString());
                            break;
                        case "origin_website_url":
                            information.setOriginWebsiteUrl(jsonReader.nextString());
                            break;
                        case "summary":
                            information.setSummary(jsonReader.nextString());
                            break;
                        case "thumbnail":
                            information.setThumbnail(jsonReader.nextString());
                            break;
                        case "app_thumbnail":
                            information.setAppThumbnail(jsonReader.nextString());
                            break;
                        case "content":
                            information.setContent(jsonReader.nextString());
                            break;
                        case "tags":
                            information.setTags((new RealmString.TypeAdapter()).read(jsonReader));
                            break;
                        case "is_editors_choice":
                            information.setEditorPick(jsonReader.nextBoolean());
                            break;
                        // Each array element is handed, in order, to
                        // InformationParagraph.TypeAdapter; readInformation has no paragraphs case
                        // and skips them.
                        case "paragraphs":
                            jsonReader.beginArray();
                            while(jsonReader.hasNext()) {
                                paragraphs.add((new InformationParagraph.TypeAdapter()).read(jsonReader));
                            }
                            jsonReader.endArray();
                            break;
                        case "is_favorited":
                            information.setFavored(jsonReader.nextBoolean());
                            break;
                        case "show_banner":
                            information.setShowBanner(jsonReader.nextBoolean());
                            break;
                        case "url":
                            information.setUrl(jsonReader.nextString());
                            break;
                        // Same url-to-[width, height] layout as in readInformation; each entry
                        // must hold exactly two numbers.
                        case "image_sizes":
                            RealmList<Image> images = new RealmList<>();
                            jsonReader.beginObject();
                            while(jsonReader.hasNext()) {
                                Image image = new Image();
                                image.setUrl(jsonReader.nextName());
                                jsonReader.beginArray();
                                image.setWidth(jsonReader.nextInt());
                                image.setHeight(jsonReader.nextInt());
                                jsonReader.endArray();
                                images.add(image);
                            }
                            jsonReader.endObject();
                            information.setImages(images);
                            break;
                        case "is_followed":
                            information.setFollowed(jsonReader.nextBoolean());
                            break;
                        case "category":
                            information.setCategory(jsonReader.nextString());
                            break;
                        case "keyword":
                        case "keyword_to_display":
                            information.setKeyWord(jsonReader.nextString());
                            break;
                        case "visit":
                            information.setVisit(jsonReader.nextInt());
                            break;
                        case "display_time":
                            information.setDisplayTime(dateTypeAdapter.read(jsonReader));
                            break;
                        case "paragraph_size":
                            information.setParagraphSize(jsonReader.nextInt());
                            break;
                        case "topic_title":
                            information.setTopicTitle(jsonReader.nextString());
                            break;
                        case "topic_icon_url":
                            information.setTopicIconUrl(jsonReader.nextString());
                            break;
                        // Keys not listed, including label, which readInformation does read, are
                        // skipped.
                        default:
                            jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            }

            jsonReader.endObject();

            // The editor is attached only if an editor key appeared inside data.
            if(editor != null) {
                information.setEditor(editor);
            }

            // An empty or missing paragraphs array leaves paragraphs null rather than an empty
            // list.
            if(paragraphs.size() > 0) {
                information.setParagraphs(paragraphs);
            }

            return information;
        }
    }

    /**
     * Gson adapter for a bare JSON array of article objects, each parsed by readInformation with
     * no data envelope; an empty array yields an empty list.
     */
    public static class ListTypeAdapter extends com.google.gson.TypeAdapter<List<Information>> {
        @Override
        public void write(JsonWriter jsonWriter, List<Information> informationList) throws IOException {
        }

        @Override
        public List<Information> read(JsonReader jsonReader) throws IOException {
            List<Information> informationList = new ArrayList<>();

            jsonReader.beginArray();

            while (jsonReader.hasNext()) {
                informationList.add(Information.readInformation(jsonReader));

            }

            jsonReader.endArray();
            return informationList;
        }
    }
}
