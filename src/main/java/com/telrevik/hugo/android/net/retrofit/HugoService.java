/*
 * Hands out one Retrofit 1.x proxy for each service interface in this package, building it on
 * first use and caching it in a static field. Each accessor follows the same path: return the
 * cached proxy if there is one; otherwise extend getDefaultGsonBuilder() with that service's type
 * adapters, wrap the Gson in a GsonConverter, build a RestAdapter against serverUrl(), then create
 * and cache the proxy. The base URL is read only while a proxy is being built, so changing the
 * "server_url" preference later does not affect proxies already cached.
 */
package com.telrevik.hugo.android.net.retrofit;

import android.preference.PreferenceManager;

import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.net.RetrofitRest;
import com.telrevik.hugo.android.realm.QiniuToken;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds each Retrofit service on first request and keeps it in a static field, so later calls
 * return that same proxy. Every service talks to serverUrl(), but each one has its own Gson with
 * only the adapters it registers.
 */
public class HugoService extends RetrofitRest {
    /**
     * Fallback base URL, used only when the default preferences hold no "server_url" key at all.
     */
    private final static String SERVER_URL = "https://api-server.example/api";

    /**
     * Proxy cache, one field per service interface. Each field is null until its accessor first
     * runs. Nothing in this class clears these fields, so a built proxy is kept for as long as the
     * class stays loaded.
     */
    private static Feedback sFeedback;
    private static User sUser;
    private static UploadImage sUploadImage;
    private static Subscription sSubscription;
    private static Channel sChannel;
    private static Information sInformation;
    private static Comment sComment;
    private static Tag sTag;
    private static Favorite sFavorite;
    private static Highlight sHighlight;
    private static InviteCode sInviteCode;
    private static Misc sMisc;
    private static ReadRecord sReadRecord;

    /**
     * The server address: the "server_url" default preference when set, else SERVER_URL.
     */
    private static String serverUrl() {
        // SharedPreferences.getString returns the default only when the key is absent, so a stored
        // value replaces SERVER_URL exactly as saved. This needs the application instance from
        // SpiritApp, so it must not be called before that instance exists.
        return PreferenceManager.getDefaultSharedPreferences(SpiritApp.getSpirit()).getString("server_url", SERVER_URL);
    }

    public static Feedback uploadFeedback() {
        // The cache check comes first, so the Gson and RestAdapter below are built only on the
        // first call that finds the field null.
        if (null != sFeedback) {
            return sFeedback;
        }
        // A fresh builder is used for every service, so adapters registered here stay out of the
        // other services' Gson instances.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(Feedback.FeedbackParams.class, new Feedback.FeedbackParams.TypeAdapter())
                .create();
        // setConverter replaces whatever converter the default builder set, so requests and
        // responses for this service go through the Gson built just above.
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        // The field is assigned before returning, so the next call takes the early return instead
        // of building another adapter.
        sFeedback = restAdapter.create(Feedback.class);
        return sFeedback;
    }

