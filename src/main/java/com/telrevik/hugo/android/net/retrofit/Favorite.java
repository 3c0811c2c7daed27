/*
 * Retrofit 1 interface for adding, listing and deleting favorites, with two nested classes that
 * each serve as both request body and parsed reply through hand-written Gson adapters. Adding
 * writes a single id keyed by its kind and reads the created favorite back from data. Deleting
 * writes a list of ids, and listing parses a paged envelope whose data array goes to the realm
 * Favorite list adapter. The string constants supply the type query values and the id key names
 * these classes use.
 */
package com.telrevik.hugo.android.net.retrofit;

import android.text.TextUtils;

import com.telrevik.hugo.android.net.DELETE;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface Favorite { //喜欢

    /**
     * TYPE_ constants are values for the type query parameter; ID_TYPE_ constants are JSON key
     * names for FavoriteParams.idType.
     */
    String TYPE_INFORMATION = "Information";
    String TYPE_PARAGRAPH = "Paragraph";
    String ID_TYPE_INFORMATION = "information_id";
    String ID_TYPE_PARAGRAPH = "paragraph_id";
    String TYPE_ALL = "All";
    String ID_TYPE_FAVORITE = "favorite_id";

    /**
     * Posts one id under its key and returns a FavoriteParams whose favorite field holds the
     * parsed data; idType and id in the reply stay null.
     */
    @POST("/favorites.json")
    FavoriteParams addFavorite(@Body FavoriteParams params);

    /**
     * Uses the package's own DELETE annotation rather than retrofit.http.DELETE, together with a
     * body, so the ids travel as {"ids":[...]}.
     */
    @DELETE("/favorites.json")
    Response deleteFavorites(@Body FavoritesParams params);

    /**
     * Listing overloads differ only in the paging parameter sent with type: none, from, or upto.
     */
    @GET("/favorites.json")
    FavoritesParams getFavorites(@Query("type") String type);

    @GET("/favorites.json")
    FavoritesParams getFavorites(@Query("type") String type, @Query("from") String from);

    @GET("/favorites.json")
    FavoritesParams getFavoritesUpto(@Query("type") String type, @Query("upto") String upto);

    /**
     * Serves both directions: callers fill idType and id for writing, while read fills only
     * favorite.
     */
    static class FavoriteParams {
        public com.telrevik.hugo.android.realm.Favorite favorite;
        public String idType;
        public String id;

        /**
         * Used by the reader, which bypasses the empty-argument check in the other constructor.
         */
        public FavoriteParams() {

        }

        /**
         * Rejects a null or empty idType or id with IllegalArgumentException, e.g.
         * (ID_TYPE_PARAGRAPH, "") throws while (ID_TYPE_PARAGRAPH, "42") succeeds.
         */
        public FavoriteParams(String idType, String id) {
            this.idType = idType;
            this.id = id;
            if(TextUtils.isEmpty(this.idType) || TextUtils.isEmpty(this.id)) {
                throw new IllegalArgumentException("idType and id can't be empty");
            }
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<FavoriteParams> {
            @Override
            public void write(JsonWriter out, FavoriteParams value) throws IOException {
                // The key name comes from idType, so (ID_TYPE_PARAGRAPH, "42") is written as
                // {"paragraph_id":"42"}.
                out.beginObject();
                out.name(value.idType).value(value.id);
                out.endObject();
            }

            @Override
            public FavoriteParams read(JsonReader in) throws IOException {
                FavoriteParams ret = new FavoriteParams();
                in.beginObject();
                while(in.hasNext()) {
                    String name = in.nextName();
                    if (in.peek() == JsonToken.NULL) {
                        in.skipValue();
                        continue;
                    }
                    switch (name) {
                        case "data":
                            ret.favorite = new com.telrevik.hugo.android.realm.Favorite.TypeAdapter().read(in);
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
     * Paged favorites reply when read, or a list of ids when written; ids has no accessor and is
     * set only by the one-argument constructor.
     */
    static class FavoritesParams {
        private float latest;
        private float earliest;
        private int count;
        private List<com.telrevik.hugo.android.realm.Favorite> favoriteList;
        private List<String> ids;

        public FavoritesParams() {

        }

        public FavoritesParams(List<String> ids) {
            this.ids = ids;
        }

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

        public List<com.telrevik.hugo.android.realm.Favorite> getFavoriteList() {
            return favoriteList;
        }

        public void setFavoriteList(List<com.telrevik.hugo.android.realm.Favorite> favoriteList) {
            this.favoriteList = favoriteList;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<FavoritesParams> {
            @Override
            public void write(JsonWriter out, FavoritesParams value) throws IOException {
                out.beginObject();
                out.name("ids");
                out.beginArray();
                if(value.ids != null) {
                    for(String id : value.ids) {
                        out.value(id);
                    }
                }
                out.endArray();
                out.endObject();
            }

            @Override
            public FavoritesParams read(JsonReader in) throws IOException {
                FavoritesParams ret = new FavoritesParams();
                in.beginObject();
                while(in.hasNext()) {
                    String name = in.nextName();
                    if (in.peek() == JsonToken.NULL) {
                        in.skipValue();
                        continue;
                    }
                    switch (name) {
                        case "latest":
                            // The double is narrowed to float, so large values are rounded, e.g.
                            // 1234567.89 is stored as 1234567.875.
                            ret.setLatest((float) in.nextDouble());
                            break;
                        case "earliest":
                            ret.setEarliest((float) in.nextDouble());
                            break;
                        case "count":
                            ret.setCount(in.nextInt());
                            break;
                        case "data":
                            ret.setFavoriteList(new com.telrevik.hugo.android.realm.Favorite.ListTypeAdapter().read(in));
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
}
