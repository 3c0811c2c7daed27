// Stand-in for the Umeng social SDK's auth helper: a platform is authorized once its local account exists.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {
    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return context.getSharedPreferences("umeng_social", Context.MODE_PRIVATE).contains(platform.name());
    }
}
