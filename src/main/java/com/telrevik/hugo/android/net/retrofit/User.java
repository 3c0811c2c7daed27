/*
 * Declares the account endpoints as a Retrofit interface. Each method is one HTTP call: its body
 * is written from a params object, and the reply is parsed into the return type or returned raw as
 * a Response. Each params class has a nested Gson TypeAdapter that sets the JSON key names. Only
 * ProfileParams can be read back, since updateProfile returns it. Methods without a Callback
 * argument are synchronous in Retrofit, so each blocks the calling thread until its reply arrives.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.PUT;

/**
 * Account service: sign-up, sign-in, token refresh, profile and password. The auth token travels
 * in the Http-Authorization header, and the user bodies are read by realm.User.TypeAdapter.
 */
public interface User {

    /**
     * The body carries telephone, password and code, and the reply is parsed as a user.
     */
    @POST("/users.json")
    com.telrevik.hugo.android.realm.User register(@Body RegisterParams params);

    /**
     * The body is {"account":...,"password":...}, and the reply is parsed as a user.
     */
    @POST("/sessions.json")
    com.telrevik.hugo.android.realm.User logIn(@Body LoginParams params);

    /**
     * The body carries register_type, uid, name and avatar; the reply is parsed as a user like the
     * other sign-in calls.
     */
    @POST("/sessions/third_party.json")
    com.telrevik.hugo.android.realm.User thirdPartyLogIn(@Body ThirdPartyLoginParams params);

    /**
     * Sends no body; the reply is parsed as a user, the same as sign-in.
     */
    @POST("/sessions/refresh.json")
    com.telrevik.hugo.android.realm.User updateAuthToken();

    /**
     * A DELETE with no body; the raw Response comes back with nothing parsed.
     */
    @DELETE("/sessions.json")
    Response logOut();

    /**
     * The body keys are device_token, alias_type and alias.
     */
    @POST("/device_tokens.json")
    Response uploadDeviceToken(@Body DeviceTokenParams params);

    /**
     * The reply is parsed into a new ProfileParams by its adapter's read method; the object passed
     * in is not updated.
     */
    @PUT("/users/me.json")
    ProfileParams updateProfile(@Body ProfileParams params);

    /**
     * Only the new password is sent.
     */
    @PUT("/users/me/password.json")
    Response updatePassword(@Body PasswordParams params);

    /**
     * The body is {"telephone":...,"code":...}.
     */
    @PUT("/users/me/telephone.json")
    Response updateTelephone(@Body TelephoneParams params);

    /**
     * Sends the same three keys as register, to a different path.
     */
    @PUT("/users/password.json")
    Response resetPassword(@Body ResetPasswordParams params);

    /**
     * No adapter is registered for the body, so Gson writes its one field as {"email":...}.
     */
    @POST("/users/password/emails.json")
    Response sendResetPasswordEmail(@Body EmailResetPasswordParams params);

    class LoginParams {
        private String account;
        private String password;

        public LoginParams(String account, String password) {
            this.account = account;
            this.password = password;
        }

        /**
         * Write-only: read returns null because this class is only sent. Every params adapter here
         * does the same except ProfileParams.
         */
        public static class TypeAdapter extends com.google.gson.TypeAdapter<LoginParams> {
            @Override
            public void write(JsonWriter out, LoginParams value) throws IOException {
                out.beginObject();
                out.name("account").value(value.account);
                out.name("password").value(value.password);
                out.endObject();
            }

            @Override
            public LoginParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }

    class ThirdPartyLoginParams {
        private String registerType;
        private String uid;
        private String name;
        private String avatar;

