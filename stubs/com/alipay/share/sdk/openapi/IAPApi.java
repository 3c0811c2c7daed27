// Stand-in for the Alipay share SDK's API: looks for the wallet app; without it nothing can be sent or answered.
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IAPApi {
    private final Context context;

    IAPApi(Context context) {
        this.context = context;
    }

    public boolean isZFBAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isZFBSupportAPI() {
        return isZFBAppInstalled();
    }

    public boolean sendReq(BaseReq req) {
        return false;
    }

    public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
        return false;
    }
}
