/*
 * Application subclass that, on start, fills process-wide static fields (the app context, a device
 * UUID, the auth token and a greeting) and sets up push messaging. It also overrides
 * AndApplication hooks for debug mode, logging and the Realm database. onInitRealmPre sets the
 * default Realm configuration and deletes the file when the manifest declares a newer realm
 * version; onInitRealmPost keeps the stored User and a private SharedPreferences file in step,
 * copying in whichever direction has data. The static setters write each value to both the field
 * and preferences, so the next start can restore it. Custom push messages are parsed, stored and
 * shown as a notification that opens the article screen.
 */
package com.telrevik.hugo.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.realm.PushMessage;
import com.telrevik.hugo.android.realm.User;
import com.lanbelor.android.application.AndApplication;
import com.lanbelor.android.application.AppPreferences;
import com.lanbelor.android.application.realm.RealmSizeConstrainer;
import com.lanbelor.android.utils.DeviceUuidFactory;
import com.lanbelor.android.utils.FileUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class SpiritApp extends AndApplication {
    /**
     * Greeting used when preferences hold no greeting or an empty one.
     */
    public static final String DEFAULT_BONJOUR = "你的财经资讯应用，我们承包了";
    // context
    private static Context spirit = null;
    private static Realm realm;

    public static Map<String, Long> map;

    // uuid of device
    public static UUID uuid;

    // authToken of user
    public static String authToken;

    // Bonjour of spirit
    public static String bonjour;

    // preferences file name
    private static final String _SPIRIT_PREFERENCES_FILE_NAME = "_SPIRIT_PREFERENCES_FILE_NAME";
    // Bonjour
    private static final String _SPIRIT_PREF_BONJOUR = "_SPIRIT_PREF_BONJOUR";
    // keys for preferences user data
    private static final String _SPIRIT_PREF_USER_ID = "_SPIRIT_PREF_USER_ID";
    private static final String _SPIRIT_PREF_USER_NAME = "_SPIRIT_PREF_USER_NAME";
    private static final String _SPIRIT_PREF_USER_EMAIL = "_SPIRIT_PREF_USER_EMAIL";
    private static final String _SPIRIT_PREF_USER_TELEPHONE = "_SPIRIT_PREF_USER_TELEPHONE";
    private static final String _SPIRIT_PREF_USER_AVATAR_URL = "_SPIRIT_PREF_USER_AVATAR_URL";
    private static final String _SPIRIT_PREF_USER_REGISTER_TYPE = "_SPIRIT_PREF_USER_REGISTER_TYPE";
    private static final String _SPIRIT_PREF_USER_GENDER = "_SPIRIT_PREF_USER_GENDER";
    private static final String _SPIRIT_PREF_USER_DESCS = "_SPIRIT_PREF_USER_DESCS";
    /**
     * All keys share one preferences file, so clearUserData also wipes the greeting; the token key
     * is read in onCreate and written by setAuthToken as well as by the user save and load
     * methods.
     */
    private static final String _SPIRIT_PREF_USER_AUTH_TOKEN = "_SPIRIT_PREF_USER_AUTH_TOKEN";

    /**
     * The application context of an app is its Application object, so the cast holds; before
     * onCreate has run this returns null.
     */
    public static SpiritApp getSpirit() {
        return (SpiritApp) spirit;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first so getSpirit works for anything called later in this method.
        spirit = getApplicationContext();
        uuid = new DeviceUuidFactory(this).getDeviceUuid();

        // Restoring the token here lets code that checks authToken, such as
        // GetInformationUserCommentsJob, see the logged-in state from start-up.
        authToken = getSharedPreferences(_SPIRIT_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .getString(_SPIRIT_PREF_USER_AUTH_TOKEN, null);

        bonjour = getSharedPreferences(_SPIRIT_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).getString(_SPIRIT_PREF_BONJOUR, null);
        // An empty stored greeting also falls back to the default, so setBonjour with "" keeps ""
        // only until the next start.
        bonjour = TextUtils.isEmpty(bonjour)? DEFAULT_BONJOUR: bonjour;
        setUpUmengPushAgent();
    }

    @Override
    public boolean isDebugBuild() {
        // BuildConfig.DEBUG is false in the shown BuildConfig, so initTimber plants no tree there.
        return BuildConfig.DEBUG;
    }

    /**
     * Integer division: with 536870912 bytes free, the limit is 2097152 bytes.
     */
    @Override
    public long getRealmMaxSize() {
        // allow 1/256 of the free internal storage
        return FileUtils.getInternalStorageFreeSize() / 256;
    }

    @Override
    public RealmSizeConstrainer.RealmConstrainListener getRealmConstrainListener() {
        // On an oversized Realm the listener only logs an error and deletes nothing.
        return new RealmSizeConstrainer.RealmConstrainListener() {
            @Override
            public void onRealmSizeTooLarge(Context context) {
                Timber.e("Realm size is too large");
            }
        };
    }

    @Override
    public void initTimber() {
        if (isDebugBuild()) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    @Override
    public void onInitRealmPre() {
        // deleteRealmIfMigrationNeeded wipes the file when the schema changed instead of migrating
        // it, so cached data is rebuilt from the network or preferences.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
                .deleteRealmIfMigrationNeeded()
                .name("default.realm")
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);

        // Called with the same configuration that was just made default, so the file deleted is
        // the one later opened.
        upgradeRealmIfNecessary(realmConfiguration);
    }

    @Override
    public void onInitRealmPost() {
        Realm realm = Realm.getInstance(this);
        // Only the first User found is taken as the current user.
        User currentUser = realm.where(User.class).findFirst();

        if (currentUser != null) {
            // Realm wins when it has a user: preferences are overwritten and the static authToken
            // takes that user's token.
            SpiritApp.saveUserDataToPreferences(SpiritApp.this, currentUser);
        } else {
            // no user in Realm
            User user = loadUserData();

            // Otherwise the user saved in preferences is restored; copyToRealmOrUpdate must sit
            // inside a transaction, as Realm allows writes only there.
            if (user != null) {
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(user);
                realm.commitTransaction();
            }
        }

        // Closes the instance opened by this method.
        realm.close();
    }

    /**
     * Delete the Realm if a newer realm version is declared in the manifest
     * @param realmConfiguration configuration for the realm
     */
    private void upgradeRealmIfNecessary(RealmConfiguration realmConfiguration) {

        PackageManager pm = getPackageManager();
        // Stays 0 when the manifest has no metadata bundle.
        int realmVersion = 0;

        try
        {
            // Load some metadata
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData != null)
            {
                // Look up for our metadata
                Integer number = (Integer) appInfo.metaData.get("com.telrevik.hugo.android.RealmVersion");
                // The metadata value is unboxed from the Integer the bundle holds.
                realmVersion = number;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The failure is rethrown unchecked, which stops start-up.
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
        catch (NumberFormatException nfe)
        {
            throw new RuntimeException("Could not parse com.telrevik.hugo.android.RealmVersion into integer", nfe);
        }

        // Strictly greater: manifest 3 with stored 2 deletes the file and stores 3, the next start
        // compares 3 with 3 and keeps it, and lowering the manifest number never deletes.
        if (realmVersion > AppPreferences.getCurrentRealmVersion(this)) {
            // Found new version of realm
            // clear the file and update shared preferences
            Timber.d("Found new realm version[" + realmVersion + "], old version is " + AppPreferences.getCurrentRealmVersion(this));
            Realm.deleteRealm(realmConfiguration);
            AppPreferences.setCurrentRealmVersion(this, realmVersion);
        }
    }

    /**
     * A null user is ignored; apply() updates the in-memory preferences at once and writes to disk
     * in the background.
     */
    public static void saveUserDataToPreferences(Context context, User u) {
        if (u != null) {
            context.getSharedPreferences(_SPIRIT_PREFERENCES_FILE_NAME, MODE_PRIVATE)
                    .edit()
                    .putString(_SPIRIT_PREF_USER_ID, u.getId())
                    .putString(_SPIRIT_PREF_USER_NAME, u.getName())
                    .putString(_SPIRIT_PREF_USER_EMAIL, u.getEmail())
                    .putString(_SPIRIT_PREF_USER_TELEPHONE, u.getTelephone())
                    .putString(_SPIRIT_PREF_USER_AVATAR_URL, u.getAvatar())
                    .putString(_SPIRIT_PREF_USER_REGISTER_TYPE, u.getRegisterType())
                    .putInt(_SPIRIT_PREF_USER_GENDER, u.getGender())
                    .putString(_SPIRIT_PREF_USER_DESCS, u.getDescription())
                    .putString(_SPIRIT_PREF_USER_AUTH_TOKEN, u.getAuthToken())
                    .apply();

            // Keeps the static token in step with what was just saved.
            authToken = u.getAuthToken();
        }
    }

    /**
     * Clears every key in the file, greeting included; the static authToken and bonjour fields are
     * not reset here.
     */
    public static void clearUserData(Context context) {
        context.getSharedPreferences(_SPIRIT_PREFERENCES_FILE_NAME, MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    /**
     * With a null context nothing changes, neither the static field nor preferences.
     */
    public static void setAuthToken(Context context, String token) {
        if (context != null) {
            authToken = token;

            context.getSharedPreferences(_SPIRIT_PREFERENCES_FILE_NAME, MODE_PRIVATE)
                    .edit()
                    .putString(_SPIRIT_PREF_USER_AUTH_TOKEN, token)
                    .apply();
        }
    }

    /**
     * Same null-context rule as setAuthToken.
     */
    public static void setBonjour(Context context, String bonjour) {
        if (context != null) {
            SpiritApp.bonjour = bonjour;

            context.getSharedPreferences(_SPIRIT_PREFERENCES_FILE_NAME, MODE_PRIVATE)
                    .edit()
                    .putString(_SPIRIT_PREF_BONJOUR, bonjour)
                    .apply();
        }
    }

    /**
     * Returns null unless a non-empty user id is stored; other fields fall back to null and gender
     * to 0 when missing.
     */
    public User loadUserData() {
        User u = null;

        SharedPreferences sharedPref = getSharedPreferences(_SPIRIT_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(sharedPref.getString(_SPIRIT_PREF_USER_ID, null))) {
            u = new User();

            u.setId(sharedPref.getString(_SPIRIT_PREF_USER_ID, ""));
            u.setName(sharedPref.getString(_SPIRIT_PREF_USER_NAME, null));
            u.setEmail(sharedPref.getString(_SPIRIT_PREF_USER_EMAIL, null));
            u.setTelephone(sharedPref.getString(_SPIRIT_PREF_USER_TELEPHONE, null));
            u.setAvatar(sharedPref.getString(_SPIRIT_PREF_USER_AVATAR_URL, null));
            u.setRegisterType(sharedPref.getString(_SPIRIT_PREF_USER_REGISTER_TYPE, null));
            u.setGender(sharedPref.getInt(_SPIRIT_PREF_USER_GENDER, 0));
            u.setDescription(sharedPref.getString(_SPIRIT_PREF_USER_DESCS, null));
            u.setAuthToken(sharedPref.getString(_SPIRIT_PREF_USER_AUTH_TOKEN, null));
        }

        return u;
    }

    private PushAgent mPushAgent;

    private void setUpUmengPushAgent() {
        // The agent is kept in a field so the handlers set below stay attached to it.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                PushMessage m;
                try {
                    // A message that fails to parse is logged and dropped: it is not stored and no
                    // notification is shown.
                    m = PushMessage.createFromString(msg.custom);
                } catch (IOException ioe) {
                    Timber.e(ioe, "IOException thrown while trying to parsing 'custom' string to PushMessage");
                    return;
                }
                Timber.d("[$$] A new messaged has arrived: " + msg.custom);
                // Stored before the notification is shown.
                PushMessage.insertNewMessge(m);

                NotificationManager notificationManager =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = createNotification(m);
                // A fixed notification id means each new push replaces the previous notification
                // instead of adding another.
                notificationManager.notify(R.id.notification, notification);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);


        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(final Context context, final UMessage msg) {
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

    }

    private Notification createNotification(PushMessage m) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        // setAutoCancel makes a tap dismiss the notification.
        mBuilder.setSmallIcon(R.drawable.notification_small)
                .setColor(getResources().getColor(R.color.carddetail_title_blue))
                .setContentTitle(m.getTitle())
                .setAutoCancel(true)
                .setContentText(m.getSummary());

        // The extras tell the article screen which item to show and that it was opened from a
        // push.
        Intent resultIntent = new Intent(this, ParagraphedArticleActivity.class);
        resultIntent.putExtra("EXTRA_ARTICLE_ID", m.getInformationId());
        resultIntent.putExtra("EXTRA_IS_PUSH", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the notification opens the latest message's article.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        return mBuilder.build();
    }

}
