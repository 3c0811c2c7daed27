/*
 * Retrofit 1 call that posts feedback; its body class carries four strings, and its adapter writes
 * them as one nested feedback object.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

public interface Feedback {

    /**
     * Returns the raw Response, so the body is not parsed.
     */
    @POST("/feedbacks.json")
    Response uploadFeedback(@Body FeedbackParams params);

    static class FeedbackParams {
        private String email;
        private String uuid;
        private String platform;
        private String content;

        /**
         * All four arguments are Strings, so the compiler does not check the order email, uuid,
         * platform, content.
         */
        public FeedbackParams(String email, String uuid, String platform, String content) {
            this.email = email;
            this.uuid = uuid;
            this.platform = platform;
            this.content = content;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<FeedbackParams> {
            @Override
            public void write(JsonWriter out, FeedbackParams value) throws IOException {
                out.beginObject();
                out.name("feedback");
                out.beginObject();
                out.name("email").value(value.getEmail());
                out.name("uuid").value(value.getUuid());
                out.name("platform").value(value.getPlatform());
                out.name("content").value(value.getContent());
                out.endObject();
                out.endObject();
            }

            @Override
            public FeedbackParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }
}
