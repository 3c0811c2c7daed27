/*
 * Records how a reader used one article screen and stores it as a ReadRecord in Realm when the
 * activity is destroyed. onCreate fixes the start time, and each onResume/onPause pair adds the
 * seconds spent in the foreground and updates the largest share of the article seen so far.
 * onDestroy writes the record with copyToRealmOrUpdate. Subclasses call initReadRecording with the
 * article id and its content view; until then the id is null and the scroll share stays 0. Static
 * shareArticle helpers open the share dialog for an article.
 */
package com.telrevik.hugo.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.telrevik.hugo.android.misc.dtcj.ShareDialogWrapper;
import com.telrevik.hugo.android.realm.GeoPoint;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.ReadRecord;
import com.lanbelor.android.utils.ViewUtils;
import com.lanbelor.android.utils.WindowUtils;

import io.realm.Realm;

import java.util.Date;

import timber.log.Timber;

public abstract class AbsArticleReadRecordActivity extends BaseSwipeBackActivity {

    private Date readDateTime;
    private int stayTime=0;
    private float scrollPercentage=0f;
    private GeoPoint location=null;//TODO:在此处收集地理位置

    private View articleContentView;
    private String informationId;
    private Date lastResumeDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start of this reading session, saved as the record's readDateTime. The batch upload job
        // compares this value before deleting an uploaded record.
        readDateTime=new Date();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause measures from this point, so only time while the screen is in the foreground
        // counts.
        lastResumeDate=new Date();
    }

    @Override
    protected void onPause() {
        // The compound assignment casts the double back to int, so each pause drops its fraction:
        // a 2.5 s visit adds 2, and ten 0.9 s visits add 0.
        stayTime+=(new Date().getTime()-lastResumeDate.getTime())/1000.0;
        // Sampled at each pause; the stored value only grows, so the record keeps the furthest
        // point reached across all visits.
        updateScrollPercentage();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // This is the only place the record is saved, so a process ended without onDestroy loses
        // this session's record.
        ReadRecord afterReadThisInformation=new ReadRecord(informationId, readDateTime, stayTime, 0, scrollPercentage, location);
        Realm realm=Realm.getInstance(this);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(afterReadThisInformation);
        realm.commitTransaction();
        realm.close();
        Timber.d("Saved new ReadRecord to realm");
        Timber.d("\t-> readDateTime: " + readDateTime + ", stayTime: " + stayTime + ", scrollPercentage: " + scrollPercentage);
        super.onDestroy();
    }

    /**
     * 初始化阅读记录收集
     */
    protected void initReadRecording(String informationId, View articleContentView){
        this.informationId=informationId;
        this.articleContentView=articleContentView;
    }

    /**
     * 根据文章ContentView 的滚动距离来更新阅读者滚动过的 "文章百分比"。
     */
    private void updateScrollPercentage(){
        float newScrollPercentage=0f;
        if(articleContentView!=null) {
            int articleContentViewHeight = articleContentView.getHeight() - articleContentView.getPaddingTop() - articleContentView.getPaddingBottom(); //ContentView的实际高度
            int articleContentViewAlreadyScrolledHeight = ViewUtils.getEndLocationInWindow(this, articleContentView)[1]; //ContentView底部在window中的位置
            int windowHeight=WindowUtils.getWindowSize(this)[1];  //window的高度
            if(articleContentViewAlreadyScrolledHeight<windowHeight){
                newScrollPercentage=100f; //如果window完全显示了content.
            }else{
                int unlShowedContentHeight = articleContentViewAlreadyScrolledHeight - windowHeight;//还未显示的ContentView高度
                int showedContentHeight=articleContentViewHeight-unlShowedContentHeight;//已经显示了的ContentView高度
                // Example: content 2000 px tall whose bottom sits at 2600 px in a 1000 px window
                // has 1600 px still hidden and 400 px shown, giving 20%.
                newScrollPercentage=(float)(showedContentHeight*100)/articleContentViewHeight; //已经显示了的ContentView的百分比
            }
        }
        // Keeping the maximum means scrolling back up never lowers the stored share; the cap below
        // handles values above 100.
        if(newScrollPercentage>scrollPercentage){
            scrollPercentage=newScrollPercentage;
        }
        if(scrollPercentage>100f){
            scrollPercentage=100f;
        }
    }

    /**
     * 提供一个可调用的静态方法：分享文章
     *
     * @param activity 实例化文章阅读类型的Activity的方法
     * @param article 一篇文章
     */
    protected static void shareArticle(Activity activity, Information article){
        if(activity!=null&&article!=null) {
            String articleSummary = Html.fromHtml(article.getContent()).toString();
            // Only summaries of 300 or more characters are cut, and then to their first 100: 350
            // characters become 100, while 299 stay whole.
            if(articleSummary.length()>=300){
                articleSummary=articleSummary.substring(0,100);
            }
            // A null or empty thumbnail is passed on as an empty string.
            String thumbinail=TextUtils.isEmpty(article.getAppThumbnail())?"":article.getAppThumbnail();
            ShareDialogWrapper.showDialog(activity,article.getTitle(),articleSummary,article.getUrl(),thumbinail,activity.getTitle().toString(), APAPIFactory.createZFBApi(activity, "YOUR_ALIPAY_APP_ID", false));
        }
    }

    /**
     * 提供一个可调用的静态方法：分享文章
     *
     * @param activity 实例化文章阅读类型的Activity的方法
     * @param title 文章标题
     * @param introduction 文章简介
     * @param url 文章原帖网址引导
     * @param thumbinailUrl 缩略图的url
     * @param activityTitle activity的title
     */
    protected static void shareArticle(Activity activity, String title, String introduction, String url, String thumbinailUrl, String activityTitle){
        ShareDialogWrapper.showDialog(activity,title,introduction,url,thumbinailUrl,activityTitle, APAPIFactory.createZFBApi(activity, "YOUR_ALIPAY_APP_ID", false));
    }
}
