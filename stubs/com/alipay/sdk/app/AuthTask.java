// Stand-in for the Alipay auth SDK: authorizes a local account kept in preferences and answers in the SDK's result form.
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AuthTask {
    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public String auth(String authInfo) {
        SharedPreferences prefs = activity.getSharedPreferences("alipay_auth", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("user_id", userId).commit();
        }
        String authCode = UUID.randomUUID().toString().replace("-", "");
        return "resultStatus={9000};memo={};result={success=\"true\"&auth_code=\"" + authCode
                + "\"&result_code=\"200\"&alipay_open_id=\"" + userId + "\"&user_id=\"" + userId + "\"}";
    }
}
