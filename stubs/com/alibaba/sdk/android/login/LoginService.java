// Stand-in for the Alibaba SDK's login service: signs in to a local account kept in preferences, reported on the main thread.
package com.alibaba.sdk.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;

import java.util.UUID;

public class LoginService {
    /**
     * No login screen is shown here, while the SDK first asks the user to sign in with a Taobao
     * account.
     */
    public void showLogin(Activity activity, final LoginCallback callback) {
        SharedPreferences prefs = activity.getSharedPreferences("alibaba_login", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("user_id", userId).apply();
        }
        final User user = new User();
        user.nick = "taobao_" + userId.substring(0, 8);
        user.avatarUrl = "";
        final Session session = new Session(userId, user);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(session);
            }
        });
    }
}
