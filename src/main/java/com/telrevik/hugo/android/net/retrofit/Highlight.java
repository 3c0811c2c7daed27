/*
 * Retrofit 1 interface for text highlights: listed per information item or overall, fetched or
 * deleted by id, and added to an information item. List replies share a paged envelope parsed by
 * HighlightListRet.TypeAdapter, which hands the data array to the realm Highlight list adapter.
 * New highlights are sent as HighlightParams nested under a highlight key, while single-highlight
 * replies are typed as realm Highlight rather than wrapped in an envelope.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface Highlight { //标注

    /**
     * Per-item list overloads send no paging parameter, from, or upto.
     */
    @GET("/information/{id}/highlights.json")
    HighlightListRet getInfoHighlightList(@Path("id") String id);

    @GET("/information/{id}/highlights.json")
    HighlightListRet getInfoHighlightList(@Path("id") String id, @Query("from") String from);

    @GET("/information/{id}/highlights.json")
    HighlightListRet getInfoHighlightListUpto(@Path("id") String id,@Query("upto") String upto);

    /**
     * The reply is typed as a realm Highlight, not wrapped in a list envelope.
     */
    @POST("/information/{id}/highlights.json")
    com.telrevik.hugo.android.realm.Highlight addInfoHighlight(@Path("id") String id, @Body HighlightParams highlightParams);

    /**
     * Overall highlight list, paged the same way as the per-item list.
     */
    @GET("/highlights.json")
    HighlightListRet getHighlightList();

    @GET("/highlights.json")
    HighlightListRet getHighlightList(@Query("from") String from);

    @GET("/highlights.json")
    HighlightListRet getHighlightListUpto(@Query("upto") String upto);

    @GET("/highlights/{id}.json")
    com.telrevik.hugo.android.realm.Highlight getHighlight(@Path("id") String id);

    /**
     * Uses retrofit.http.DELETE with only a path id and no body; the raw Response is returned
     * unparsed.
     */
    @DELETE("/highlights/{id}.json")
    Response deleteHighlight(@Path("id") String id);

    /**
     * latest and earliest are kept as float, count as int, and the highlights from data; absent or
     * null keys keep 0 or null.
     */
    static class HighlightListRet {
        private float latest;
        private float earliest;
        private int count;
        private List<com.telrevik.hugo.android.realm.Highlight> highlightList;

        public float getLatest() {
            return latest;
        }

        public void setLatest(float latest) {
            this.latest = latest;
        }

        public float getEarliest() {
            return earliest;
        }

        public void setEarliest(float earliest) {
            this.earliest = earliest;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<com.telrevik.hugo.android.realm.Highlight> getHighlightList() {
            return highlightList;
        }

        public void setHighlightList(List<com.telrevik.hugo.android.realm.Highlight> highlightList) {
            this.highlightList = highlightList;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<HighlightListRet> {
            @Override
            public void write(JsonWriter out, HighlightListRet value) throws IOException {

            }

            @Override
            public HighlightListRet read(JsonReader in) throws IOException {
                HighlightListRet ret = new HighlightListRet();
                in.beginObject();
                while(in.hasNext()) {
                    String name = in.nextName();
                    if(in.peek() == JsonToken.NULL) {
                        in.skipValue();
                        continue;
                    }
                    switch (name) {
                        case "latest":
                            // Narrowed from double to float, so precision is limited to float's
                            // 24-bit significand.
                            ret.setLatest((float) in.nextDouble());
                            break;
                        case "earliest":
                            ret.setEarliest((float) in.nextDouble());
                            break;
                        case "count":
                            ret.setCount(in.nextInt());
                            break;
                        case "data":
                            ret.setHighlightList(new com.telrevik.hugo.android.realm.Highlight.ListTypeAdapter().read(in));
                            break;
                        default:
                            in.skipValue();
                            break;
                    }

                }
                in.endObject();

                return ret;
            }
        }
    }

    /**
     * Request body for a new highlight: a start offset, a length and the highlighted text.
     */
    static class HighlightParams {
        private int startedAt;
        private int length;
        private String content;

        /**
         * startedAt and length are plain ints and are sent as given.
         */
        public HighlightParams(int startedAt, int length, String content) {
            this.startedAt = startedAt;
            this.length = length;
            this.content = content;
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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<HighlightParams> {
            @Override
            public void write(JsonWriter out, HighlightParams value) throws IOException {
                out.beginObject();
                out.name("highlight");
                out.beginObject();
                out.name("started_at").value(value.getStartedAt());
                out.name("length").value(value.getLength());
                out.name("content").value(value.getContent());
                out.endObject();
                out.endObject();
            }

            @Override
            public HighlightParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }
}
