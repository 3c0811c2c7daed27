/*
 * Loads one article through the job queue and fills four text views when the matching success
 * event arrives on the main thread. onResume queues the fetch only while article is still null, so
 * once a result is stored no further requests are made; a failure only hides the loading dialog
 * and logs. Read state is recorded both through initReadRecording and by marking the article read
 * after it is shown.
 */
package com.telrevik.hugo.android.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.misc.GlideImageGetter;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.utils.DateUtils;

/**
 * Reads a normal article given by EXTRA_ARTICLE_ID: title, origin, time and the HTML body, whose
 * inline images GlideImageGetter loads. The article arrives as job code 203.
 */
public class ArticleActivity extends AbsArticleReadRecordActivity {
    public static final String EXTRA_ARTICLE_ID = "EXTRA_ARTICLE_ID";

    private String articleId;
    private Information article;

    private TextView titleTv;
    private TextView originTv;
    private TextView timeTv;
    private TextView contentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        titleTv = (TextView) findViewById(R.id.articleTitleTv);
        originTv = (TextView) findViewById(R.id.articleOriginTv);
        timeTv = (TextView) findViewById(R.id.articleTimeTv);
        contentTv = (TextView) findViewById(R.id.articleContentTv);

        // A missing extra leaves articleId null, and it is passed on unchanged to the read
        // recorder and the job.
        articleId = getIntent().getStringExtra(EXTRA_ARTICLE_ID);
        initReadRecording(articleId, findViewById(R.id.articleContentView));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queued once subscribed, so the result cannot arrive before this screen listens.
        if (article == null) {
            showLoadingDialog();
            SpiritApp.getSpirit().getJobManager().addJobInBackground(new InformationJobs.GetInformationJob(this, articleId));
        }
    }

    public void onEventMainThread(JobEvents.JobSuccess e) {
        // Only a non-null GET_INFORMATION result is handled; any other event returns with the
        // loading dialog still up.
        if (e == null || e.getJobCode() != HugoEvents.GET_INFORMATION || e.getResult() == null) {
            return;
        }
        hideLoadingDialog();
        article = (Information) e.getResult();
        titleTv.setText(article.getTitle());
        originTv.setText(article.getOriginWebsite());
        timeTv.setText(DateUtils.getFormattedTime(this, article.getPublishedAt()));
        // Inline images are sized to the screen width minus the padding on both sides; for example
        // 1080px with 48px padding gives 984px.
        int width = getResources().getDisplayMetrics().widthPixels - 2 * getResources().getDimensionPixelSize(R.dimen.article_padding);
        // A null body becomes empty text so Html.fromHtml always gets a string.
        String content = article.getContent() == null ? "" : article.getContent();
        contentTv.setText(Html.fromHtml(content, new GlideImageGetter(this, contentTv, width, null), null));
        Information.setHadBeenRead(articleId);
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e != null && e.getJobCode() == HugoEvents.GET_INFORMATION) {
            hideLoadingDialog();
            JobEvents.logJobFailure(this, e);
        }
    }
}
