// Stand-in for the Alipay share SDK's request.
package com.alipay.share.sdk.openapi;

public class BaseReq {
    public String transaction;
}
