/*
 * The home screen shows the editor's-pick list with a banner pager, a navigation drawer and a
 * toolbar that fades in as the list scrolls. onCreate builds the toolbar and binds the drawer
 * views, shows a first-run hint and attaches the pull-to-refresh list, whose adapter starts from
 * the locally stored pick list. loadData queues two background jobs, and their results come back
 * through the two onEventMainThread handlers. Those handlers redraw the adapter and close the
 * refresh indicator. onResume refreshes the drawer's user header and starts a load on the first
 * resume or whenever the list is empty. Every drawer view sends its clicks to the single onClick
 * switch, which either opens another screen or shows a dialog.
 */
package com.telrevik.hugo.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseHomeActivity;
import com.telrevik.hugo.android.activities.dataReports.DataReportColumnsActivity;
import com.telrevik.hugo.android.activities.news.ColumnsActivity;
import com.telrevik.hugo.android.activities.news.HistoryArticlesActivity;
import com.telrevik.hugo.android.activities.user.FavoritesActivity;
import com.telrevik.hugo.android.activities.user.FeedbackActivity;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.activities.user.UserActivity;
import com.telrevik.hugo.android.adapters.information.EditorPickMPAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.android.views.PullableRecyclerView.PullToRefreshLayout;
import com.telrevik.hugo.android.views.PullableRecyclerView.PullableRecyclerView;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.SharedPreferencesUtils;
import com.lanbelor.android.utils.SysUiUtils;
import com.lanbelor.android.views.CircleTransform;

import java.util.List;

public class EditorPickActivity extends BaseHomeActivity {

    /**
     * Stays true until the first onResume, so each new instance fetches fresh data once even when
     * the stored list already has items.
     */
    private boolean isLaunchCreate = true;

    private PullToRefreshLayout pullToRefreshLayout;
    private PullableRecyclerView recyclerView;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;

    private LinearLayout userLl;
    private ImageView avatarIv;
    private TextView nicknameTv;
    private RelativeLayout emailRl;
    private TextView emailTv;

    private LinearLayout dataReportLl;
    private LinearLayout columnLl;
    private LinearLayout oldContentLl;
    private RelativeLayout reportRl;
    private RelativeLayout commentRl;
    private RelativeLayout collectionRl;

    private RelativeLayout userbrowseivwithwifiRl;
    private RelativeLayout pushRl;

    private LinearLayout userclearcacheLl;
    private LinearLayout userfeedbackLl;

