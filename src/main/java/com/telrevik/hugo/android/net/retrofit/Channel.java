/*
 * Retrofit endpoint that fetches the channel list as realm Channel objects.
 */
package com.telrevik.hugo.android.net.retrofit;

import java.util.List;

import retrofit.http.GET;

public interface Channel { //频道

    @GET("/channels.json")
    List<com.telrevik.hugo.android.realm.Channel> getChannels();
}
