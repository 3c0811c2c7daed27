/*
 * Email validation: null or empty input fails, otherwise the whole string must match Android's
 * email pattern.
 */
package com.lanbelor.android.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtils {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
