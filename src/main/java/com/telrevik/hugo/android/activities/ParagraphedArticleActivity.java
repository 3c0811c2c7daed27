/*
 * Shows one article as a vertical list of cards under a toolbar whose background fades in as the
 * list scrolls, with a right-hand drawer that jumps to a paragraph. onResume queues four
 * background jobs through the application's JobManager while the card adapter is empty: the
 * detail, related articles, latest comments and hot comments. Their JobSuccess and JobFailure
 * events arrive in the two onEventMainThread methods, which fill the adapter and the drawer and
 * set the article field. The menu, share, favorite and follow actions read that field. Favorite
 * and follow jobs are queued only after the article has loaded and a login check passes, and their
 * success events flip the article's flags and rebuild the menu. A static helper and a parcelable
 * origin class let any FragmentActivity show a paragraph's origin links.
 */
package com.telrevik.hugo.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevik.hugo.android.Jobs.CommentJobs;
import com.telrevik.hugo.android.Jobs.FavoriteJobs;
import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.adapters.article.ArticleCardDrawerLvAdapter;
import com.telrevik.hugo.android.adapters.article.ArticleCardRecyclerViewAdapter;
import com.telrevik.hugo.android.realm.Comment;
import com.telrevik.hugo.android.realm.Favorite;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.InformationOrigin;
import com.telrevik.hugo.android.realm.PushMessage;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.android.social.Umeng;
import com.melnykov.fab.FloatingActionButton;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.SharedPreferencesUtils;
import com.lanbelor.android.utils.SysUiUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class ParagraphedArticleActivity extends AbsArticleReadRecordWithoutSwipebackActivity {
    /**
     * Intent extra keys. In this class only EXTRA_ARTICLE_ID and EXTRA_IS_PUSH are read, and
     * EXTRA_ARTICLE_ID is also the key passed on to CommentsActivity.
     */
    public static final String EXTRA_ARTICLE_ID        = "EXTRA_ARTICLE_ID";
    public static final String EXTRA_ARTICLE_ORIGIN    = "EXTRA_ARTICLE_ORIGIN";
    public static final String EXTRA_ARTICLE_THUMBNAIL = "EXTRA_ARTICLE_THUMBNAIL";
    public static final String EXTRA_ARTICLE_TIME      = "EXTRA_ARTICLE_TIME";
    public static final String EXTRA_ARTICLE_TITLE     = "EXTRA_ARTICLE_TITLE";
    public static final String EXTRA_IS_PUSH           = "EXTRA_IS_PUSH";

    /**
     * Set once from the intent and passed to every job. The four fields after it are copied from
     * the loaded article for sharing.
     */
    private String articleId;
    private String articleTitle;
    private String articleSummary;
    private String url;
    private String appThumbnail;

    /**
     * When the extra was true, a successful detail load clears the stored push messages for this
     * article.
     */
    private boolean isPush;

    /**
     * Static, so the container's layout height read by the first instance in the process stays the
     * base that the status bar height is added to in every later onCreate.
     */
    private static int                       sToolbarHeight       = 0;
    /**
     * Holds the last non-empty list of related articles, which is handed to the card adapter.
     */
    private        ArrayList<Information>    informations         = new ArrayList<Information>();
    private        RecyclerView              cardRv;
    private        ArticleCardRecyclerViewAdapter   cardRvAdapter;

    /**
     * Always a vertical LinearLayoutManager; the FAB click casts it to find the first visible
     * position.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Null until a GET_INFORMATION success arrives. The menu, share, comments, favorite and follow
     * paths all check it before acting.
     */
    private Information article;
    private View        articleContentView;
    private ProgressBar articlecardPb;

    private View       dataLoadingErrorView;
    private View       toolbarBottomShadow;

    private Button retryBtn;

    /**
     * 右侧的drawer
     */
    private RelativeLayout     rl;
    private DrawerLayout       drawerLayout;
    private LinearLayout       rightDrawer;
    private ListView           drawerLv;
    private ArticleCardDrawerLvAdapter articleCardDrawerLvAdapter;

    /**
     * Null until onCreateOptionsMenu runs, so the detail success handler checks it before setting
     * the follow title and icon.
     */
    private MenuItem followMenuItem;
    private ImageView track;
    private ImageView cancel;
    private FloatingActionButton fab;
    /**
     * Shared by both first-run hint dialogs; the card hint replaces the reference when it is
     * shown.
     */
    private Dialog hintDialog;
    /**
     * Static and never set back to true, so the two-step walk through the first hint happens at
     * most once per process.
     */
    static boolean         stepOne = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_phototitle);
        // Runs before the extras are read. It shows its dialog only while the stored first-run
        // flag is still true.
        hintDialogInit();
        articleId = getIntent().getStringExtra(EXTRA_ARTICLE_ID);
        isPush = getIntent().getBooleanExtra(EXTRA_IS_PUSH, false);

        /**
         * toolbar
         */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before any scroll event, because transformToolbarAlpha changes
        // toolbarBottomShadow, which is looked up inside toolbarInit.
        toolbarInit();

        articleContentView = findViewById(R.id.articleContentView);
        // 显示加载数据等待框
        articlecardPb = (ProgressBar)findViewById(R.id.articlecard_pb);
        // 初始化cards
        cardRv = (RecyclerView) findViewById(R.id.cards_recycler_view);

        // 设置RecyclerView的LayoutManager
        layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        cardRv.setLayoutManager(layoutManager);
        // 监听列表滚动
        cardRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running estimate of the list's vertical offset in px. It is increased by each dy and
            // set again from the RecyclerView whenever the scroll state changes.
            int currentScrollY = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Replaces the summed dy with the RecyclerView's own offset, so any difference
                // between the two is dropped at each state change.
                currentScrollY = recyclerView.computeVerticalScrollOffset();

                // 改变toolbar的透明度
                transformToolbarAlpha();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentScrollY += dy;

                // 改变toolbar的透明度
                transformToolbarAlpha();
                // The threshold is 600 dp, so at density 2 it is 1200 px. Once the offset passes
                // it, every scroll event calls hintCardDialogInit, but that method shows the
                // dialog only while its preference is true and sets the preference to false when
                // it shows.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, getResources().getDisplayMetrics());
                if (currentScrollY >= px) {
                    hintCardDialogInit();
                }
            }

            private void transformToolbarAlpha() {
                // Alpha is the offset divided by 140 dp, capped at 1. At density 3 the limit is
                // 420 px, so an offset of 210 gives 0.5 and a background alpha of 127, which keeps
                // the shadow hidden. An offset of 330 gives about 0.786 and an alpha of 200, which
                // reaches the shadow branch.
                int maxAlphaLimit = ((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 140, ParagraphedArticleActivity.this.getResources().getDisplayMetrics()));
                float alpha = ((float) (currentScrollY)) / maxAlphaLimit;
                if (alpha > 1) alpha = 1;

                Drawable toolbarBackground = toolbar.getBackground();
                int backgroundAlpha = (int) (alpha * 255);
                // mutate() gives the toolbar's drawable its own state, so changing its alpha does
                // not change other drawables loaded from the same resource.
                toolbarBackground.mutate().setAlpha(backgroundAlpha);
                if (backgroundAlpha >= 200) {
                    toolbarBottomShadow.setAlpha(backgroundAlpha);
                } else {
                    toolbarBottomShadow.setAlpha(0.0f);
                }
            }
        });

        // 数据加载失败的提示View
        dataLoadingErrorView = findViewById(R.id.dataLoadingErrorView);
        retryBtn = (Button) findViewById(R.id.retryBtn);

        drawerLayout = (DrawerLayout) findViewById(R.id.article_phototitle_drawerlayout);
        rightDrawer = (LinearLayout)findViewById(R.id.article_phototitle_rightdrawer);
        drawerLv = (ListView)findViewById(R.id.article_phototitle_drawerlv);
        cancel = (ImageView)findViewById(R.id.article_phototitle_drawercancel);
        track = (ImageView)findViewById(R.id.drawer_track);
        rl = (RelativeLayout)findViewById(R.id.relativeLayout);
        // From Lollipop on, the container is padded down by the status bar height and grown by the
        // same amount. With a base of 168 px and a 72 px status bar, it gets 72 px of top padding
        // and a height of 240 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams rlLayoutParams = rl.getLayoutParams();
            if (sToolbarHeight == 0) {
                sToolbarHeight = rlLayoutParams.height;
            }
            rl.setPadding(0, SysUiUtils.getStatusBarHeight(this), 0, 0);
            rlLayoutParams.height = sToolbarHeight + SysUiUtils.getStatusBarHeight(this);
            rl.setLayoutParams(rlLayoutParams);
        }
        // One listener sends each view's id to onClick(int), so the drawer views, the container
        // and the retry button share the same switch as the menu's follow item.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParagraphedArticleActivity.this.onClick(v.getId());
            }
        };
        cancel.setOnClickListener(onClickListener);
        track.setOnClickListener(onClickListener);
        // The container's id matches none of the cases in onClick(int), so its clicks reach the
        // default branch, which returns false.
        rl.setOnClickListener(onClickListener);
        retryBtn.setOnClickListener(onClickListener);
        cardRvAdapter = new ArticleCardRecyclerViewAdapter(this);
        cardRvAdapter.setHeaderView(getLayoutInflater().inflate(R.layout.cardrv_header_item, cardRv, false));
        cardRv.setAdapter(cardRvAdapter);

        // 初始化已读功能
        initReadRecording(articleId, articleContentView);
        fab = (FloatingActionButton)findViewById(R.id.article_fab);
        // Links the button to the list's scrolling, so the floating action button library hides
        // and shows it as the list moves.
        fab.attachToRecyclerView(cardRv);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before an article has loaded (or after an empty result) the FAB does nothing.
                if (articleCardDrawerLvAdapter == null) {
                    return;
                }
                drawerLayout.openDrawer(Gravity.RIGHT);
                // The drawer adapter exists only after the article has loaded. First visible
                // positions 0 and 1 both select drawer item 0, and any later position p selects
                // paragraph p-2; for example, 5 selects 3.
                int firstVisible = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
                if (firstVisible==0||firstVisible==1) {
                    articleCardDrawerLvAdapter.setSelectedItem(0);
                }else {
                    articleCardDrawerLvAdapter.setSelectedItem(firstVisible-2);
                }
            }
        });
    }

    @Override
    protected boolean tintToolbar() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_phototitle, menu);
        /**
         * 设置Follow和Favorite菜单的icon和title
         */
        followMenuItem = menu.findItem(R.id.action_follow);
        // Before the article loads, the menu keeps its inflated icons and titles. Each
        // supportInvalidateOptionsMenu call runs this method again, so the icons follow the
        // current follow and favorite flags.
        if (article != null) {
            followMenuItem.setTitle(article.getFollowed()? getString(R.string.action_unfollow):getString(R.string.action_follow));
            followMenuItem.setIcon(article.getFollowed() ? getResources().getDrawable(R.drawable.ic_action_track_night) : getResources().getDrawable(R.drawable.ic_action_track60_night));
            MenuItem favoriteMenuItem = menu.findItem(R.id.action_favorite);
            Drawable favored = getResources().getDrawable(R.drawable.ic_action_favorite);
            Drawable not_favored = getResources().getDrawable(R.drawable.ic_action_favorite60);
            favoriteMenuItem.setIcon(article.getFavored() ? favored : not_favored);
            favoriteMenuItem.setTitle(article.getFavored() ? R.string.action_unfavorite : R.string.action_favorite);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_follow:
                // While the drawer is open, each of these menu items does nothing but still
                // reports the event as handled by returning true.
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    break;
                }
                // the same follow or unfollow as the drawer's track view
                onClick(R.id.drawer_track);
                break;
            case R.id.action_favorite:
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    break;
                }
                // 添加收藏
                if (User.ensureLoggedin(this)) {
                    // The job is chosen from the current flag. The flag changes only when the
                    // success event arrives, so until then each tap picks the same job again.
                    if (article != null) {
                        Job job;
                        if (!article.getFavored()) {
                            job = new FavoriteJobs.AddInformationFavoriteJob(articleId);
                        } else {
                            job = new FavoriteJobs.DeleteFavoriteJob(articleId);
                        }

                        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                    }
                }
                break;
            case R.id.action_share:
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    break;
                }
                if (article != null) {
                    // The summary falls back to the title when it is null or empty, and the title
                    // is also passed as the last argument.
                    shareArticle(this, articleTitle, (articleSummary == null || articleSummary.isEmpty()) ? articleTitle : articleSummary, url, appThumbnail, articleTitle);
                }
                break;
            case R.id.action_comments:
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    break;
                }
                if (article != null) {
                    // Opens the comments screen only after the article has loaded. It passes the
                    // same id under the same extra key and animates the new screen in from the
                    // right, with no exit animation.
                    Intent intent = new Intent(this, CommentsActivity.class);
                    intent.putExtra(EXTRA_ARTICLE_ID, articleId);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.right_in,0);
                }
                break;
            default:
                // Items not listed here, such as the home button, go to the superclass.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Rebuilds the menu from the current article flags on every resume.
        supportInvalidateOptionsMenu();
        // 刷新数据
        if (cardRvAdapter.getItemCount() == 0) {
            loadArticleDetail();
            loadRelatedArticles();
            loadUserComments();
            loadHotComments();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean onClick(int id) {
        switch (id) {
            case R.id.favoriteBtn:
                // 添加收藏
                if (User.ensureLoggedin(this)) {
                    if (article != null) {
                        Job job;
                        if (!article.getFavored()) {
                            job = new FavoriteJobs.AddInformationFavoriteJob(articleId);
                        } else {
                            job = new FavoriteJobs.DeleteFavoriteJob(articleId);
                        }
                        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                    }
                }
                return true;
            case R.id.drawer_track:
                // Follow or unfollow is decided by the current flag, under the same login and
                // loaded-article checks as the favorite case.
                if (User.ensureLoggedin(this)) {
                    if (article != null) {
                        Job job;

                        if (!article.getFollowed()) {
                            job = new InformationJobs.FollowInformationJob(articleId);
                        } else {
                            job = new InformationJobs.UnfollowInformationsJob(articleId);
                        }

                        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                    }
                }
                return true;
            case R.id.article_phototitle_drawercancel:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                return true;
            // Retry shows the spinner and the list again and hides the error view, but queues only
            // the detail job. The related and comment jobs from onResume are not queued again.
            case R.id.retryBtn:
                // 显示加载数据等待框
                articlecardPb.setVisibility(View.VISIBLE);
                dataLoadingErrorView.setVisibility(View.GONE);
                cardRv.setVisibility(View.VISIBLE);
                loadArticleDetail();
                return true;
            default:
                return false;
        }
    }

    /**
     * Handles a job success by its job code, casting e.getResult() to the type that each code
     * carries.
     */
    public void onEventMainThread(JobEvents.JobSuccess e) {
        switch (e.getJobCode()) {
            case HugoEvents.GET_INFORMATION:
                // The button and spinner change before the null check, so a null result still
                // shows the button and hides the spinner.
                fab.setVisibility(View.VISIBLE);
                articlecardPb.setVisibility(View.GONE);
                article = (Information) e.getResult();
                if (this.article != null) {
                    if (followMenuItem != null) {
                        if (article.getFollowed()) {
                            followMenuItem.setTitle(getString(R.string.action_unfollow));
                            followMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_track_night));
                        } else {
                            followMenuItem.setTitle(getString(R.string.action_follow));
                            followMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_track60_night));
                        }
                    }
                    cardRvAdapter.setArticle(article);
                    cardRvAdapter.notifyDataSetChanged();
                    articleTitle = article.getTitle();
                    articleSummary = article.getSummary();
                    url = article.getUrl();
                    appThumbnail = article.getAppThumbnail();

                    // A new drawer adapter is made on each successful load. The FAB click handler
                    // does nothing while this adapter is still null.
                    articleCardDrawerLvAdapter = new ArticleCardDrawerLvAdapter(this,article);
                    drawerLv.setAdapter(articleCardDrawerLvAdapter);
                    articleCardDrawerLvAdapter.notifyDataSetChanged();
                    drawerLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            articleCardDrawerLvAdapter.setSelectedItem(position);
                            cardRv.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawer(Gravity.RIGHT);
                                    cardRv.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            cardRv.smoothScrollToPosition(position + 2);
                                        }
                                    }, 300);
                                }
                            });
                        }
                    });


                    supportInvalidateOptionsMenu();

                    // 设置文章被阅读记录
                    Information.setHadBeenRead(articleId);

                    // 取消消息通知的显示
                    if (isPush){
                        // Cleared only when the screen was opened with the push extra set to true.
                        PushMessage.removeAllMessages(articleId);
                    }
                }
                break;
            case HugoEvents.ADD_FAVORITE:
                // These toggle results come from jobs that are only queued while article is
                // non-null. A card's favorite leaves the article's flag as it is.
                if (articleId.equals(((Favorite) e.getResult()).getInformationId())) article.setFavored(true);
                Toast.makeText(this, "收藏成功!", Toast.LENGTH_SHORT).show();
                supportInvalidateOptionsMenu();
                break;
            case HugoEvents.DELETE_FAVORITE:
                // The result is a list of deleted ids. The flag is cleared only when this
                // article's id is in that list.
                if (((List<String>) e.getResult()).contains(articleId)) article.setFavored(false);
                Toast.makeText(this, "取消收藏成功!", Toast.LENGTH_SHORT).show();
                supportInvalidateOptionsMenu();
                break;
            case HugoEvents.FOLLOW_INFORMATION:
                // This case and the unfollow case set the flag without reading the result.
                article.setFollowed(true);
                Toast.makeText(this, "添加追踪成功！", Toast.LENGTH_SHORT).show();
                supportInvalidateOptionsMenu();
                break;
            case HugoEvents.UNFOLLOW_INFORMATION:
                article.setFollowed(false);
                Toast.makeText(this, "取消追踪成功！", Toast.LENGTH_SHORT).show();
                supportInvalidateOptionsMenu();
                break;
            case HugoEvents.GET_INFORMATION_RECOMMENDATIONS:
                com.telrevik.hugo.android.net.retrofit.Information.GetInformationRecommendationsParams ret =
                        (com.telrevik.hugo.android.net.retrofit.Information.GetInformationRecommendationsParams) e.getResult();
                // A null or empty list leaves the adapter's related articles as they were.
                if (ret.getData() == null || ret.getData().size() <= 0) {
                    break;
                }
                this.informations = (ArrayList<Information>) ret.getData();
                cardRvAdapter.setRelatedArticles(this.informations);
                cardRvAdapter.notifyDataSetChanged();
                break;
            case HugoEvents.GET_INFORMATION_USER_COMMENTS:
                List<Comment> comments = ((List<Comment>)e.getResult());
                if (comments == null || comments.size() <= 0) {
                    break;
                }
                // Keeps at most the first two comments in order: five comments give two, and one
                // comment gives one. The hot comments below are trimmed the same way.
                List<Comment> previewComments = new ArrayList<Comment>();
                for (Comment c : comments) {
                    previewComments.add(c);
                    if (previewComments.size() >= 2) {
                        break;
                    }
                }
                cardRvAdapter.setUserComments(previewComments);
                cardRvAdapter.notifyDataSetChanged();
                break;
            case HugoEvents.GET_INFORMATION_HOT_COMMENTS:
                List<Comment> hot_comments = ((List<Comment>)e.getResult());
                if (hot_comments == null || hot_comments.size() <= 0) {
                    break;
                }
                List<Comment> previewHotComments = new ArrayList<>();
                for (Comment c : hot_comments) {
                    previewHotComments.add(c);
                    if (previewHotComments.size() >= 2) {
                        break;
                    }
                }
                cardRvAdapter.setHotComments(previewHotComments);
                cardRvAdapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
        switch (e.getJobCode()) {
            case HugoEvents.GET_INFORMATION:
                // A failed detail load hides the list and the button and shows the error view,
                // whose retry button queues the load again.
                fab.setVisibility(View.GONE);
                cardRv.setVisibility(View.GONE);
                articlecardPb.setVisibility(View.GONE);
                // 显示数据加载失败提示组件
                dataLoadingErrorView.setVisibility(View.VISIBLE);
                break;
            case HugoEvents.ADD_FAVORITE:
                // These failures only log and show a toast. The article's flags are left as they
                // were, because they change only on success.
                JobEvents.logJobFailure(this, e);
                Toast.makeText(this, "收藏失败!", Toast.LENGTH_SHORT).show();
                break;
            case HugoEvents.DELETE_FAVORITE:
                JobEvents.logJobFailure(this, e);
                Toast.makeText(this, "取消收藏失败!", Toast.LENGTH_SHORT).show();
                break;
            case HugoEvents.FOLLOW_INFORMATION:
                JobEvents.logJobFailure(this, e);
                Toast.makeText(this, "添加追踪失败!", Toast.LENGTH_SHORT).show();
                break;
            case HugoEvents.UNFOLLOW_INFORMATION:
                JobEvents.logJobFailure(this, e);
                Toast.makeText(this, "取消追踪失败!", Toast.LENGTH_SHORT).show();
                break;
            default:
        }
    }

    private void loadArticleDetail() {
        // The detail job is the only one given the activity itself. It is queued on the same
        // application JobManager that getApplication reaches.
        Job getInformationJob = new InformationJobs.GetInformationJob(this,articleId);
        ((SpiritApp) getApplicationContext()).getJobManager().addJobInBackground(getInformationJob);
    }

    /**
     * 加载当前文章的相关文章
     */
    private void loadRelatedArticles() {
        Job job = new InformationJobs.GetInformationRecommendationsJob(articleId, 1);
        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
    }

    /**
     * 加载文章的last comments
     */
    private void loadUserComments() {
        Job job = new CommentJobs.GetInformationUserCommentsJob(this.articleId);
        SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
    }

    /**
     * 加载文章的hottest comments
     */
    private void loadHotComments() {
        Job job = new CommentJobs.GetInformationHotCommentsJob(this.articleId);
        SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
    }

    // 设置toolbar的属性
    private void toolbarInit() {
        // The toolbar becomes the support action bar here, so the inflated menu and the home-as-up
        // icon show in it.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_white60);
        toolbarBottomShadow = findViewById(R.id.toobarBottomShadow);
        toolbarBottomShadow.setAlpha(0.0f);

        // toolbar背景初始为全透明
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.carddetail_title_blue));
        // Starts fully transparent. The scroll listener later raises the alpha of this same
        // mutated drawable.
        colorDrawable.mutate().setAlpha(0);
        toolbar.setBackgroundDrawable(colorDrawable);

        // Reads back the icon set just above and makes it the action bar's home-as-up indicator as
        // well.
        Drawable icon = toolbar.getNavigationIcon();
        if (icon != null) {
            toolbar.setNavigationIcon(icon);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(icon);
            }
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back arrow closes the screen with its own left-in, right-out animation.
                ParagraphedArticleActivity.this.finish();
                ParagraphedArticleActivity.this.overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });
        // 添加滚动到首页功能
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two taps within 2 seconds scroll the list to the top. A tap at 0 s only records
                // the time, and a tap at 1.5 s scrolls. The time is not reset after scrolling, so
                // a third quick tap scrolls again.
                if (System.currentTimeMillis() - toolbarclickTime > 2 * 1000) {
                    toolbarclickTime = System.currentTimeMillis();
                } else {
                    cardRv.smoothScrollToPosition(0);
                }
            }
        });
        // 设置toolbar,以便在actionbar中自定义菜单
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
    }

    /**
     * Starts at 0, so the first tap on the toolbar only records the time.
     */
    private long toolbarclickTime = 0;
    private void hintDialogInit(){
        // Shows the hint once, because the stored flag is set to false right after show(). The
        // first tap on the hint hides view1 and shows aa, bb and cc, and the next tap dismisses
        // the dialog.
        if (SharedPreferencesUtils.getValue(this,"isFirstInitArticleDetail",true)) {
            hintDialog = new Dialog(this, R.style.HintDialog_FullScreen);
            hintDialog.setContentView(R.layout.articlepage_hint_dialog);
            ViewGroup ll = (ViewGroup) hintDialog.findViewById(R.id.hint_dialog_ll);
            final ViewGroup view1 = (ViewGroup) hintDialog.findViewById(R.id.view1);
            // From Lollipop on, view1 gets a top margin equal to the status bar height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view1.getLayoutParams();
                params.setMargins(0, SysUiUtils.getStatusBarHeight(this), 0, 0);
                view1.setLayoutParams(params);
            }
            final TextView aa = (TextView) hintDialog.findViewById(R.id.aa);
            final TextView bb = (TextView) hintDialog.findViewById(R.id.bb);
            final ImageView cc = (ImageView) hintDialog.findViewById(R.id.cc);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stepOne) {
                        view1.setVisibility(View.GONE);
                        aa.setVisibility(View.VISIBLE);
                        bb.setVisibility(View.VISIBLE);
                        cc.setVisibility(View.VISIBLE);
                        stepOne = false;
                    } else {
                        hintDialog.dismiss();
                    }
                }
            });
            hintDialog.show();
            SharedPreferencesUtils.putValue(this,"isFirstInitArticleDetail",false);
        }

    }
    private void hintCardDialogInit(){
        // The card hint is reached from the scroll listener, shows once under its own flag, and is
        // dismissed by one tap.
        if (SharedPreferencesUtils.getValue(this,"isFirstInitArticleCards",true)) {
            hintDialog = new Dialog(this, R.style.HintDialog_FullScreen);
            hintDialog.setContentView(R.layout.articlepage_cardhint_dialog);
            ViewGroup ll = (ViewGroup) hintDialog.findViewById(R.id.hint_dialog_ll);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintDialog.dismiss();
                }
            });
            hintDialog.show();
            SharedPreferencesUtils.putValue(this,"isFirstInitArticleCards",false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = Umeng.getUmSocialService().getConfig().getSsoHandler(requestCode);
        // A handler exists only for request codes that the social SDK registered. Results for any
        // other request code skip this step.
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Lists a paragraph's several origins over the screen showing the card (this one or the one-card
     * screen); Back or cancelLl removes the list.
     */
    public static void showParagaphOriginLinksFragment(FragmentActivity activity, ArrayList<InformationOriginParcelable> origins) {
        // Adds the list over android.R.id.content, sliding it in and out from the bottom when it
        // is added and when the back stack is popped. Adding it to the back stack is what lets
        // Back remove it. commitAllowingStateLoss also commits after the activity state is saved,
        // at the cost of the transaction not being restored with that state.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
        fragmentTransaction.add(android.R.id.content, OriginListFragment.getInstance(origins));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * An origin's website name and URL, carried to OriginListFragment in its arguments.
     */
    public static class InformationOriginParcelable implements Parcelable {
        /**
         * Written in this order by writeToParcel, and read back in the same order by the private
         * constructor.
         */
        public String originalWebsite;
        public String originalWebsiteUrl;

        public InformationOriginParcelable(InformationOrigin origin) {
            originalWebsite = origin.getOriginalWebsite();
            originalWebsiteUrl = origin.getOriginalWebsiteUrl();
        }

        /**
         * Must read the fields in the same order that writeToParcel writes them; otherwise the
         * website name and URL swap.
         */
        private InformationOriginParcelable(Parcel in) {
            originalWebsite = in.readString();
            originalWebsiteUrl = in.readString();
        }

        @Override
        public int describeContents() {
            // 0, because the object holds only two strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(originalWebsite);
            dest.writeString(originalWebsiteUrl);
        }

        /**
         * Parcelable requires a public static CREATOR field so that the system can rebuild these
         * objects, and arrays of them, when it reads the fragment's arguments.
         */
        public static final Creator<InformationOriginParcelable> CREATOR = new Creator<InformationOriginParcelable>() {
            @Override
            public InformationOriginParcelable createFromParcel(Parcel in) {
                return new InformationOriginParcelable(in);
            }

            @Override
            public InformationOriginParcelable[] newArray(int size) {
                return new InformationOriginParcelable[size];
            }
        };
    }
}
