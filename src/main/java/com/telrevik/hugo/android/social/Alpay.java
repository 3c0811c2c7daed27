package com.telrevik.hugo.android.social;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds and signs the parameter string of an Alipay account authorization (AuthTask.auth).
 */
public class Alpay {

    /** Merchant ids and the merchant's PKCS#8 RSA private key (Base64): placeholders to fill in. */
    public static final String APP_ID = "YOUR_ALIPAY_APP_ID";
    public static final String PID = "YOUR_ALIPAY_PID";
    public static final String RSA_PRIVATE = "";

    public static String getAuthInfo() {
        return "apiname=\"com.alipay.account.auth\""
                + "&app_id=\"" + APP_ID + "\""
                + "&app_name=\"mc\""
                + "&auth_type=\"AUTHACCOUNT\""
                + "&biz_type=\"openservice\""
                + "&pid=\"" + PID + "\""
                + "&product_id=\"APP_FAST_LOGIN\""
                + "&scope=\"kuaijie\""
                + "&sign_date=\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + "\""
                + "&target_id=\"" + UUID.randomUUID().toString().replace("-", "") + "\"";
    }

    /** SHA1withRSA signature of content in Base64; "" when no usable key is set. */
    public static String sign(String content) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT))));
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
