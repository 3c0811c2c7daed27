// Stand-in for the Umeng social SDK's service: shares report success; sign-in is a local account per platform kept in preferences.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();

    private static SharedPreferences accounts(Context context) {
        return context.getSharedPreferences("umeng_social", Context.MODE_PRIVATE);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public boolean setShareMedia(BaseShareContent media) {
        return true;
    }

    /**
     * Reports success at once on the caller's thread without contacting the platform, unlike the
     * Umeng SDK, which shares through it.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, 200, null);
    }

    /**
     * Shows no platform sign-in and never calls onError or onCancel; the random id stays per
     * platform until deleteOauth removes it.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        SharedPreferences prefs = accounts(context);
        String uid = prefs.getString(platform.name(), null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platform.name(), uid).apply();
        }
        Bundle value = new Bundle();
        value.putString("uid", uid);
        value.putString("openid", uid);
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        String uid = accounts(context).getString(platform.name(), null);
        if (uid == null) {
            listener.onComplete(-101, null);
            return;
        }
        String name = platform.name().toLowerCase() + "_" + uid.substring(0, 8);
        Map<String, Object> info = new HashMap<>();
        info.put("uid", uid);
        info.put("openid", uid);
        info.put("screen_name", name);
        info.put("nickname", name);
        info.put("profile_image_url", "");
        info.put("headimgurl", "");
        listener.onComplete(200, info);
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        accounts(context).edit().remove(platform.name()).apply();
        listener.onComplete(200, null);
    }
}
