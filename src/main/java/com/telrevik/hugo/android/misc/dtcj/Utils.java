/*
 * Static helpers for reading article links, opening the share sheet and starting the screen that
 * fits an article's type. The share methods trim content and pick a thumbnail, then all end in
 * ShareDialogWrapper.showDialog. startActivityOfArticleType maps the article's type string to one
 * of three activities and starts it with a slide transition.
 */
package com.telrevik.hugo.android.misc.dtcj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.IAPApi;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.activities.ArticleActivity;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.base.UniversalWebviewActivity;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.utils.DateUtils;

import timber.log.Timber;

/**
 * Misc utils
 */
public class Utils {

    public static String getArticleIdFromUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment();
    }
    
    /**
     * Value of the type query parameter, e.g. "x" for the url above, or null when it is absent.
     */
    public static String getArticleTypeFromUrl(String url) {
        Uri linkUri = Uri.parse(url);
        return linkUri.getQueryParameter("type");
    }

    public static void shareCard(Activity activity, String title, String content,
                                 String targetUrl, String imageUrl, String shareTitle) {
        // A new Alipay API object is created on each call and handed to the dialog.
        IAPApi api = APAPIFactory.createZFBApi(activity,
                "YOUR_ALIPAY_APP_ID", false); // 蚂蚁金服
        //截取内容在前100字符
        if(TextUtils.isEmpty(content)) {
            // Null or empty content becomes "", so the dialog never gets null content here.
            content = "";
        } else if (content.length() > 300) {
            content = content.substring(0,100);
        }
        // The suffix is always appended, so the thumbnail is never the exact empty string that
        // makes the Alipay branch use the default image.
        ShareDialogWrapper.showDialog(activity, title, content, targetUrl,
                imageUrl + "&imageView2/2/w/200", shareTitle, api);
    }

    public static void shareArticle(Activity activity, Information article, IAPApi api) {
        // A null activity or article makes this a no-op.
        if(activity != null && article != null) {

            // Html.fromHtml drops the markup, so the length test below counts visible text only.
            String content = Html.fromHtml(article.getContent()).toString();

            // Content of 300 or more characters is cut to its first 100. A null or empty app
            // thumbnail becomes "", which the Alipay branch replaces with the default image. The
            // activity's title serves as the share window title.
            ShareDialogWrapper.showDialog(activity,
                    article.getTitle(),
                    content.length() >= 300 ? content.substring(0,100) : content,     //截取内容在前100字符
                    article.getUrl(),
                    TextUtils.isEmpty(article.getAppThumbnail()) ? ""
                            : article.getAppThumbnail(),
                    activity.getTitle().toString(), api);
        }
    }
    
    public static void shareArticle(Activity activity, String title, String content,
                                    String articleUrl, String thumbnail, String shareTitle, IAPApi api) {
        ShareDialogWrapper.showDialog(activity, title, content, articleUrl,
                thumbnail, shareTitle, api);
    }
    
    /**
     * Passes "" for the thumbnail and the share title, so Alipay shares from here use the bundled
     * default image.
     */
    public static void shareDataReport(Activity activity, String title, String content,
                                       String articleUrl, IAPApi api) {
        ShareDialogWrapper.showDialog(activity, title, content, articleUrl,
                "", "", api);
    }

    /**
     * Preconditions: information.getId() must be non-null, and context must be an Activity because
     * of the cast before the transition.
     */
    public static void startActivityOfArticleType(Context context, Information information) {
        String informationId = information.getId();
        String informationThumbnail = information.getAppThumbnail();
        String informationTitle = information.getTitle();
        String informationOrigin = information.getOriginWebsite();
        String informationTime = DateUtils.getFormattedTime(context, information.getPublishedAt());

        if (!informationId.isEmpty()) {
            Intent articleIntent = null;
            // informationType wins when non-empty; otherwise type is used, e.g. informationType ""
            // with type "Plain" opens ArticleActivity.
            String type = TextUtils.isEmpty(information.getInformationType())
                    ? information.getType()
                    : information.getInformationType() ;
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "paragraphed":
                    case "Card":
                        articleIntent = new Intent(context, ParagraphedArticleActivity.class);
                        articleIntent.putExtra("EXTRA_ARTICLE_ID", informationId);
                        articleIntent.putExtra("EXTRA_ARTICLE_TITLE", informationTitle);
                        // The thumbnail extra is left out when null, so the receiver sees no such
                        // extra.
                        if (informationThumbnail != null) {
                            articleIntent.putExtra("EXTRA_ARTICLE_THUMBNAIL", informationThumbnail);
                        }
                        articleIntent.putExtra("EXTRA_ARTICLE_ORIGIN", informationOrigin);
                        articleIntent.putExtra("EXTRA_ARTICLE_TIME", informationTime);
                        break;
                    case "normal":
                    case "Plain":
                        articleIntent = new Intent(context, ArticleActivity.class);
                        articleIntent.putExtra("EXTRA_ARTICLE_ID", informationId);
                        break;
                    case "external":
                        articleIntent = new Intent(context, UniversalWebviewActivity.class);
                        articleIntent.putExtra("EXTRA_LINK_URL", information.getUrl());
                        break;
                    default:
                        // Unknown types are logged and leave articleIntent null, so nothing
                        // starts.
                        Timber.e("Unknown 'informationType' or 'type': " + type);
                        break;
                }
            }
            // articleIntent is also null when both type fields are empty.
            if (articleIntent != null) {
                context.startActivity(articleIntent);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }
    }
}
