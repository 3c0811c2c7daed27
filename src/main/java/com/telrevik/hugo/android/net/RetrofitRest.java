/*
 * Builds the shared Retrofit setup. It provides a Gson builder for underscored JSON keys and
 * dates, plus REST adapters that reuse one OkHttp client with persistent cookies and add app
 * headers to each request.
 */
package com.telrevik.hugo.android.net;

import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.net.gson.DateTypeAdapter;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.lanbelor.android.utils.SysUtils;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

public class RetrofitRest {
  private static OkClient serviceClient;

  public static GsonBuilder getDefaultGsonBuilder() {
    // Maps camelCase fields to lower-case underscored keys, e.g. publishedAt to "published_at",
    // and reads Date fields through DateTypeAdapter.
    return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(Date.class, new DateTypeAdapter());
  }

  public static RestAdapter.Builder getDefaultRestAdapterBuilder(String serverUrl) {
    // Built on the first call and reused by every later adapter, so all endpoints share one cookie
    // jar kept by PersistentCookieStore and one 7-second connect timeout.
    if (serviceClient == null) {
      OkHttpClient client = new OkHttpClient();
      CookieManager cookieManager = new CookieManager(new PersistentCookieStore(SpiritApp.getSpirit()),
                   CookiePolicy.ACCEPT_ALL);
      client.setCookieHandler(cookieManager);
      client.setConnectTimeout(7000, TimeUnit.MILLISECONDS);
      serviceClient = new OkClient(client);
    }
    return new RestAdapter.Builder().setClient(serviceClient)
        .setEndpoint(serverUrl)
        .setLogLevel(RestAdapter.LogLevel.NONE)
        .setRequestInterceptor(new RequestInterceptor() {
          @Override
          public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", SysUtils.createUserAgentString(SpiritApp.getSpirit()));
            request.addHeader("Http-Authorization", SpiritApp.authToken);
            request.addHeader("UUID", SpiritApp.uuid.toString());
            request.addHeader("Accept-Version", "v2");
          }
        });
  }

  /**
   * Carries the RetrofitError it wraps, which callers read through getError.
   */
  public static class UnauthorizedException extends RuntimeException {
    private RetrofitError error;

    public UnauthorizedException(RetrofitError error) {
      this.error = error;
    }

    public RetrofitError getError() {
      return error;
    }
  }
}
