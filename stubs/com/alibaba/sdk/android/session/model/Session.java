// Stand-in for the Alibaba SDK's login session.
package com.alibaba.sdk.android.session.model;

public class Session {
    private final String userId;
    private final User user;

    public Session(String userId, User user) {
        this.userId = userId;
        this.user = user;
    }

    public String getUserId() {
        return userId;
    }

    public User getUser() {
        return user;
    }
}
