/*
 * Shows a swipe-back screen of comments in a ViewPager and posts new comments through the app's
 * job queue. onCreate reads the intent extras into actType, articleId and articleCardId. It then
 * builds one CommentsFragment page whose fragment type and id depend on actType, and onResume sets
 * the toolbar title from the same actType. addComment picks an information or card AddCommentJob
 * from actType, queues it and shows loadingDialog. The JobSuccess and JobFailure handlers dismiss
 * that dialog when an add-comment job reports back.
 */
package com.telrevik.hugo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.telrevik.hugo.android.Jobs.CommentJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.telrevik.hugo.android.adapters.FragmentPagerListAdapter;
import com.telrevik.hugo.android.fragments.article.CommentsFragment;
import com.telrevik.hugo.android.net.retrofit.Comment;
import com.path.android.jobqueue.Job;

public class CommentsActivity extends BaseSwipeBackActivity {

    /**
     * Intent extra keys read in onCreate; EXTRA_TYPE carries one of the ACT_TYPE_* values and
     * ENTRANCE one of the *_ENTRANCE values.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_ARTICLE_ID = "EXTRA_ARTICLE_ID";
    public static final String EXTRA_ARTICLE_CARD_ID = "EXTRA_ARTICLE_CARD_ID";
    public static final String ENTRANCE = "ENTRANCE";
    public static final int ACT_TYPE_USER = 0;
    public static final int ACT_TYPE_CARD_INFO = 1;
    public static final int ACT_TYPE_NORM_INFO = 2;
    public static final int ACT_TYPE_CARD = 3;
    public static final int ALL_COMMENT_ENTRANCE = 0;
    public static final int ARTICLE_COMMENT_ENTRANCE = 1;
    public static final int CARD_COMMENT_ENTRANCE = 2;



    /**
     * Fragment type codes for CommentsFragment.newInstance; this class passes only USER_INFO,
     * INFORMATION_ALL, INFORMATION and CARD codes.
     */
    public static final String EXTRA_FRAG_TYPE = "EXTRA_FRAG_TYPE";
    public static final int FRAG_TYPE_INFORMATION_ALL_COMMENTS = 0;
    public static final int FRAG_TYPE_INFORMATION_COMMENTS = 1;
    public static final int FRAG_TYPE_INFORMATION_CARD_COMMENTS = 2;
    public static final int FRAG_TYPE_CARD_COMMENTS = 3;
    public static final int FRAG_TYPE_USER_INFO_COMMENTS = 4;
    public static final int FRAG_TYPE_USER_CARD_COMMENTS = 5;

    /**
     * Holds the index last reported by onPageSelected.
     */
    protected int currentSeletedTab = 0;


    private ViewPager viewPager;
    private TabLayout tabLayout;

    private int actType = ACT_TYPE_USER;
    private String articleId;
    private String articleCardId;
    private int entrance;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        title = "我的评论";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(3);

        Intent intent = getIntent();
        // Without EXTRA_TYPE the default is ACT_TYPE_CARD_INFO, not the field's initial
        // ACT_TYPE_USER, so a bare intent builds the article-comments page for articleId.
        actType = intent.getIntExtra(EXTRA_TYPE, ACT_TYPE_CARD_INFO);
        articleId = intent.getStringExtra(EXTRA_ARTICLE_ID);
        articleCardId = intent.getStringExtra(EXTRA_ARTICLE_CARD_ID);

