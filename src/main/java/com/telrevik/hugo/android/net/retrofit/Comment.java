/*
 * Retrofit 1 interface for comments on paragraphs and on information items, for the top-level
 * comment list, and for liking and unliking. It also holds the nested request and reply types and
 * their hand-written Gson adapters. Replies pass through AddCommentRet.TypeAdapter or
 * GetCommentsRet.TypeAdapter, which parse the envelope and hand each data value to the realm
 * Comment adapters. Requests go through CommentParams.TypeAdapter, which nests the text under a
 * comment key. The many GET overloads share one path each and differ only in which of the type,
 * from, upto and max query parameters they send.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface Comment { //评论

    /**
     * The reply is parsed into AddCommentRet, and CommentParams.TypeAdapter writes the body as
     * {"comment":{"content":...}}.
     */
    @POST("/paragraphs/{id}/comments.json")
    AddCommentRet commentCard(@Path("id") String id, @Body CommentParams params);

    /**
     * Sends all three paging parameters; max is a primitive int, so it always appears in the
     * query, e.g. max=20 adds max=20.
     */
    @GET("/paragraphs/{id}/comments.json")
    GetCommentsRet getCardComments(@Path("id") String id, @Query("from") String from,
                                   @Query("upto") String upto, @Query("max") int max);

    @GET("/paragraphs/{id}/comments.json")
    GetCommentsRet getCardCommentsUpto(@Path("id") String id, @Query("upto") String upto);

    @GET("/paragraphs/{id}/comments.json")
    GetCommentsRet getLatestCardComments(@Path("id") String id);

    /**
     * These overloads share a name and differ only in argument type, so passing an int sends max
     * and passing a String sends from.
     */
    @GET("/paragraphs/{id}/comments.json")
    GetCommentsRet getLatestCardComments(@Path("id") String id, @Query("max") int max);

    @GET("/paragraphs/{id}/comments.json")
    GetCommentsRet getLatestCardComments(@Path("id") String id, @Query("from") String from);

    @POST("/information/{id}/comments.json")
    AddCommentRet commentInformation(@Path("id") String id, @Body CommentParams params);

    /**
     * Same paging parameters as the paragraph calls, plus a type parameter that every information
     * overload carries.
     */
    @GET("/information/{id}/comments.json")
    GetCommentsRet getInformationComments(@Path("id") String id, @Query("type") String type,
                              @Query("from") String from, @Query("upto") String upto, @Query("max") int max);

    @GET("/information/{id}/comments.json")
    GetCommentsRet getInformationCommentsUpto(@Path("id") String id, @Query("type") String type, @Query("upto") String upto);

    @GET("/information/{id}/comments.json")
    GetCommentsRet getLatestInformationComments(@Path("id") String id, @Query("type") String type);

    @GET("/information/{id}/comments.json")
    GetCommentsRet getLatestInformationComments(@Path("id") String id, @Query("type") String type, @Query("max") int max);

    @GET("/information/{id}/comments.json")
    GetCommentsRet getLatestInformationComments(@Path("id") String id, @Query("type") String type, @Query("from") String from);

    /**
     * Hot and own-comment lists use fixed sub-paths, deep.json and me.json, with no paging
     * parameters, and reply in the same GetCommentsRet shape.
     */
    @GET("/information/{informationId}/comments/deep.json")
    GetCommentsRet getInformationHotComments(@Path("informationId") String informationId);

    @GET("/information/{informationId}/comments/me.json")
    GetCommentsRet getInformationUserComments(@Path("informationId") String informationId);

    /**
     * Top-level comment list filtered only by type; the overloads below add from, or from with
     * upto and max, or upto alone.
     */
    @GET("/comments.json")
    GetCommentsRet getUserComments(@Query("type") String type);

    @GET("/comments.json")
    GetCommentsRet getUserComments(@Query("type") String type, @Query("from") String from);

    @GET("/comments.json")
    GetCommentsRet getUserComments(@Query("type") String type, @Query("from") String from,
                                   @Query("upto") String upto, @Query("max") int max);

    @GET("/comments.json")
    GetCommentsRet getUserCommentsUpto(@Query("type") String type, @Query("upto") String upto);

    /**
     * Like and unlike return the raw Response, so no body is parsed.
     */
    @POST("/comments/{id}/like.json")
    Response likeComment(@Path("id") String id);

    @POST("/comments/{id}/unlike.json")
    Response unlikeComment(@Path("id") String id);


    /**
     * Reply envelope for a new comment: the created comment sits under the data key.
     */
    static class AddCommentRet {
        private com.telrevik.hugo.android.realm.Comment data;

        public com.telrevik.hugo.android.realm.Comment getData() {
            return data;
        }

        public void setData(com.telrevik.hugo.android.realm.Comment data) {
            this.data = data;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<AddCommentRet> {

            @Override
            public void write(JsonWriter out, AddCommentRet value) throws IOException {

            }

            @Override
            public AddCommentRet read(JsonReader in) throws IOException {
                AddCommentRet ret = new AddCommentRet();
                in.beginObject();
                while(in.hasNext()) {
                    String name = in.nextName();
                    if(in.peek() == JsonToken.NULL) {
                        in.skipValue();
                        continue;
                    }
                    switch (name) {
                        case "data":
                            // A new realm Comment adapter consumes the whole nested object,
                            // leaving the reader on the next key.
                            ret.setData(new com.telrevik.hugo.android.realm.Comment.TypeAdapter().read(in));
                            break;
                        default:
                            in.skipValue();
                            break;
                    }

                }
                // Consumes the closing brace; without it the enclosing reader would still be
                // inside this object.
                in.endObject();

                return ret;
            }
        }
    }

    /**
     * Paged list reply: latest and earliest arrive as JSON numbers, count as an int and data as a
     * comment array; any key that is absent or null keeps its default of 0 or null.
     */
    static class GetCommentsRet {
        private double latest;
        private double earliest;
        private int count;
        private List<com.telrevik.hugo.android.realm.Comment> data;

        public double getLatest() {
            return latest;
        }

        public void setLatest(double latest) {
            this.latest = latest;
        }

        public double getEarliest() {
            return earliest;
        }

        public void setEarliest(double earliest) {
            this.earliest = earliest;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<com.telrevik.hugo.android.realm.Comment> getData() {
            return data;
        }

        public void setData(List<com.telrevik.hugo.android.realm.Comment> data) {
            this.data = data;
        }


        public static class TypeAdapter extends com.google.gson.TypeAdapter<GetCommentsRet> {

            @Override
            public void write(JsonWriter out, GetCommentsRet value) throws IOException {

            }

            @Override
            public GetCommentsRet read(JsonReader in) throws IOException {
                GetCommentsRet ret = new GetCommentsRet();
                in.beginObject();
                while(in.hasNext()) {
                    String name = in.nextName();
                    // This skip must come before the switch, because nextDouble and nextInt throw
                    // on a NULL token instead of returning a default.
                    if(in.peek() == JsonToken.NULL) {
                        in.skipValue();
                        continue;
                    }
                    switch (name) {
                        case "latest":
                            ret.setLatest(in.nextDouble());
                            break;
                        case "earliest":
                            ret.setEarliest(in.nextDouble());
                            break;
                        case "data":
                            ret.setData(new com.telrevik.hugo.android.realm.Comment.ListTypeAdapter().read(in));
                            break;
                        case "count":
                            // nextInt throws if the number is not an exact int, so a count of 2.5
                            // fails the whole read.
                            ret.setCount(in.nextInt());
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
     * Request body for posting a comment; only the text is carried.
     */
    static class CommentParams {
        private String content;

        public CommentParams(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<CommentParams> {
            @Override
            public void write(JsonWriter out, CommentParams value) throws IOException {
                // Nests the text one level down: content "hi" is written as
                // {"comment":{"content":"hi"}}.
                out.beginObject();
                out.name("comment");
                    out.beginObject();
                    out.name("content").value(value.getContent());
                    out.endObject();
                out.endObject();
            }

            @Override
            public CommentParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }
}
