/*
 * Models a stored paragraph of information, made of scalar text and metadata fields plus Realm
 * lists of origins, content blocks, keywords and related paragraph ids. JSON arrives through
 * ListTypeAdapter, which walks an array and hands each element to TypeAdapter. TypeAdapter sets
 * scalar fields directly and parses the "contents" array inline into ParagraphContent objects. It
 * passes each "origins" element to InformationOrigin.TypeAdapter and the keyword and
 * related-paragraph values to RealmString.TypeAdapter. concatContents later turns the parsed
 * content blocks back into a single HTML string. Parsing builds plain objects and opens no Realm.
 */
package com.telrevik.hugo.android.realm;

import com.telrevik.hugo.android.net.gson.DateTypeAdapter;
import com.telrevik.hugo.android.realm.primes.RealmString;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InformationParagraph extends RealmObject {

    /**
     * Primary key, filled from the JSON "id" key; it stays null when that key is missing or null.
     */
    @PrimaryKey
    private String id;
    private String type;
    private String url;
    private String title;
    private String titleInList;
    private String content;
    private Date createdAt;
    /**
     * Starts false and changes only when the JSON carries a non-null "is_fold".
     */
    private boolean isFolding = false;
    /**
     * Always non-null after TypeAdapter.read, even when the JSON has no "origins" key, because the
     * parser sets a list after its loop.
     */
    private RealmList<InformationOrigin> origins;
    /**
     * Unlike origins, this stays null after parsing when the JSON lacks "contents"; concatContents
     * checks for that null.
     */
    private RealmList<ParagraphContent> contents;
    private RealmList<RealmString> keywords;
    private RealmList<RealmString> relatedParagraphIds;
    /**
     * Stays 0 when "comments_count" is absent or null.
     */
    private int commentsCount;
    private boolean favored;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public RealmList<InformationOrigin> getOrigins() {
        return origins;
    }

    public void setOrigins(RealmList<InformationOrigin> origins) {
        this.origins = origins;
    }

    public RealmList<ParagraphContent> getContents() {
        return contents;
    }

    public void setContents(RealmList<ParagraphContent> contents) {
        this.contents = contents;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean getIsFolding() {
        return isFolding;
    }

    public void setIsFolding(boolean isFolding) {
        this.isFolding = isFolding;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public RealmList<RealmString> getKeywords() {
        return keywords;
    }

    public void setKeywords(RealmList<RealmString> keywords) {
        this.keywords = keywords;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RealmList<RealmString> getRelatedParagraphIds() {
        return relatedParagraphIds;
    }

    public void setRelatedParagraphIds(RealmList<RealmString> relatedParagraphIds) {
        this.relatedParagraphIds = relatedParagraphIds;
    }

    public String getTitleInList() {
        return titleInList;
    }

    public void setTitleInList(String titleInList) {
        this.titleInList = titleInList;
    }

    public boolean getFavored() {
        return favored;
    }

    public void setFavored(boolean favored) {
        this.favored = favored;
    }

    /**
     * Appends content blocks in list order: an "HTML" block adds its content unchanged, an "Image"
     * block adds an img tag with its URL, and any other type (matched case-sensitively, so "html"
     * too) adds nothing. For blocks [HTML "<p>a</p>", Image with url "x.png"] the result is
     * "<p>a</p><img src=\"x.png\"/>". A null paragraph, null contents or an empty list returns "".
     */
    public static String concatContents(InformationParagraph paragraph) {
        String ret = "";
        if (paragraph != null && paragraph.getContents() != null) {
            for (ParagraphContent paragraphContent : paragraph.getContents()) {
                if ("HTML".equals(paragraphContent.getType())) {
                    ret += paragraphContent.getContent();
                } else if ("Image".equals(paragraphContent.getType())) {
                    ret += "<img src=\"" + paragraphContent.getUrl() + "\"/>";
                }
            }
        }
        return ret;
    }

    public static class ListTypeAdapter extends com.google.gson.TypeAdapter<List<InformationParagraph>> {
        @Override
        public void write(JsonWriter out, List<InformationParagraph> value) throws IOException {

        }

        @Override
        public List<InformationParagraph> read(JsonReader reader) throws IOException {
            // Expects a top-level JSON array, and an empty array gives an empty list.
            List<InformationParagraph> informationParagraphs = new ArrayList<>();

            // One adapter instance is reused for every element, because its read keeps all working
            // state in locals created per call.
            TypeAdapter informationParagraphTypeAdapter = new TypeAdapter();

            reader.beginArray();
            while (reader.hasNext()) {
                informationParagraphs.add(informationParagraphTypeAdapter.read(reader));
            }
            reader.endArray();

            return informationParagraphs;
        }
    }

    public static class TypeAdapter extends com.google.gson.TypeAdapter<InformationParagraph> {
        @Override
        public void write(JsonWriter out, InformationParagraph value) throws IOException {

        }

        @Override
        public InformationParagraph read(JsonReader reader) throws IOException {
            // Expects the reader at the start of one paragraph object and leaves it just past that
            // object's closing brace.
            InformationParagraph informationParagraph = new InformationParagraph();
            // Origins are gathered here across the loop and attached once after it, so the
            // paragraph ends up with an empty list when none are given.
            RealmList<InformationOrigin> origins = new RealmList<>();
            // One date adapter per paragraph, used only for the "created_at" value.
            DateTypeAdapter createdAtTypeAdapter = new DateTypeAdapter();

            String name;
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();

                // A null value is skipped before the switch, so fields keep their defaults of
                // null, false or 0 instead of being handed null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }

                switch (name) {
                    case "id":
                        informationParagraph.setId(reader.nextString());
                        break;
                    case "type":
                        informationParagraph.setType(reader.nextString());
                        break;
                    case "title":
                        informationParagraph.setTitle(reader.nextString());
                        break;
                    case "title_in_list":
                        informationParagraph.setTitleInList(reader.nextString());
                        break;
                    case "content":
                        informationParagraph.setContent(reader.nextString());
                        break;
                    case "url":
                        informationParagraph.setUrl(reader.nextString());
                        break;
                    case "created_at":
                        informationParagraph.setCreatedAt(createdAtTypeAdapter.read(reader));
                        break;
                    case "is_favorited":
                        // Only a JSON boolean is accepted here; any other token, such as a number
                        // or string, is skipped and favored keeps its current value.
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            informationParagraph.setFavored(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "comments_count":
                        informationParagraph.setCommentsCount(reader.nextInt());
                        break;
                    case "is_fold":
                        // Unlike is_favorited, this key is read straight with nextBoolean, so its
                        // value must be a JSON boolean, because Gson's reader throws on any other
                        // token.
                        informationParagraph.setIsFolding(reader.nextBoolean());
                        break;
                    case "keywords":
                        // Hands the whole value to a new RealmString.TypeAdapter and stores its
                        // result as the keyword list.
                        informationParagraph.setKeywords((new RealmString.TypeAdapter()).read(reader));
                        break;
                    case "related_paragraphs":
                        informationParagraph.setRelatedParagraphIds((new RealmString.TypeAdapter()).read(reader));
                        break;
                    case "contents":
                        // A fresh list for each "contents" key, so a repeated key replaces the
                        // earlier list rather than adding to it.
                        RealmList<ParagraphContent> paragraphContents = new RealmList<>();
                        ParagraphContent paragraphContent;

                        reader.beginArray();
                        while (reader.hasNext()) {
                            paragraphContent = new ParagraphContent();

                            String _name;
                            reader.beginObject();
                            while (reader.hasNext()) {
                                _name = reader.nextName();

                                // Inside each block the same rule holds: a null value is skipped,
                                // so for example "url": null leaves that block's url unset.
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                    continue;
                                }

                                switch (_name) {
                                    case "type":
                                        paragraphContent.setType(reader.nextString());
                                        break;
                                    case "content":
                                        paragraphContent.setContent(reader.nextString());
                                        break;
                                    case "url":
                                        paragraphContent.setUrl(reader.nextString());
                                        break;
                                    case "size":
                                        // "size" is read positionally as integers: index 0 becomes
                                        // width and index 1 becomes height, while later entries
                                        // are read and ignored. [640, 480] gives width 640 and
                                        // height 480, and [640] sets only width.
                                        reader.beginArray();

                                        int sizeIndex = 0;
                                        while (reader.hasNext()) {
                                            int dimension = reader.nextInt();

                                            if (sizeIndex == 0) {
                                                paragraphContent.setWidth(dimension);
                                            } else if (sizeIndex == 1) {
                                                paragraphContent.setHeight(dimension);
                                            }

                                            // The counter advances for every entry, ignored ones
                                            // included, so the loop reads the array to its end
                                            // before endArray.
                                            ++sizeIndex;
                                        }

                                        reader.endArray();
                                        break;
                                    default:
                                        reader.skipValue();
                                        break;
                                }
                            }
                            reader.endObject();

                            // Each block is added once its object closes, which keeps the server's
                            // order that concatContents later follows.
                            paragraphContents.add(paragraphContent);
                        }
                        reader.endArray();

                        informationParagraph.setContents(paragraphContents);
                        break;
                    case "origins":
                        // Each element is parsed by a new InformationOrigin.TypeAdapter and
                        // appended to the shared list, so a repeated "origins" key appends to the
                        // list rather than replacing it.
                        reader.beginArray();
                        while (reader.hasNext()) {
                            origins.add((new InformationOrigin.TypeAdapter()).read(reader));
                        }
                        reader.endArray();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // Set after the loop, whether or not any "origins" key appeared.
            informationParagraph.setOrigins(origins);

            return informationParagraph;
        }
    }
}
