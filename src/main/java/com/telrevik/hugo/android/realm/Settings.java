/*
 * Keeps user preferences in Realm as one row per setting name, with a boolean, a string and an int
 * column. It also lists the known names along with values for text sizes, theme colours, typefaces
 * and line spacing. Each static reader opens a Realm, queries by name, closes it and reads one
 * column of the row, or returns a default when no row exists. Each updateSettings overload changes
 * the matching row inside a transaction, or creates one holding the name and value.
 */
package com.telrevik.hugo.android.realm;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

/**
 * 用户设置项
 */
public class Settings extends RealmObject {

    /**
     * The setting name is the primary key, so a query by name matches at most one row.
     */
    @PrimaryKey
    private String name;

    /**
     * Only the column matching the type a setting was written with carries its value; the other
     * two keep their defaults.
     */
    private boolean boolValue;
    private String stringValue;
    private int intValue;


    public static final String THEME = "THEME";

    public static final String DISABLE_PUSH_NOTIFICATION = "DISABLE_PUSH_NOTIFICATION";

    public static final String SHOW_PIC_ONLY_IN_WIFI_ENV = "SHOW_PIC_ONLY_IN_WIFI_ENV";

    /**
     * The int constants from here through SOURCE_BIG_TEXTSIZE are small, middle and big sizes for
     * article, content, title, time and source text. The String constants among them are setting
     * names.
     */
    public static final String TEXTSIZE = "TEXTSIZE";
    public static final int ARTICLE_SMALL_TEXTSIZE = 14;
    public static final int ARTICLE_MIDDLE_TEXTSIZE = 16;
    public static final int ARTICLE_BIG_TEXTSIZE = 20;

    public static final int CONTENT_SMALL_TEXTSIZE = 14;
    public static final int CONTENT_MIDDLE_TEXTSIZE = 17;
    public static final int CONTENT_BIG_TEXTSIZE = 20;

    public static final String CONTENT_TEXT_SIZE = "CONTENT_TEXT_SIZE";
    public static final String TITLE_TEXT_SIZE = "TITLE_TEXT_SIZE";
    public static final String TIME_TEXT_SIZE = "TIME_TEXT_SIZE";
    public static final String SOURCE_TEXT_SIZE = "SOURCE_TEXT_SIZE";


    public static final int TITLE_SMALL_TEXTSIZE = 19;
    public static final int TITLE_MIDDLE_TEXTSIZE = 24;
    public static final int TITLE_BIG_TEXTSIZE = 29;

    public static final int TIME_SMALL_TEXTSIZE = 13;
    public static final int TIME_MIDDLE_TEXTSIZE = 15;
    public static final int TIME_BIG_TEXTSIZE = 20;

    public static final int SOURCE_SMALL_TEXTSIZE = 13;
    public static final int SOURCE_MIDDLE_TEXTSIZE = 15;
    public static final int SOURCE_BIG_TEXTSIZE = 20;


    public static final int THEME_APPBG = 0xfff4f2ee;
    public static final int THEME_LIGHT_GREY = 0xffcccccc;
    public static final int THEME_GREY = 0xff888888;
    public static final int THEME_DARK = 0xff000000;

    public static final int TYPEFACE_DEFAULT = 0;
    public static final int TYPEFACE_SYHT = 1;

    public static final String TYPEFACE = "TYPEFACE";


    public static final String LINE_SPACING = "LINE_SPACING";

    /**
     * The products evaluate to 1.2, 1.6 and 2.0.
     */
    public static final float LINE_SPACING_SMALL = 1.0f * 1.2f;
    public static final float LINE_SPACING_MEDIUM = 1.0f * 1.6f;
    public static final float LINE_SPACING_LARGE = 1.0f * 2.0f;


