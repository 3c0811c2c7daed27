// Stand-in for the Umeng social SDK's Sina SSO handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
