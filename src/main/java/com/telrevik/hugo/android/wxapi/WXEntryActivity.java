/*
 * Inherits all behaviour from the social-sharing library's WXCallbackActivity without adding
 * members.
 */
package com.telrevik.hugo.android.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
