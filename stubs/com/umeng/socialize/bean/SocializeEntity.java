// Stand-in for the Umeng social SDK's entity passed to listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