    public static User User() {
        if (null != sUser) {
            return sUser;
        }
        // The fully qualified realm User is the model class. The unqualified User here is the
        // service interface in this package, whose nested Params classes are request bodies. Both
        // are registered so the model and every params type use their own TypeAdapter rather than
        // Gson reflection.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(com.telrevik.hugo.android.realm.User.class, new com.telrevik.hugo.android.realm.User.TypeAdapter())
                .registerTypeAdapter(User.LoginParams.class, new User.LoginParams.TypeAdapter())
                .registerTypeAdapter(User.ThirdPartyLoginParams.class, new User.ThirdPartyLoginParams.TypeAdapter())
                .registerTypeAdapter(User.RegisterParams.class, new User.RegisterParams.TypeAdapter())
                .registerTypeAdapter(User.DeviceTokenParams.class, new User.DeviceTokenParams.TypeAdapter())
                .registerTypeAdapter(User.ProfileParams.class, new User.ProfileParams.TypeAdapter())
                .registerTypeAdapter(User.PasswordParams.class, new User.PasswordParams.TypeAdapter())
                .registerTypeAdapter(User.AvatarParams.class, new User.AvatarParams.TypeAdapter())
                .registerTypeAdapter(User.ResetPasswordParams.class, new User.ResetPasswordParams.TypeAdapter())
                .registerTypeAdapter(User.TelephoneParams.class, new User.TelephoneParams.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sUser = restAdapter.create(User.class);
        return sUser;
    }

    public static UploadImage UploadImage() {
        if (null != sUploadImage) {
            return sUploadImage;
        }
        // The QiniuToken adapter is registered alongside the token params so that the response
        // model, as well as the request, goes through a hand-written adapter.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(UploadImage.QiniuTokenParams.class, new UploadImage.QiniuTokenParams.TypeAdapter())
                .registerTypeAdapter(QiniuToken.class, new QiniuToken.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sUploadImage = restAdapter.create(UploadImage.class);
        return sUploadImage;
    }

    public static Subscription Subscription() {
        if (null != sSubscription) {
            return sSubscription;
        }
        // Gson matches a Type registration exactly, so the List adapter is keyed by a TypeToken
        // for List<realm Subscription>. A raw List.class key would not match a parameterized
        // List<Subscription> return type. A single model uses TypeAdapter, while a list uses
        // ListTypeAdapter.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(com.telrevik.hugo.android.realm.Subscription.class, new com.telrevik.hugo.android.realm.Subscription.TypeAdapter())
                .registerTypeAdapter(new TypeToken<List<com.telrevik.hugo.android.realm.Subscription>>() {}.getType(), new com.telrevik.hugo.android.realm.Subscription.ListTypeAdapter())
                .registerTypeAdapter(Subscription.SubscribeParams.class, new Subscription.SubscribeParams.TypeAdapter())
                .registerTypeAdapter(Subscription.SortParams.class, new Subscription.SortParams.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sSubscription = restAdapter.create(Subscription.class);
        return sSubscription;
    }

    public static Channel Channel() {
        if (null != sChannel) {
            return sChannel;
        }
        // Channel registers only model adapters, for one channel and a list of channels. Any other
        // type passing through this proxy falls back to the default Gson handling.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(com.telrevik.hugo.android.realm.Channel.class, new com.telrevik.hugo.android.realm.Channel.TypeAdapter())
                .registerTypeAdapter(new TypeToken<List<com.telrevik.hugo.android.realm.Channel>>() {}.getType(), new com.telrevik.hugo.android.realm.Channel.ListTypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sChannel = restAdapter.create(Channel.class);
        return sChannel;
    }

    public static Information Information() {
        if (null != sInformation) {
            return sInformation;
        }
        // Information has the widest set of adapters: the model and its list, plus several nested
        // Params and Ret classes of the service interface. A new nested request or response class
        // added to Information needs its adapter registered here, or Gson will handle it by
        // reflection.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(com.telrevik.hugo.android.realm.Information.class, new com.telrevik.hugo.android.realm.Information.TypeAdapter())
                .registerTypeAdapter(new TypeToken<List<com.telrevik.hugo.android.realm.Information>>() {}.getType(), new com.telrevik.hugo.android.realm.Information.ListTypeAdapter())
                .registerTypeAdapter(Information.SearchInformationParams.class, new Information.SearchInformationParams.TypeAdapter())
                .registerTypeAdapter(Information.GetCardRet.class, new Information.GetCardRet.TypeAdapter())
                .registerTypeAdapter(Information.GetInformationListRet.class, new Information.GetInformationListRet.TypeAdapter())
                .registerTypeAdapter(Information.GetInformationRecommendationsParams.class, new Information.GetInformationRecommendationsParams.TypeAdapter())
                .registerTypeAdapter(Information.GetRelatedCardsRet.class, new Information.GetRelatedCardsRet.TypeAdapter())
                .registerTypeAdapter(Information.FollowingsParams.class, new Information.FollowingsParams.TypeAdapter())
                .registerTypeAdapter(Information.GetBannersParams.class, new Information.GetBannersParams.TypeAdapter())
                .registerTypeAdapter(Information.GetTopicsParams.class, new Information.GetTopicsParams.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sInformation = restAdapter.create(Information.class);
        return sInformation;
    }

    public static Comment Comment() {
        if (null != sComment) {
            return sComment;
        }
        // The list adapter is registered before the single-item adapter. The two keys are
        // different Types, so their order does not change which adapter Gson picks.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(new TypeToken<List<com.telrevik.hugo.android.realm.Comment>>() {}.getType(), new com.telrevik.hugo.android.realm.Comment.ListTypeAdapter())
                .registerTypeAdapter(com.telrevik.hugo.android.realm.Comment.class, new com.telrevik.hugo.android.realm.Comment.TypeAdapter())
                .registerTypeAdapter(Comment.CommentParams.class, new Comment.CommentParams.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sComment = restAdapter.create(Comment.class);
        return sComment;
    }

    public static Tag Tag() {
        if (null != sTag) {
            return sTag;
        }
        // The Tag service also registers the Information list adapter. Because of this, a
        // List<realm Information> that passes through this proxy is read with the same adapter the
        // Information service uses.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(new TypeToken<List<com.telrevik.hugo.android.realm.Tag>>() {}.getType(), new com.telrevik.hugo.android.realm.Tag.ListTypeAdapter())
                .registerTypeAdapter(new TypeToken<List<com.telrevik.hugo.android.realm.Information>>() {}.getType(), new com.telrevik.hugo.android.realm.Information.ListTypeAdapter())
                .registerTypeAdapter(Tag.TagSearchParams.class, new Tag.TagSearchParams.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sTag = restAdapter.create(Tag.class);
        return sTag;
    }

    public static Favorite Favorite() {
        if (null != sFavorite) {
            return sFavorite;
        }
        // Favorite keeps two separate params types, FavoriteParams and FavoritesParams, each with
        // its own adapter. Both must stay registered for the requests that use them.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(new TypeToken<List<com.telrevik.hugo.android.realm.Favorite>>() {}.getType(), new com.telrevik.hugo.android.realm.Favorite.ListTypeAdapter())
                .registerTypeAdapter(com.telrevik.hugo.android.realm.Favorite.class, new com.telrevik.hugo.android.realm.Favorite.TypeAdapter())
                .registerTypeAdapter(Favorite.FavoriteParams.class, new Favorite.FavoriteParams.TypeAdapter())
                .registerTypeAdapter(Favorite.FavoritesParams.class, new Favorite.FavoritesParams.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sFavorite = restAdapter.create(Favorite.class);
        return sFavorite;
    }

    public static Highlight Highlight() {
        if (null != sHighlight) {
            return sHighlight;
        }
        // Highlight uses the same pattern as Comment and Favorite: a list adapter, a single-model
        // adapter, and one params adapter.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(new TypeToken<List<com.telrevik.hugo.android.realm.Highlight>>() {}.getType(), new com.telrevik.hugo.android.realm.Highlight.ListTypeAdapter())
                .registerTypeAdapter(com.telrevik.hugo.android.realm.Highlight.class, new com.telrevik.hugo.android.realm.Highlight.TypeAdapter())
                .registerTypeAdapter(Highlight.HighlightParams.class, new Highlight.HighlightParams.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sHighlight = restAdapter.create(Highlight.class);
        return sHighlight;
    }

    public static InviteCode InviteCode() {
        if (null != sInviteCode) {
            return sInviteCode;
        }
        // Only the nested Params class gets a custom adapter. Responses go through the default
        // Gson handling.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(InviteCode.Params.class, new InviteCode.Params.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sInviteCode = restAdapter.create(InviteCode.class);
        return sInviteCode;
    }

    public static Misc Misc() {
        if (null != sMisc) {
            return sMisc;
        }
        // Misc registers one Ret class and one Params class. Everything else in this service uses
        // the default Gson handling.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(Misc.BonjourRet.class, new Misc.BonjourRet.TypeAdapter())
                .registerTypeAdapter(Misc.SmsParams.class, new Misc.SmsParams.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        sMisc = restAdapter.create(Misc.class);
        return sMisc;
    }

    public static ReadRecord ReadRecord() {
        if (null != sReadRecord) {
            return sReadRecord;
        }
        // ReadRecord.ReadRecords is nested in the service interface, while the fully qualified
        // ReadRecord is the realm model. The two are registered separately because they are
        // different classes.
        Gson gson = getDefaultGsonBuilder()
                .registerTypeAdapter(ReadRecord.ReadRecords.class, new ReadRecord.ReadRecords.TypeAdapter())
                .registerTypeAdapter(com.telrevik.hugo.android.realm.ReadRecord.class, new com.telrevik.hugo.android.realm.ReadRecord.TypeAdapter())
                .create();
        RestAdapter restAdapter = getDefaultRestAdapterBuilder(serverUrl())
                .setConverter(new GsonConverter(gson))
                .build();
        // The proxy is created from the ReadRecord service interface, not from the realm class
        // registered above, and cached like the others.
        sReadRecord = restAdapter.create(ReadRecord.class);
        return sReadRecord;
    }
}