    public String getName() {

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBoolValue() {
        return boolValue;
    }

    public void setBoolValue(boolean boolValue) {
        this.boolValue = boolValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    /**
     * Returns the matching row or null, and last() picks the single match that the primary key
     * allows.
     */
    public static Settings getSettings(Context mContext, String name) {
        Realm mRealm = Realm.getInstance(mContext);
        RealmQuery<Settings> query = mRealm.where(Settings.class);
        query.equalTo("name", name);
        RealmResults<Settings> result = query.findAll();
        mRealm.close();
        return result != null && result.size() > 0 ? result.last() : null;
    }

    /**
     * getBoolean, getString and getInt fall back to false, "" and 0 when the name has no row. A
     * row written through another overload yields its unused column, so getInt on a name stored
     * only as a boolean returns 0.
     */
    public static boolean getBoolean(Context mContext, String name) {
        Realm mRealm = Realm.getInstance(mContext);
        RealmQuery<Settings> query = mRealm.where(Settings.class);
        query.equalTo("name", name);
        RealmResults<Settings> result = query.findAll();
        mRealm.close();
        return result != null && result.size() > 0 ? result.last().isBoolValue() : false;
    }

    public static String getString(Context mContext, String name) {
        Realm mRealm = Realm.getInstance(mContext);
        RealmQuery<Settings> query = mRealm.where(Settings.class);
        query.equalTo("name", name);
        RealmResults<Settings> result = query.findAll();
        mRealm.close();
        return result != null && result.size() > 0 ? result.last().getStringValue() : "";
    }

    public static int getInt(Context mContext, String name) {
        Realm mRealm = Realm.getInstance(mContext);
        RealmQuery<Settings> query = mRealm.where(Settings.class);
        query.equalTo("name", name);
        RealmResults<Settings> result = query.findAll();
        mRealm.close();
        return result != null && result.size() > 0 ? result.last().getIntValue() : 0;
    }


    /**
     * An existing row gets only its boolean column replaced. Otherwise a new row is created and
     * given its name and then the value, all in the same transaction. Java picks the overload by
     * the value's static type, so updateSettings(ctx, TEXTSIZE, 16) goes to the int version, and
     * getInt then reads 16.
     */
    public static void updateSettings(Context mContext, String name, boolean value) {
        Realm mRealm = Realm.getInstance(mContext);
        RealmQuery<Settings> query = mRealm.where(Settings.class);
        query.equalTo("name", name);
        RealmResults<Settings> result = query.findAll();
        if (result != null && result.size() > 0) {
            mRealm.beginTransaction();
            result.last().setBoolValue(value);
            mRealm.commitTransaction();
        } else {
            mRealm.beginTransaction();
            Settings s = mRealm.createObject(Settings.class);
            s.setName(name);
            s.setBoolValue(value);
            mRealm.commitTransaction();
        }
        mRealm.close();
    }

    /**
     * The String form follows the same steps and writes only stringValue.
     */
    public static void updateSettings(Context mContext, String name, String value) {
        Realm mRealm = Realm.getInstance(mContext);
        RealmQuery<Settings> query = mRealm.where(Settings.class);
        query.equalTo("name", name);
        RealmResults<Settings> result = query.findAll();
        if (result != null && result.size() > 0) {
            mRealm.beginTransaction();
            result.last().setStringValue(value);
            mRealm.commitTransaction();
        } else {
            mRealm.beginTransaction();
            Settings s = mRealm.createObject(Settings.class);
            s.setName(name);
            s.setStringValue(value);
            mRealm.commitTransaction();
        }
        mRealm.close();
    }

    /**
     * The int form follows the same steps and writes only intValue.
     */
    public static void updateSettings(Context mContext, String name, int value) {
        Realm mRealm = Realm.getInstance(mContext);
        RealmQuery<Settings> query = mRealm.where(Settings.class);
        query.equalTo("name", name);
        RealmResults<Settings> result = query.findAll();
        if (result != null && result.size() > 0) {
            mRealm.beginTransaction();
            result.last().setIntValue(value);
            mRealm.commitTransaction();
        } else {
            mRealm.beginTransaction();
            Settings s = mRealm.createObject(Settings.class);
            s.setName(name);
            s.setIntValue(value);
            mRealm.commitTransaction();
        }
        mRealm.close();
    }
}
