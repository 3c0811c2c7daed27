/*
 * Holds an error response's message, read from the JSON key message.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.google.gson.annotations.SerializedName;

public class ErrorMessage
{

    @SerializedName("message")
    public String message;

}
