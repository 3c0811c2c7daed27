/*
 * Lets a Retrofit interface method send an HTTP DELETE that carries a request body; value holds
 * the relative path.
 */
package com.telrevik.hugo.android.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@RestMethod(value = "DELETE", hasBody = true)
public @interface DELETE {
  String value();
}
