// Stand-in for the Alibaba SDK's signed-in user.
package com.alibaba.sdk.android.session.model;

public class User {
    public String nick;
    public String avatarUrl;
}
