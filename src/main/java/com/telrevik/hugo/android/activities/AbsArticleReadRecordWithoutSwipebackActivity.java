/*
 * Same reading-record collection as the swipe-back variant, built on BaseAppCompatActivity. It
 * takes the start time at onCreate, foreground seconds and the furthest scroll share at each
 * pause, and makes one Realm write at onDestroy. This class's onPause calls super.onPause, which
 * enqueues the batch upload, so the current reading's record is written after that upload was
 * queued and goes out with a later batch. Its share helper passes the full HTML-stripped content
 * as the summary.
 */
package com.telrevik.hugo.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.telrevik.hugo.android.activities.base.BaseAppCompatActivity;
import com.telrevik.hugo.android.misc.dtcj.ShareDialogWrapper;
import com.telrevik.hugo.android.realm.GeoPoint;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.ReadRecord;
import com.lanbelor.android.utils.ViewUtils;
import com.lanbelor.android.utils.WindowUtils;

import io.realm.Realm;

import java.util.Date;

import timber.log.Timber;

public class AbsArticleReadRecordWithoutSwipebackActivity extends BaseAppCompatActivity {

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
        // readDateTime marks this session; the batch job deletes a stored record only if its
        // readDateTime still matches the one it uploaded.
        readDateTime=new Date();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume so each foreground stretch is timed from its own start.
        lastResumeDate=new Date();
    }

    @Override
    protected void onPause() {
        // Seconds are truncated per pause by the int compound assignment, so 3999 ms adds 3.
        stayTime+=(new Date().getTime()-lastResumeDate.getTime())/1000.0;
        // Runs before super.onPause, so time and scroll are updated before the base class queues
        // the upload job.
        updateScrollPercentage();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //存入realm缓存一份
        ReadRecord afterReadThisInformation=new ReadRecord(informationId, readDateTime, stayTime, 0, scrollPercentage, location);
        // The record is written in its own transaction and the instance is closed at once.
        // copyToRealmOrUpdate replaces a stored object with the same primary key instead of adding
        // a second one.
        Realm realm=Realm.getInstance(this);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(afterReadThisInformation);
        realm.commitTransaction();
        realm.close();
        Timber.d("Saved new ReadRecord to realm");
        Timber.d("\t-> readDateTime: " + readDateTime + ", stayTime: " + stayTime + ", scrollPercentage: " + scrollPercentage);
        super.onDestroy();
    }

    @Override
    protected boolean onClick(int viewid) {
        // Returns false for every view id, the same as the base class default.
        return false;
    }

    /**
     * 初始化阅读记录收集
     */
    protected void initReadRecording(String informationId, View articleContentView){
        // Call this once the content view exists; without it, onDestroy saves a record with a null
        // informationId and a scroll share of 0.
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
            // The content's bottom is already above the window's bottom edge, so all of it has
            // been on screen.
            if(articleContentViewAlreadyScrolledHeight<windowHeight){
                newScrollPercentage=100f; //如果window完全显示了content.
            }else{
                int unlShowedContentHeight = articleContentViewAlreadyScrolledHeight - windowHeight;//还未显示的ContentView高度
                int showedContentHeight=articleContentViewHeight-unlShowedContentHeight;//已经显示了的ContentView高度
                // Example: a 3000 px article whose bottom is at 3500 px in a 1200 px window has
                // 2300 px hidden and 700 px shown, about 23.3%.
                newScrollPercentage=(float)(showedContentHeight*100)/articleContentViewHeight; //已经显示了的ContentView的百分比
            }
        }
        // Only a larger value replaces the stored one, so the share is the furthest point reached
        // in any visit, then clamped to 100.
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
            // Unlike the swipe-back variant, the whole text is used with no length cut, and the
            // thumbnail is passed as given, null included.
            String articleSummary = Html.fromHtml(article.getContent()).toString();
            ShareDialogWrapper.showDialog(activity,article.getTitle(),articleSummary,article.getUrl(),article.getAppThumbnail(),activity.getTitle().toString(), APAPIFactory.createZFBApi(activity, "YOUR_ALIPAY_APP_ID", false));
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
