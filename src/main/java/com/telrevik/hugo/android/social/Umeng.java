/*
 * Wraps the Umeng social SDK for sharing, third-party sign-in and update checks. Every SDK call
 * goes through one lazily created UMSocialService, so all methods share that instance's state.
 * share reads the WeChat app ID and secret from manifest meta-data, registers the chosen platform
 * handler, builds platform-specific content through getShareContent and posts it, with results
 * going only to the log through the two static listeners. getOauthMsg chains authorization into a
 * profile fetch, then hands the profile to a background sign-in job or posts a sign-in failure
 * event on the bus.
 */
package com.telrevik.hugo.android.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.Jobs.UserJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.path.android.jobqueue.Job;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class Umeng {
    public static final String TAG = "UmengShare";
    public static final String ALIAS_TYPE_ACCOUNT = "account";
    public static final String ALIAS_TYPE_EMAIL = "email";
    public static final String ALIAS_TYPE_UID = "uid";

    /**
     * Created on first use by getUmSocialService. getOauthMsg's nested callback reads this field
     * directly, which works because its earlier doOauthVerify call went through the getter.
     */
    private static UMSocialService mController = null;

    /**
     * Returns the cached service, creating it from the fixed descriptor on the first call; later
     * calls return that same instance.
     */
    public static UMSocialService getUmSocialService() {
        if (mController != null) {
            return mController;
        }
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        return mController;
    }

    /**
     * Shares to the platform selected by shareType, using the codes listed below; unknown codes do
     * nothing. The WeChat credentials are checked before the switch runs. more is used only as the
     * chooser title for code 100.
     */
    public static void share(Activity activity, int shareType, String title, String content, String targetUrl, String imageUrl, String more) {
        Object shareID = null;
        Object shareSecret = null;
        PackageManager packageManager = activity.getPackageManager();
        try {
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data leaves both values null, which the check below turns into a
            // RuntimeException.
            if (applicationInfo != null && applicationInfo.metaData != null) {
                shareID = applicationInfo.metaData.get("WECHAT_APPID");
                shareSecret = applicationInfo.metaData.get("WECHAT_APPSECRET");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
        // This check runs before the switch, so a missing key fails every share type, code 100
        // included.
        if (shareID == null || shareSecret == null) {
            throw new RuntimeException("shareID or shareSecret is null.");
        }

        // 0: WeChat, 1: WeChat moments, 2: Sina Weibo, 100: system share chooser
        switch (shareType) {
            case 0:
                //添加微信平台
                UMWXHandler wxHandler = new UMWXHandler(activity, shareID.toString(), shareSecret.toString());
                wxHandler.addToSocialSDK();
                getUmSocialService().setShareMedia(getShareContent(activity, shareType, title, content, targetUrl, imageUrl));
                getUmSocialService().postShare(activity, SHARE_MEDIA.WEIXIN, snsPostListener);
                break;
            case 1:
                //添加微信朋友圈平台
                UMWXHandler wxCircleHandler = new UMWXHandler(activity, shareID.toString(), shareSecret.toString());
                // Uses the same credentials as case 0. The circle flag is what sends the post to
                // moments instead of a chat.
                wxCircleHandler.setToCircle(true);
                wxCircleHandler.addToSocialSDK();
                getUmSocialService().setShareMedia(getShareContent(activity, shareType, title, content, targetUrl, imageUrl));
                getUmSocialService().postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
                break;
            case 2:
                //添加新浪微博平台
                getUmSocialService().getConfig().setSsoHandler(new SinaSsoHandler());
                boolean shareCheck = OauthHelper.isAuthenticated(activity, SHARE_MEDIA.SINA);
                // Without prior authorization, this call only starts the OAuth flow.
                // umAuthListener only logs, so nothing is posted by this call.
                if (!shareCheck) {
                    getUmSocialService().doOauthVerify(activity, SHARE_MEDIA.SINA, umAuthListener);
                } else {
                    // Weibo content gets a fixed label and the target URL appended to the title.
                    // For example, title "News" with url u becomes "News" + label + u.
                    getUmSocialService().setShareMedia(getShareContent(activity, shareType, title + "来自：" + targetUrl, content, targetUrl, imageUrl));
                    getUmSocialService().postShare(activity, SHARE_MEDIA.SINA, snsPostListener);
                }
                break;
            case 100:
                // A plain-text send intent carrying only title as subject and content as body.
                // imageUrl and targetUrl are not included.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(intent, more));
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the content class by shareType: 0 gives WeChat, 1 gives moments and 2 gives Weibo;
     * any other value falls back to WeChat content. A null or empty imageUrl uses the bundled
     * default drawable; otherwise the URL is passed to UMImage.
     */
    public static BaseShareContent getShareContent(Context context, int shareType, String title, String content, String targetUrl, String imageUrl) {
        BaseShareContent mediaContent;
        switch (shareType) {
            case 0:
                mediaContent = new WeiXinShareContent();
                break;
            case 1:
                mediaContent = new CircleShareContent();
                break;
            case 2:
                mediaContent = new SinaShareContent();
                break;
            default:
                mediaContent = new WeiXinShareContent();
        }
        mediaContent.setTitle(title);
        mediaContent.setShareContent(content);
        mediaContent.setTargetUrl(targetUrl);
        if (TextUtils.isEmpty(imageUrl)) {
            mediaContent.setShareImage(new UMImage(context, R.drawable.weixin_default));
        } else {
            mediaContent.setShareImage(new UMImage(context, imageUrl));
        }

        return mediaContent;
    }

    /**
     * Authorizes, fetches the platform profile, then queues a sign-in job in the background. An
     * auth error, a cancel, a non-200 status or a null info map all post JobFailure(SIGN_IN, null).
     */
    public static void getOauthMsg(Activity activity, final SHARE_MEDIA share_media) {
        // Authorization runs first. The profile fetch starts only from its onComplete, which keeps
        // the auth Bundle available to the nested listener.
        getUmSocialService().doOauthVerify(activity, share_media, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Timber.d(TAG, "授权开始");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Timber.e(e, "授权错误");
                EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SIGN_IN, null));
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                Timber.d(TAG, "授权完成");
                //获取相关授权信息
                mController.getPlatformInfo(activity, share_media, new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                        Timber.d(TAG, "获取平台数据开始...");
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Both a 200 status and a non-null map are required; anything else takes
                        // the failure branch below.
                        if (status == 200 && info != null) {
                            StringBuilder sb = new StringBuilder();
                            // Only the keys are logged: the values hold the account's tokens and profile.
                            Log.d("TestData: ", "Bundle keys: " + value.keySet());

                            // Keys are joined one per line with CRLF for the debug log.
                            Set<String> keys = info.keySet();
                            for (String key : keys) {
                                sb.append(key + "\r\n");
                            }
                            Log.d("TestData", sb.toString());

                            String register_type = null;
                            String uid = null;
                            String nickname = null;
                            String profile_image_url = null;
                            // Each platform names its id, name and avatar fields differently. QQ
                            // takes its uid from the auth Bundle's openid rather than from the
                            // profile map. For any other platform, all four values stay null.
                            switch (share_media) {
                                case SINA:
                                    register_type = "sina";
                                    uid = info.get("uid").toString();
                                    nickname = info.get("screen_name").toString();
                                    profile_image_url = info.get("profile_image_url").toString();
                                    break;
                                case QQ:
                                    register_type = "qq";
                                    uid = value.getString("openid");
                                    nickname = info.get("screen_name").toString();
                                    profile_image_url = info.get("profile_image_url").toString();
                                    break;
                                case WEIXIN:
                                    register_type = "wechat";
                                    uid = info.get("openid").toString();
                                    nickname = info.get("nickname").toString();
                                    profile_image_url = info.get("headimgurl").toString();
                                    break;
                            }

                            // register_type is null only for platforms outside the switch. In that
                            // case no job is queued and no failure event is posted either, so bus
                            // listeners receive nothing.
                            if (!TextUtils.isEmpty(register_type)) {
                                Job job = new UserJobs.ThirdPartySignInJob(register_type,
                                        uid, nickname, profile_image_url);
                                // Queued in the background so this callback returns without
                                // waiting on the job.
                                SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
                            }
                        } else {
                            Log.e("TestData", "登录错误！");
                            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SIGN_IN, null));
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Timber.d(TAG, "授权取消");
                EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SIGN_IN, null));
            }
        });

    }

    /**
     * Shared by all three SDK share branches. It only logs, for status 200 and -101, and ignores
     * other codes, so the caller of share gets no result back.
     */
    private static SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            switch (eCode) {
                case 200:
                    Timber.d(TAG, "分享成功");
                    break;
                case -101:
                    Timber.d(TAG, "没有授权!");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Used only when Weibo needs authorization during share; every callback just logs.
     */
    private static SocializeListeners.UMAuthListener umAuthListener = new SocializeListeners.UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Timber.d(TAG, "授权开始");
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
            Timber.d(TAG, "授权错误");
        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            Timber.d(TAG, "授权完成");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Timber.d(TAG, "授权取消");
        }
    };

    /**
     * Delegates to the Umeng update agent with the given activity.
     */
    static public void umengUpdate(Activity cx) {
        UmengUpdateAgent.update(cx);
    }
}
