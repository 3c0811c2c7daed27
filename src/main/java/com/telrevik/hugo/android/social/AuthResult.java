/*
 * Splits an Alipay auth result string into its fields. The constructor first cuts the raw string
 * at ';' into key={value} parts and keeps resultStatus and result. It then splits result at '&' to
 * pull out result_code and alipay_open_id. Each field stays null when its key is missing or the
 * input is empty.
 */
package com.telrevik.hugo.android.social;

import android.text.TextUtils;

/**
 * Parses an Alipay auth result: resultStatus={..};memo={..};result={k="v"&k="v"...}.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String alipayOpenId;

    public AuthResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Text before the first '=' is the key and everything after it is the value, so an '='
        // inside a value is kept. Parts with no '=' are skipped.
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq);
            String value = braced(part.substring(eq + 1));
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
        // The inner pairs come only from the result part. For example,
        // result_code="200"&alipay_open_id="x" gives resultCode 200 and alipayOpenId x once the
        // quotes are stripped.
        if (result != null) {
            for (String pair : result.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1).replace("\"", "");
                if (key.equals("result_code")) {
                    resultCode = value;
                } else if (key.equals("alipay_open_id")) {
                    alipayOpenId = value;
                }
            }
        }
    }

    /**
     * Returns the text between the first '{' and the last '}', for example "{abc}" gives "abc".
     * Without a brace pair in that order, the value is returned unchanged.
     */
    private static String braced(String value) {
        int start = value.indexOf('{');
        int end = value.lastIndexOf('}');
        return start >= 0 && end > start ? value.substring(start + 1, end) : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
