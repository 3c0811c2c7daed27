/*
 * Keeps the signed-in user in Realm and parses it from the login response. TypeAdapter builds an
 * unmanaged User. save deletes every stored User, writes the new one, then mirrors it to the
 * preferences through SpiritApp. getCurrentUser reads the first row, and ensureLoggedin relies on
 * it to gate screens. clearUsers removes only the Realm rows and clearUserData only the preference
 * copy; neither calls the other.
 */
package com.telrevik.hugo.android.realm;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;

/**
 * The signed-in user. At most one is stored; the first row is the current user.
 */
public class User extends RealmObject {
    /**
     * copyToRealmOrUpdate in save matches on this key.
     */
    @PrimaryKey
    private String id;
    private String name;
    // Screens test these with "".equals / isEmpty(): no email or avatar reads as "".
    private String email = "";
    private String telephone;
    private String avatar = "";
    private String registerType;
    /**
     * 0 when "gender" is missing or null.
     */
    private int gender;
    private String description;
    /**
     * Filled from "auth_token"; save passes the whole user, token included, to
     * saveUserDataToPreferences.
     */
    private String authToken;

    public User() {
    }

    /**
     * Returns all rows; after any save, there is at most one.
     */
    public static RealmResults<User> getAllUsers(Context context) {
        Realm realm = Realm.getInstance(context);
        RealmResults<User> users = realm.where(User.class).findAll();
        realm.close();
        return users;
    }

    /**
     * Returns null when no user is stored.
     */
    public static User getCurrentUser(Context context) {
        Realm realm = Realm.getInstance(context);
        // findFirst gives null on an empty table, which ensureLoggedin treats as logged out.
        User user = realm.where(User.class).findFirst();
        realm.close();
        return user;
    }

    /**
     * True when a user is stored. Otherwise asks the user to log in, opens the login screen and
     * returns false.
     */
    public static boolean ensureLoggedin(Context context) {
        // Only checks that a row exists; the auth token is not inspected.
        if (getCurrentUser(context) != null) {
            return true;
        }
        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        // The false result lets the caller stop its action while the login screen opens.
        context.startActivity(new Intent(context, LoginActivity.class));
        return false;
    }

    /**
     * Replaces the stored user with this one and copies it, with its auth token, into the
     * preferences.
     */
    public static void save(Context context, User user) {
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        // Clearing first removes a previous user with a different id, which copyToRealmOrUpdate
        // alone would keep. Example: stored id "a" and saved id "b" leave only "b".
        realm.where(User.class).findAll().clear();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        realm.close();
        // Runs after the commit, so if the Realm write throws, the preferences are left unchanged.
        SpiritApp.saveUserDataToPreferences(context, user);
    }

    public static void clearUsers(Context context) {
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        // Deletes the Realm rows only; the preference copy written by save is left in place.
        realm.where(User.class).findAll().clear();
        realm.commitTransaction();
        realm.close();
    }

    public static void clearUserData(Context context) {
        SpiritApp.clearUserData(context);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRegisterType() {
        return registerType;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Reads the whole body {"data":{...user...}}. Other keys, unknown user keys and nulls are
     * skipped.
     */
    public static class TypeAdapter extends com.google.gson.TypeAdapter<User> {
        @Override
        public void write(JsonWriter out, User value) throws IOException {

        }

        @Override
        public User read(JsonReader in) throws IOException {
            User user = new User();
            in.beginObject();
            while (in.hasNext()) {
                // The key is consumed first; any key other than "data", and a null "data", are
                // skipped whole.
                if (!in.nextName().equals("data") || in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    // A null is skipped so the field keeps its initializer: "email":null leaves
                    // "", which the email field's comment relies on.
                    if (in.peek() == JsonToken.NULL) {
                        in.skipValue();
                        continue;
                    }
                    switch (name) {
                        case "id":
                            user.setId(in.nextString());
                            break;
                        case "name":
                            user.setName(in.nextString());
                            break;
                        case "email":
                            user.setEmail(in.nextString());
                            break;
                        case "telephone":
                            user.setTelephone(in.nextString());
                            break;
                        case "avatar":
                            user.setAvatar(in.nextString());
                            break;
                        case "gender":
                            // A fractional or non-numeric gender makes nextInt throw and aborts
                            // the read.
                            user.setGender(in.nextInt());
                            break;
                        case "description":
                            user.setDescription(in.nextString());
                            break;
                        case "register_type":
                            user.setRegisterType(in.nextString());
                            break;
                        case "auth_token":
                            user.setAuthToken(in.nextString());
                            break;
                        default:
                            in.skipValue();
                            break;
                    }
                }
                in.endObject();
            }
            in.endObject();
            // A User is returned even without a "data" key, with every field at its default and id
            // null.
            return user;
        }
    }
}
