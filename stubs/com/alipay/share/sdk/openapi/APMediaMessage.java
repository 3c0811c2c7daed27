// Stand-in for the Alipay share SDK's media message.
package com.alipay.share.sdk.openapi;

import android.graphics.Bitmap;

public class APMediaMessage {
    public APWebPageObject mediaObject;
    public String title;
    public String description;
    public String thumbUrl;
    private Bitmap thumbImage;

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }
}
