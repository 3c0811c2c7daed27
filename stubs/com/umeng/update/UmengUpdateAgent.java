// Stand-in for the Umeng update SDK: there is no update server, so the check is a no-op.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void update(Context context) {
    }
}