    /**
     * Created in onCreate only when the recycler has no adapter yet; onResume and the job-success
     * handler both redraw it.
     */
    private EditorPickMPAdapter editorPickMPAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_pick);

        // toolbar and toolbarInitialized are inherited fields. toolbarInit must run before
        // setupDrawer, because the drawer toggle and the navigation click listener attach to this
        // toolbar. It also binds the header views that updateUserMsg fills in from onResume.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarInit();
        toolbarInitialized = true;

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        setupDrawer();

        // Shows the full-screen hint only while the stored first-run flag is still true.
        hintDialogInit();

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrLayout);
        // Pulling down only queues the jobs, and the refresh indicator is closed later by the job
        // event handlers. Pulling up does not page more items; it opens the articles screen
        // instead.
        pullToRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                Intent i = new Intent(EditorPickActivity.this, ArticlesActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.bottom_in, 0);

                // Nothing is loaded here, so the load-more state is ended at once with SUCCEED,
                // which lets the next pull-up be recognised.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
        pullToRefreshLayout.setOnRefreshProcessListener(new PullToRefreshLayout.OnPullProcessListener() {
            @Override
            public void onPrepare(View refreshView, int position) {

            }

            @Override
            public void onStart(View refreshView, int position) {

            }

            @Override
            public void onHandling(View refreshView, int position) {

            }

            @Override
            public void onFinish(View refreshView, int position) {

            }

            @Override
            public void onPull(View refreshView, float pullDistance, int position) {

            }
        });

        // The recycler belongs to the pull-to-refresh layout. The adapter starts from
        // Information.getLatestEditorPickList(), so stored items appear before any job returns.
        recyclerView = (PullableRecyclerView) pullToRefreshLayout.getPullableView();
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            editorPickMPAdapter = new EditorPickMPAdapter(this, Information.getLatestEditorPickList());
            recyclerView.setAdapter(editorPickMPAdapter);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // A running sum of every dy since the listener was attached, not a value read back
            // from the recycler. Scrolling down adds and scrolling up subtracts, so it returns
            // toward 0 at the top.
            int currentScrollY = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentScrollY += dy;
                transformToolbarAlpha();
            }

            // Fades the toolbar background in over the first 300dp of scrolling
            private void transformToolbarAlpha() {
                // The fade range is 300dp converted to pixels; for example, at a display density
                // of 3.0 this gives 900px. After 450px of scrolling, percent is 0.5 and alpha is
                // (int)(0.5*255) = 127. From 900px on, the clamp holds alpha at 255.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());

                float percent = (float) currentScrollY / height;
                if (percent > 1) {
                    percent = 1;
                }
                // This is the ColorDrawable set in toolbarInit, which starts at alpha 0, so the
                // toolbar is fully transparent at the top of the list.
                Drawable drawable = toolbar.getBackground();
                int alpha = (int) (percent * 255);
                // mutate() gives this drawable its own state, so the alpha change does not spread
                // to other drawables that share the same constant state.
                drawable.mutate().setAlpha(alpha);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_pick, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // Search fades in, and the reports action slides in from the right. Other items, such as
        // the drawer toggle's home item, fall through to the base class.
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent i = new Intent(this, SearchActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                retValue = true;
                break;

            case R.id.action_reports:
                Intent j = new Intent(this, DataReportColumnsActivity.class);
                startActivity(j);
                overridePendingTransition(R.anim.right_in, 0);
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    /**
     * One switch serves every view registered in toolbarInit. The email, Wi-Fi browsing and push
     * views have no case, so their clicks reach default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.useravatar_nickname:
            case R.id.useravatar:
                drawerLayout.closeDrawer(Gravity.START);
                // The drawer closes first, and the next screen starts after a delay so the close
                // animation can run. The avatar row, its name and the avatar image open login when
                // no user is stored, and the profile screen otherwise.
                userLl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (User.getAllUsers(EditorPickActivity.this).isEmpty()) {
                            Intent intent = new Intent(EditorPickActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            Intent intent = new Intent(EditorPickActivity.this, UserActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                }, 200);
                break;

            // The avatar image follows the same login-or-profile rule as the avatar row, with the
            // same 200ms delay after closing the drawer.
            case R.id.useravatariv:
                drawerLayout.closeDrawer(Gravity.START);
                userLl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (User.getAllUsers(EditorPickActivity.this).isEmpty()) {
                            Intent intent = new Intent(EditorPickActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            Intent intent = new Intent(EditorPickActivity.this, UserActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                }, 200);

                break;

            // The data-report, column and history entries wait 400ms before starting their screen,
            // twice the delay of the user and feedback entries.
            case R.id.data_report:
                drawerLayout.closeDrawer(Gravity.START);
                dataReportLl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(EditorPickActivity.this, DataReportColumnsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }, 400);
                break;

            case R.id.column:
                drawerLayout.closeDrawer(Gravity.START);
                columnLl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(EditorPickActivity.this, ColumnsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }, 400);
                break;

            case R.id.oldcontent:
                drawerLayout.closeDrawer(Gravity.START);
                oldContentLl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(EditorPickActivity.this, HistoryArticlesActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }, 400);
                break;

            // The three personal entries open without closing the drawer and without a delay. They
            // start their screen only when User.ensureLoggedin returns true.
            case R.id.myReports:
                if (User.ensureLoggedin(this)) {
                    Intent i = new Intent(this, MyDataReportsActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;

            case R.id.myFavorites:
                if (User.ensureLoggedin(this)) {
                    Intent intent = new Intent(this, FavoritesActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;

            case R.id.myComments:
                if (User.ensureLoggedin(this)) {
                    Intent i = new Intent(this, CommentsActivity.class);
                    // The EXTRA_TYPE key carries ACT_TYPE_USER, so CommentsActivity knows which
                    // kind of comment list it was opened for.
                    i.putExtra("EXTRA_TYPE", CommentsActivity.ACT_TYPE_USER);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;

            case R.id.userclearcache:
                // A MaterialDialog confirmation: the positive button shows a short toast, and the
                // negative button dismisses the dialog.
                new MaterialDialog.Builder(this)
                        .content("是否清除缓存？")
                        .positiveText("确认")
                        .negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Toast.makeText(EditorPickActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;

            case R.id.userfeedback:
                drawerLayout.closeDrawer(Gravity.START);
                userfeedbackLl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(EditorPickActivity.this, FeedbackActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }, 200);
                break;

            default:
                break;
        }
    }

    /**
     * Both jobs from loadData report here by job code, and either one ends the refresh with
     * SUCCEED. A single pull can therefore call refreshFinish twice, once per job, and in either
     * order.
     */
    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e != null) {
            switch (e.getJobCode()) {
                // banners job
                case HugoEvents.GET_BANNERS:
                    // The banners job hands its result over as a raw List, which is passed
                    // unchecked to the banner pager adapter before the whole list is redrawn.
                    editorPickMPAdapter.bannersPagerAdapter.setBanners((List) e.getResult());
                    editorPickMPAdapter.notifyDataSetChanged();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    break;

                // latest editor pick list job
                case HugoEvents.GET_LATEST_EDITOR_PICK_LIST:
                    // No result is passed on here; the adapter is only told to redraw from
                    // whatever data it reads.
                    if (editorPickMPAdapter != null) {
                        editorPickMPAdapter.notifyDataSetChanged();
                    }
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Both failures end the refresh with FAIL; only the pick-list failure is logged.
     */
    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e != null) {
            switch (e.getJobCode()) {
                // banners job
                case HugoEvents.GET_BANNERS:
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    break;

                // latest editor pick list job
                case HugoEvents.GET_LATEST_EDITOR_PICK_LIST:
                    JobEvents.logJobFailure(this, e);
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The user header is rebuilt on every resume, so a login or logout done on another screen
     * shows up on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateUserMsg();

        // For example, on the first resume isLaunchCreate is true, so the load runs and clears the
        // flag. After that, a load runs only when the adapter reports zero items.
        if (editorPickMPAdapter.getInformationCount() == 0 || isLaunchCreate) {
            isLaunchCreate = false;
            loadData();
        }

        if (editorPickMPAdapter != null) {
            editorPickMPAdapter.notifyDataSetChanged();
        }

        if (editorPickMPAdapter.getInformationCount() == 0) {
        }
    }

    /**
     * Queues two independent background jobs whose completion order is not fixed. Each job reports
     * back as a JobSuccess or JobFailure event carrying GET_LATEST_EDITOR_PICK_LIST or
     * GET_BANNERS.
     */
    public void loadData() {
        Job job = new InformationJobs.GetLatestEditorPickListJob();
        SpiritApp.getSpirit().getJobManager().addJobInBackground(job);

        Job bannersJob = new InformationJobs.GetBannersJob();
        SpiritApp.getSpirit().getJobManager().addJobInBackground(bannersJob);
    }

    private void setupDrawer() {
        // Selecting a navigation menu item only marks it checked and closes the drawers; no screen
        // is opened from here.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                return true;
            }
        });

        // The listener forwards to toggle, which is assigned on the next line, before any drawer
        // event can arrive from user input.
        drawerLayout.setDrawerListener(new DrawerListener());
        // Both accessibility descriptions use the app name. syncState sets the toolbar icon to
        // match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        toggle.syncState();
        // Replaces the toggle's own handling of the navigation icon with an explicit open or close
        // of the start drawer, chosen by whether it is visible.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerVisible(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The toolbar starts with a transparent blue ColorDrawable, no title and, on Lollipop and
     * later, no elevation, so only the scroll fade gives it a visible background. The rest of the
     * method binds the drawer views and makes this activity their click handler.
     */
    private void toolbarInit() {
        setSupportActionBar(toolbar);

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.carddetail_title_blue));
        colorDrawable.mutate().setAlpha(0);
        toolbar.setBackgroundDrawable(colorDrawable);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0.f);
        }

        adjustToolbarToFitWindow(toolbar);

        userLl = (LinearLayout) findViewById(R.id.useravatar);
        userLl.setOnClickListener(this);
        avatarIv = (ImageView) findViewById(R.id.useravatariv);
        avatarIv.setOnClickListener(this);
        // On Lollipop and later, the avatar is pushed down by the status bar height so that it
        // sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) avatarIv.getLayoutParams();
            layoutParams.setMargins(0, SysUiUtils.getStatusBarHeight(this), 0, 0);
            avatarIv.setLayoutParams(layoutParams);
        }
        nicknameTv = (TextView) findViewById(R.id.useravatar_nickname);
        nicknameTv.setOnClickListener(this);
        emailRl = (RelativeLayout) findViewById(R.id.email_rl);
        emailRl.setOnClickListener(this);
        emailTv = (TextView) findViewById(R.id.useravatar_email);
        emailTv.setOnClickListener(this);

        dataReportLl = (LinearLayout) findViewById(R.id.data_report);
        dataReportLl.setOnClickListener(this);
        columnLl = (LinearLayout) findViewById(R.id.column);
        columnLl.setOnClickListener(this);
        oldContentLl = (LinearLayout) findViewById(R.id.oldcontent);
        oldContentLl.setOnClickListener(this);

        reportRl = (RelativeLayout) findViewById(R.id.myReports);
        reportRl.setOnClickListener(this);
        commentRl = (RelativeLayout) findViewById(R.id.myComments);
        commentRl.setOnClickListener(this);
        collectionRl = (RelativeLayout) findViewById(R.id.myFavorites);
        collectionRl.setOnClickListener(this);
        // These two views are registered for clicks, but onClick has no case for them.
        userbrowseivwithwifiRl = (RelativeLayout) findViewById(R.id.userbrowseivwithwifi);
        userbrowseivwithwifiRl.setOnClickListener(this);
        pushRl = (RelativeLayout) findViewById(R.id.pushSwitchView);
        pushRl.setOnClickListener(EditorPickActivity.this);

        userclearcacheLl = (LinearLayout) findViewById(R.id.userclearcache);
        userclearcacheLl.setOnClickListener(this);
        userfeedbackLl = (LinearLayout) findViewById(R.id.userfeedback);
        userfeedbackLl.setOnClickListener(this);
    }

    /**
     * Passes all four drawer callbacks to the toggle, so the toolbar icon animates in step with
     * the drawer's slide and state changes.
     */
    private class DrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            toggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            toggle.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            toggle.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            toggle.onDrawerStateChanged(newState);
        }
    }

    /**
     * Fills the drawer header from the first stored user, looking the user list up again for each
     * field. With no stored user, it shows the sign-in text, removes the email row with GONE,
     * clears the email text and loads the default avatar without circle cropping.
     */
    private void updateUserMsg() {
        if (User.getAllUsers(this).isEmpty()) {
            nicknameTv.setText("登录/注册");
            emailRl.setVisibility(View.GONE);
            emailTv.setText("");
            Glide.with(this)
                    .load(R.drawable.drawer_avatar_icon)
                    .into(avatarIv);
        } else {
            // An empty or null name falls back to a fixed default nickname.
            if (TextUtils.isEmpty(User.getAllUsers(this).get(0).getName())) {
                nicknameTv.setText("默认昵称");
            } else {
                nicknameTv.setText(User.getAllUsers(this).get(0).getName());
            }
            // Only an exact empty string hides the email row. INVISIBLE keeps the row's space,
            // unlike GONE in the logged-out branch.
            if ("".equals(User.getAllUsers(this).get(0).getEmail())) {
                emailRl.setVisibility(View.INVISIBLE);
            } else {
                emailRl.setVisibility(View.VISIBLE);
            }
            emailTv.setText(User.getAllUsers(this).get(0).getEmail());
            String avatarUrl = User.getAllUsers(this).get(0).getAvatar();
            // Both avatar paths go through CircleTransform, so a user without an avatar URL still
            // gets a round default icon.
            if (!avatarUrl.isEmpty()) {
                Glide.with(this)
                        .load(User.getAllUsers(this).get(0).getAvatar())
                        .transform(new CircleTransform(this))
                        .into(avatarIv);
            } else {
                Glide.with(this)
                        .load(R.drawable.drawer_avatar_icon)
                        .transform(new CircleTransform(this))
                        .into(avatarIv);
            }

        }
    }

    /**
     * The flag defaults to true, so a fresh install sees the hint. The flag is written as false
     * right after show(), so the hint appears once whether or not it is dismissed.
     */
    private void hintDialogInit() {
        boolean isFirstInitMainPage = SharedPreferencesUtils.getValue(this, "isFirstInitMainPage", true);
        if (isFirstInitMainPage) {
            final Dialog hintDialog = new Dialog(this, R.style.HintDialog_FullScreen);
            hintDialog.setContentView(R.layout.editorpick_mp_hint_dialog);

            ImageView menuIv = (ImageView) hintDialog.findViewById(R.id.menu_iv);
            // Applies the same status-bar offset as the drawer avatar, so the hint's menu icon
            // lines up with the shifted layout on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) menuIv.getLayoutParams();
                layoutParams.setMargins(0, SysUiUtils.getStatusBarHeight(this), 0, 0);
                menuIv.setLayoutParams(layoutParams);
            }

            RelativeLayout rl = (RelativeLayout) hintDialog.findViewById(R.id.hint_dialog_rl);
            // A tap anywhere on the hint's root layout dismisses it.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintDialog.dismiss();
                }
            });

            hintDialog.show();
            SharedPreferencesUtils.putValue(this, "isFirstInitMainPage", false);
        }
    }
}
