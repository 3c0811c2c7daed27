// Stand-in for the Alipay share SDK's reply.
package com.alipay.share.sdk.openapi;

public class BaseResp {
    public int errCode;
}
