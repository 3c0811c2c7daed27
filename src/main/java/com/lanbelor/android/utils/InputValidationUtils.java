/*
 * Delegates to StringUtils, so both helpers accept exactly the same input.
 */
package com.lanbelor.android.utils;

public class InputValidationUtils {

    /** Same check as StringUtils.isValidEmail. */
    public static boolean isEmail(String email) {
        return StringUtils.isValidEmail(email);
    }
}