        public ThirdPartyLoginParams(String registerType, String uid, String name, String avatar) {
            this.registerType = registerType;
            this.uid = uid;
            this.name = name;
            this.avatar = avatar;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<ThirdPartyLoginParams> {
            @Override
            public void write(JsonWriter out, ThirdPartyLoginParams value) throws IOException {
                // Null values are dropped from the body, e.g. name and avatar of an Alipay login.
                out.beginObject();
                // Field registerType goes out under register_type; the other keys match the field
                // names.
                out.name("register_type").value(value.registerType);
                out.name("uid").value(value.uid);
                out.name("name").value(value.name);
                out.name("avatar").value(value.avatar);
                out.endObject();
            }

            @Override
            public ThirdPartyLoginParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }

    class RegisterParams {
        private String telephone;
        private String password;
        private String code;

        public RegisterParams(String telephone, String password, String code) {
            this.telephone = telephone;
            this.password = password;
            this.code = code;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<RegisterParams> {
            @Override
            public void write(JsonWriter out, RegisterParams value) throws IOException {
                out.beginObject();
                out.name("telephone").value(value.telephone);
                out.name("password").value(value.password);
                // code is sent in the same object as telephone and password.
                out.name("code").value(value.code);
                out.endObject();
            }

            @Override
            public RegisterParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }

    /**
     * The push device token with the alias it is registered under; type is "account" or "uid".
     */
    class DeviceTokenParams {
        private String token;
        private String type;
        private String value;

        public DeviceTokenParams(String token, String type, String value) {
            this.token = token;
            this.type = type;
            this.value = value;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<DeviceTokenParams> {
            @Override
            public void write(JsonWriter out, DeviceTokenParams value) throws IOException {
                out.beginObject();
                // The keys differ from the field names: token is sent as device_token, type as
                // alias_type and value as alias.
                out.name("device_token").value(value.token);
                out.name("alias_type").value(value.type);
                out.name("alias").value(value.value);
                out.endObject();
            }

            @Override
            public DeviceTokenParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }

    /**
     * Sent as a flat object; the reply is read back from its "data" user object.
     */
    class ProfileParams {
        private String name;
        private int gender;
        private String description;
        private String avatar;

        /**
         * Used by read, which fills the fields one by one; any key missing from the reply leaves a
         * null string or gender 0.
         */
        public ProfileParams() {
        }

        public ProfileParams(String name, int gender, String description, String avatar) {
            this.name = name;
            this.gender = gender;
            this.description = description;
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public int getGender() {
            return gender;
        }

        public String getDescription() {
            return description;
        }

        public String getAvatar() {
            return avatar;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<ProfileParams> {
            @Override
            public void write(JsonWriter out, ProfileParams value) throws IOException {
                out.beginObject();
                out.name("name").value(value.name);
                // gender is a primitive, so it is always written, as 0 when never set.
                out.name("gender").value(value.gender);
                out.name("description").value(value.description);
                out.name("avatar").value(value.avatar);
                out.endObject();
            }

            @Override
            public ProfileParams read(JsonReader in) throws IOException {
                ProfileParams ret = new ProfileParams();
                in.beginObject();
                while (in.hasNext()) {
                    // Top-level keys other than data, and a null data, are skipped whole. Without
                    // a data object the result still exists, with null strings and gender 0.
                    // Example: {"status":"ok","data":{"name":"n1","gender":2,"avatar":null}} gives
                    // name n1 and gender 2, with avatar and description null.
                    if (!in.nextName().equals("data") || in.peek() == JsonToken.NULL) {
                        in.skipValue();
                        continue;
                    }
                    in.beginObject();
                    while (in.hasNext()) {
                        String name = in.nextName();
                        // A null value leaves the field at its default instead of making
                        // nextString or nextInt throw on the null token.
                        if (in.peek() == JsonToken.NULL) {
                            in.skipValue();
                            continue;
                        }
                        switch (name) {
                            case "name":
                                ret.name = in.nextString();
                                break;
                            case "gender":
                                // nextInt takes an integer; a fractional value such as 1.5 makes
                                // it throw NumberFormatException.
                                ret.gender = in.nextInt();
                                break;
                            case "description":
                                ret.description = in.nextString();
                                break;
                            case "avatar":
                                ret.avatar = in.nextString();
                                break;
                            default:
                                // skipValue consumes nested objects and arrays whole, so unknown
                                // keys of any shape can be ignored.
                                in.skipValue();
                                break;
                        }
                    }
                    // Returns to the top-level loop, so keys after data are still consumed before
                    // the final endObject.
                    in.endObject();
                }
                in.endObject();
                return ret;
            }
        }
    }

    class PasswordParams {
        private String password;

        public PasswordParams(String password) {
            this.password = password;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<PasswordParams> {
            @Override
            public void write(JsonWriter out, PasswordParams value) throws IOException {
                out.beginObject();
                // The body is just {"password":...}.
                out.name("password").value(value.password);
                out.endObject();
            }

            @Override
            public PasswordParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }

    class AvatarParams {
        private String avatar;

        public static class TypeAdapter extends com.google.gson.TypeAdapter<AvatarParams> {
            @Override
            public void write(JsonWriter out, AvatarParams value) throws IOException {
                out.beginObject();
                // The body is just {"avatar":...}.
                out.name("avatar").value(value.avatar);
                out.endObject();
            }

            @Override
            public AvatarParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }

    class ResetPasswordParams {
        private String telephone;
        private String password;
        private String code;

        public ResetPasswordParams(String telephone, String password, String code) {
            this.telephone = telephone;
            this.password = password;
            this.code = code;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<ResetPasswordParams> {
            @Override
            public void write(JsonWriter out, ResetPasswordParams value) throws IOException {
                out.beginObject();
                // Same keys in the same order as RegisterParams.
                out.name("telephone").value(value.telephone);
                out.name("password").value(value.password);
                out.name("code").value(value.code);
                out.endObject();
            }

            @Override
            public ResetPasswordParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }

    class TelephoneParams {
        public String telephone;
        private String code;

        public TelephoneParams(String telephone, String code) {
            this.telephone = telephone;
            this.code = code;
        }

        public static class TypeAdapter extends com.google.gson.TypeAdapter<TelephoneParams> {
            @Override
            public void write(JsonWriter out, TelephoneParams value) throws IOException {
                out.beginObject();
                // The body is {"telephone":...,"code":...}.
                out.name("telephone").value(value.telephone);
                out.name("code").value(value.code);
                out.endObject();
            }

            @Override
            public TelephoneParams read(JsonReader in) throws IOException {
                return null;
            }
        }
    }

    class EmailResetPasswordParams {
        /**
         * Gson writes it by reflection, so the field name is the JSON key and renaming the field
         * changes the request.
         */
        private String email;

        public EmailResetPasswordParams(String email) {
            this.email = email;
        }
    }
}
