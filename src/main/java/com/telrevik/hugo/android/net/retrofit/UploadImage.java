/*
 * Declares a Retrofit call that POSTs a request body to /uptokens.json and maps the response into
 * a QiniuToken. The nested adapter turns any QiniuTokenParams into the same fixed JSON object, so
 * the caller's instance only selects the adapter.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.telrevik.hugo.android.realm.QiniuToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Contains the API (getQiniuToken) needed to upload an image to QiniuCloud
 */
public interface UploadImage {

    /**
     * With no callback parameter and a non-void return type, this Retrofit method runs
     * synchronously and blocks the calling thread until the token arrives.
     */
    @POST("/uptokens.json")
    QiniuToken getQiniuToken(@Body QiniuTokenParams params);

    public static class QiniuTokenParams {

        public static class TypeAdapter extends com.google.gson.TypeAdapter<QiniuTokenParams> {
            @Override
            public void write(JsonWriter out, QiniuTokenParams value) throws IOException {
                out.beginObject();
                // The value's contents are never read, so every request body is the literal
                // {"usage":"avatar"}.
                out.name("usage").value("avatar");
                out.endObject();
            }

            @Override
            public QiniuTokenParams read(JsonReader in) throws IOException {
                return null;
            }

        }

    }
}