        entrance = intent.getIntExtra(ENTRANCE,0);
        // Entrance 0, 1 or 2 maps to page 0, 1 or 2; any other value leaves the current item
        // untouched.
        switch (entrance){
            case ALL_COMMENT_ENTRANCE:
                viewPager.setCurrentItem(0);
                break;
            case ARTICLE_COMMENT_ENTRANCE:
                viewPager.setCurrentItem(1);
                break;
            case CARD_COMMENT_ENTRANCE:
                viewPager.setCurrentItem(2);
                break;
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        FragmentPagerListAdapter adapter = new FragmentPagerListAdapter(getSupportFragmentManager());
        // Each known actType adds exactly one page and an unknown value adds none. ACT_TYPE_USER
        // passes no ids, the two article types pass only articleId, and ACT_TYPE_CARD passes only
        // articleCardId.
        switch (actType) {
            case ACT_TYPE_USER:
                adapter.addFragment(CommentsFragment.newInstance(CommentsActivity.FRAG_TYPE_USER_INFO_COMMENTS, null, null), "文章评论");
                break;
            case ACT_TYPE_NORM_INFO:
                adapter.addFragment(CommentsFragment.newInstance(CommentsActivity.FRAG_TYPE_INFORMATION_ALL_COMMENTS, articleId, null), "文章评论");
                break;
            case ACT_TYPE_CARD_INFO:
                adapter.addFragment(CommentsFragment.newInstance(CommentsActivity.FRAG_TYPE_INFORMATION_COMMENTS, articleId, null), "文章评论");
                break;
            case ACT_TYPE_CARD:
                adapter.addFragment(CommentsFragment.newInstance(CommentsActivity.FRAG_TYPE_CARD_COMMENTS, null, articleCardId), "卡片评论");
                break;
        }

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipe-back to close the screen is allowed only on page 0 and turned off on every
                // other page.
                currentSeletedTab = position;
                if(position == 0){
                    setSwipeBackEnable(true);
                }else{
                    setSwipeBackEnable(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip is hidden whenever there is exactly one page, which is the case for every
        // known actType.
        if(adapter.getCount() == 1){
            tabLayout.setVisibility(View.GONE);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume; ACT_TYPE_NORM_INFO and ACT_TYPE_CARD_INFO share the article
        // title.
        switch (actType) {
            case ACT_TYPE_USER:
                toolbarTitle.setText("我的评论");
                break;
            case ACT_TYPE_NORM_INFO:
            case ACT_TYPE_CARD_INFO:
                toolbarTitle.setText("文章评论");
                break;
            case ACT_TYPE_CARD:
                toolbarTitle.setText("卡片评论");
                break;
        }
    }


    public void onEventMainThread(JobEvents.JobSuccess event) {
        if (event == null)
            return;
        // Only the two add-comment job codes are handled, closing the dialog that addComment
        // showed; other job codes are ignored.
        switch (event.getJobCode()){
            case HugoEvents.ADD_INFO_COMMENT:
            case HugoEvents.ADD_CARD_COMMENT:
                loadingDialog.dismiss();
                break;
        }
    }

    public void onEventMainThread(JobEvents.JobFailure event) {
        if (event == null)
            return;
        switch (event.getJobCode()) {
            case HugoEvents.ADD_INFO_COMMENT:
            case HugoEvents.ADD_CARD_COMMENT:
                // The failure is logged through JobEvents.logJobFailure before the dialog closes.
                JobEvents.logJobFailure(this, event);
                loadingDialog.dismiss();
                break;
        }
    }

    public void addComment(String content) {
        // Null or empty content returns at once, with no job queued and no dialog shown.
        if (!TextUtils.isEmpty(content)) {
            Comment.CommentParams params = new Comment.CommentParams(content);
            Job job = null;
            // Information jobs target articleId and card jobs target articleCardId; ACT_TYPE_USER
            // and unknown types build no job.
            switch (actType){
                case ACT_TYPE_NORM_INFO:
                case ACT_TYPE_CARD_INFO:
                    job = new CommentJobs.AddCommentJob(CommentJobs.TYPE_INFORMATION, articleId, params);
                    break;
                case ACT_TYPE_CARD:
                    job = new CommentJobs.AddCommentJob(CommentJobs.TYPE_CARD,articleCardId,params);
                    break;
            }
            if(job!=null){
                SpiritApp.getSpirit().getJobManager().addJob(job);
            }
            loadingDialog.show();
        }
    }


}
