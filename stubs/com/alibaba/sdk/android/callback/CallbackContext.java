// Stand-in for the Alibaba SDK's activity-result hook: the stand-in login starts no activity, so there is nothing to take.
package com.alibaba.sdk.android.callback;

import android.content.Intent;

public class CallbackContext {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
