/*
 * Shows the home screen: a tab pager with one fragment per known channel code, plus a navigation
 * drawer with user details and a count of stored push messages. onCreate binds the views, shows a
 * first-run hint, wires the drawer and builds pages from channels already stored locally. When no
 * channels are stored, onResume shows a loading dialog and queues a background channel job. The
 * job's success or failure event comes back through onEventMainThread, which rebuilds the pages or
 * shows the error view. The drawer's user details are refreshed on each resume, and the message
 * count on each resume and each drawer state change.
 */
package com.telrevik.hugo.android.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.Jobs.ChannelJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseHomeActivity;
import com.telrevik.hugo.android.activities.user.ConnectivitiesUtils;
import com.telrevik.hugo.android.adapters.FragmentPagerListAdapter;
import com.telrevik.hugo.android.fragments.information.EditorPickFragment;
import com.telrevik.hugo.android.fragments.information.HotsFragment;
import com.telrevik.hugo.android.fragments.information.PersonalFragment;
import com.telrevik.hugo.android.realm.Channel;
import com.telrevik.hugo.android.realm.PushMessage;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.android.social.Umeng;
import com.telrevik.hugo.android.views.LoadingDialog;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.application.AppPreferences;
import com.lanbelor.android.utils.SharedPreferencesUtils;
import com.lanbelor.android.utils.ThemeUtils;
import com.lanbelor.android.views.CircleTransform;
import com.umeng.analytics.MobclickAgent;

import io.realm.Realm;

import java.util.List;

public class InformationActivity extends BaseHomeActivity {

    /**
     * Static, so other classes can read it without an instance; true from onResume until onPause.
     */
    public static boolean sIsInForeground;
    /**
     * Null or empty means no pages have been built yet, and onResume uses that to start a channel
     * fetch.
     */
    List<Channel> channels;
    /**
     * Created in loadingAndErrorHint, shown in onResume before a fetch, and cancelled by the
     * channel job's success or failure handler.
     */
    LoadingDialog loadingDialog;
    private ActionBarDrawerToggle toggle;
    private TextView toolbarTitle;
    private View newsTrackView, commentsView, collectionView;
    private LinearLayout avatarView;
    private RelativeLayout emailRL;
    private LinearLayout clearCacheView, feedbackView, settingView;
    private Dialog hintDialog;
    private TextView nickname, email, updatesCount;
    private View drawerPersonalChannel;
    private View drawerEditorPick;
    private View drawerHots;
    private ImageView avatarIv;
    private RelativeLayout browseIvWithWifiView, nightModeView, pushSwitchView;
    private ImageView pushSwitchCheckIV, picOnWifiCheckIV, nightModeCheckIV;
    private CoordinatorLayout coordinatorLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private long toolbarclickTime;
    private View dataLoadingErrorView;
    private Button retryBtn;
    private ImageView noconnectIv;
    private ImageView drawerEditorPickIv;
    private TextView drawerEditorPickTv;
    private ImageView drawerPersonalChannelIv;
    private TextView drawerPersonalChannelTv;
    private ImageView drawerHotsIv;
    private TextView drawerHotsTv;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * is always more than 2000 ms later and only shows the toast.
     */
    private long mExitTime;


    /**
     * Matched against Channel.getCode() in addPages to choose a fragment; a channel whose code
     * matches none of these three gets no page.
     */
    public static final String CHANNEL_EDITOR_PICK_CODE="app";
    public static final String CHANNEL_PERSONAL_CHANNEL="personal";
    public static final String CHANNEL_HOTS="hots";

    /**
     * Values run 0 to 4, and TYPE_COUNT (5) is the number of types before it.
     */
    public static final int TYPE_EDITOR_PICK=0,TYPE_HIGHLIGHT=1,TYPE_FAVORITE=2,TYPE_PERSONAL_CHANNEL=3,TYPE_HOT=4,TYPE_COUNT=5;
    public static final String INFORMATION_ID="INFORMATION_ID";
    public static final String INFORMATION_TYPE="INFORMATION_TYPE";
    public static final String INFORMATION_CHANNEL="INFORMATION_CHANNEL";


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_information);

        Umeng.umengUpdate(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);

        // toolbar is inherited, and it must be set before drawerViewsAndRegisterListeners, which
        // passes it to setSupportActionBar and the drawer toggle.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Must run before drawerViewsAndRegisterListeners, which registers a click listener on the
        // retryBtn found here; onResume also needs loadingDialog to exist.
        loadingAndErrorHint();
        firstInitHintDialog();

        // One listener serves the retry button and every drawer entry, passing only the view id to
        // onClick(int).
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformationActivity.this.onClick(v.getId());
            }
        };

        drawerViewsAndRegisterListeners(onClickListener);

        // Pages are built at once from stored channels; with none stored, they wait for the fetch
        // that onResume starts.
        channels = Channel.getChannelList();
        if (channels != null && channels.size() > 0) {
            addPages();
        }

        setupDrawerContent(navigationView);
        shouldAdjustToolbarToFitWindow = false;

    }

    /**
     * A tapped menu item is marked checked and the drawer closes; returning true tells
     * NavigationView to show the item as selected.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawers();
                        return true;
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        sIsInForeground = true;
        // Runs on every resume while the list is still empty, so returning to the screen after a
        // failed fetch tries again.
        if (channels == null || channels.size() == 0) {
            loadingDialog.show();
            loadChannels();
        }
        updateUserMsg();
        updateDrawerThemeIcons();

        // The count is taken from the results before realm.close(), because the short-lived Realm
        // instance is closed straight after the query.
        Realm realm=Realm.getInstance(InformationActivity.this);
        int pushCount=realm.where(PushMessage.class).findAll().size();
        realm.close();
        updatePushedMessagesCount(pushCount);
    }


    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        sIsInForeground = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true means the item was handled here; other ids go to the superclass, whose result is
        // returned.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens the drawer from the start edge.
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Only GET_CHANNEL_LIST is acted on: addPages re-reads the stored channels, the error view is
     * hidden and the loading dialog is cancelled. Other job codes are ignored and leave the dialog
     * as it is.
     */
    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.GET_CHANNEL_LIST:
                    addPages();
                    dataLoadingErrorView.setVisibility(View.GONE);
                    loadingDialog.cancel();
                    break;
            }

        }
    }

    /**
     * For the channel job, the stored list is re-read; the error view appears only when that list
     * is empty and the device is offline, otherwise pages are built from whatever is stored, which
     * may be zero tabs. The loading dialog is cancelled after any failure, whatever its job code.
     */
    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e != null) {
            JobEvents.logJobFailure(this, e);
            switch (e.getJobCode()) {
                case HugoEvents.GET_CHANNEL_LIST:
                    channels = Channel.getChannelList();
                    if (channels.isEmpty() && !ConnectivitiesUtils.isConnected(this)) {
                        dataLoadingErrorView.setVisibility(View.VISIBLE);
                    } else {
                        addPages();
                    }
                    break;
            }
            loadingDialog.cancel();
        }
    }


    /**
     * Receives the id of every view wired to the shared listener; here it does nothing and returns
     * false, so a subclass must override it to act on clicks.
     */
    protected boolean onClick(int id) {
        return false;

    }

    /**
     * Each call builds a new adapter from the stored channels, one fragment per known code in list
     * order, and replaces the old adapter. For example, codes [app, hots, other] give two tabs,
     * editor pick then hots. The offscreen limit of 2 keeps up to two pages on each side alive, so
     * all three possible fragments stay in memory.
     */
    private void addPages() {
        viewPager.setOffscreenPageLimit(2);
        channels = Channel.getChannelList();
        final FragmentPagerListAdapter pagerAdapter = new FragmentPagerListAdapter(getSupportFragmentManager());
        if (channels != null && channels.size() > 0) {
            for (Channel channel : channels) {
                switch (channel.getCode()) {
                    case InformationActivity.CHANNEL_EDITOR_PICK_CODE:
                        // Tab titles are fixed here and reach the tabs through the adapter.
                        pagerAdapter.addFragment(EditorPickFragment.newInstance(), "编辑精选");
                        break;
                    case InformationActivity.CHANNEL_PERSONAL_CHANNEL:
                        pagerAdapter.addFragment(PersonalFragment.newInstance(), "个人定制");
                        break;
                    case InformationActivity.CHANNEL_HOTS:
                        pagerAdapter.addFragment(HotsFragment.newInstance(), "热门");
                        break;
                }
            }
        }
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates the tabs from the adapter's pages, and the tab bar is made
        // visible only once pages exist.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * Queues the job on the application's job manager and returns at once; the event handlers
     * above act on results whose job code is GET_CHANNEL_LIST.
     */
    private void loadChannels() {
        Job job = new ChannelJobs.GetChannelsJob();
        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
    }


    /**
     * Back first closes an open drawer; otherwise two presses within 2000 ms finish the activity.
     * Example: a press at t=10000 shows the toast and stores 10000, a press at 11500 (1500 ms
     * later) finishes, while one at 12500 (2500 ms) shows the toast again and stores 12500. Back
     * always returns true, so the superclass never handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
            else{
                if((System.currentTimeMillis()-mExitTime) > 2000){
                    Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();

                } else {
                    this.finish();
                }

            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * setDrawerListener replaces the toggle as the drawer's listener, so each callback is
     * forwarded to the toggle to keep its icon in step with the drawer.
     */
    private class ArticleDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            toggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            toggle.onDrawerOpened(drawerView);
            viewPager.getCurrentItem();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            toggle.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            toggle.onDrawerStateChanged(newState);
            // The message count is recounted on every drawer state change, so the drawer shows the
            // current number of stored push messages.
            Realm realm=Realm.getInstance(InformationActivity.this);
            int pushCount=realm.where(PushMessage.class).findAll().size();
            realm.close();
            updatePushedMessagesCount(pushCount);
        }
    }


    /**
     * For any theme other than night, the no-connection image is set to the grey airplane; the
     * night theme keeps the image from the layout. Because this is called from onResume, a theme
     * change is picked up when the screen resumes.
     */
    private void updateDrawerThemeIcons() {
        Resources res = getResources();
        switch (AppPreferences.getAppTheme(this)) {
            case R.style.Phoenix_Themes_Night:
                break;
            default:
                noconnectIv.setImageDrawable(res.getDrawable(R.drawable.airplane_grey));
                break;
        }
    }


    private void toggleDrawerSelectedItemColor(int selectedDrawerItemIndex) {
        int black = getResources().getColor(R.color.black);
        int drawerSelectedColor = getResources().getColor(R.color.day_theme_selectedBgColor);

        int textColorPrimary = ThemeUtils.getThemeAttrColor(this, android.R.attr.textColorPrimary);

        int white = getResources().getColor(R.color.white);
    }

    /**
     * A positive count is shown with its suffix text (3 shows "3篇更新"); zero or less hides the
     * label.
     */
    private void updatePushedMessagesCount(int messagesCount) {
        if (messagesCount > 0) {
            updatesCount.setText(messagesCount + "篇更新");
            updatesCount.setVisibility(View.VISIBLE);
        } else
            updatesCount.setVisibility(View.GONE);
    }


    /**
     * The flag defaults to true, so the full-screen hint shows on the first create. Tapping its
     * layout dismisses it. The flag is stored as false right after show, so the hint does not
     * return even if the first one was never tapped away.
     */
    private void firstInitHintDialog() {
        if (SharedPreferencesUtils.getValue(this, "isFirstInitMain", true)) {
            hintDialog = new Dialog(this, R.style.HintDialog_FullScreen);
            hintDialog.setContentView(R.layout.mainpage_hint_dialog);
            LinearLayout ll = (LinearLayout) hintDialog.findViewById(R.id.hint_dialog_ll);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintDialog.dismiss();
                }
            });
            hintDialog.show();
            SharedPreferencesUtils.putValue(this, "isFirstInitMain", false);
        }
    }

    /**
     * Finds the error view, retry button and no-connection image, and creates the loading dialog
     * that onResume and the job handlers use.
     */
    private void loadingAndErrorHint() {
        loadingDialog = new LoadingDialog(this);
        dataLoadingErrorView = findViewById(R.id.dataLoadingErrorView);
        retryBtn = (Button) findViewById(R.id.retryBtn);
        noconnectIv = (ImageView) findViewById(R.id.noconnect_iv);
    }

    /**
     * Besides binding the drawer views, this installs the toolbar as the action bar with an empty
     * title and gives every listed view the shared click listener.
     */
    private void drawerViewsAndRegisterListeners(View.OnClickListener onClickListener) {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        avatarView = (LinearLayout) findViewById(R.id.avatarView);
        avatarIv = (ImageView) findViewById(R.id.avatarIv);
        nickname = (TextView) findViewById(R.id.nickname);
        emailRL = (RelativeLayout) findViewById(R.id.emailRL);
        email = (TextView) findViewById(R.id.email);
        updatesCount = (TextView) findViewById(R.id.updatesCount);
        drawerEditorPick = findViewById(R.id.drawerEditorPick);
        drawerPersonalChannel = findViewById(R.id.drawerPersonalChannel);
        drawerHots = findViewById(R.id.drawerHots);
        newsTrackView = findViewById(R.id.newsTrackView);
        commentsView = findViewById(R.id.commentsView);
        collectionView = findViewById(R.id.collectionView);
        nightModeView = (RelativeLayout) findViewById(R.id.nightModeView);
        browseIvWithWifiView = (RelativeLayout) findViewById(R.id.browseIvWithWifiView);
        pushSwitchView = (RelativeLayout) findViewById(R.id.pushSwitchView);
        clearCacheView = (LinearLayout) findViewById(R.id.clearCacheView);
        settingView = (LinearLayout) findViewById(R.id.settingView);
        feedbackView = (LinearLayout) findViewById(R.id.feedbackView);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        // The listener is set before the toggle is created; this works because its callbacks read
        // the toggle field only later, when the drawer moves.
        drawerLayout.setDrawerListener(new ArticleDrawerListener());

        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        // syncState matches the toolbar icon to whether the drawer is open now.
        toggle.syncState();

        // Toolbar navigation clicks open the drawer if it is not visible and close it if it is.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerVisible(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);
                else
                    drawerLayout.openDrawer(Gravity.START);

            }
        });
        retryBtn.setOnClickListener(onClickListener);
        drawerPersonalChannel.setOnClickListener(onClickListener);
        drawerEditorPick.setOnClickListener(onClickListener);
        drawerHots.setOnClickListener(onClickListener);

        avatarView.setOnClickListener(onClickListener);
        newsTrackView.setOnClickListener(onClickListener);
        commentsView.setOnClickListener(onClickListener);
        collectionView.setOnClickListener(onClickListener);
        clearCacheView.setOnClickListener(onClickListener);

        nightModeView.setOnClickListener(onClickListener);

        browseIvWithWifiView.setOnClickListener(onClickListener);

        pushSwitchView.setOnClickListener(onClickListener);

        settingView.setOnClickListener(onClickListener);
        feedbackView.setOnClickListener(onClickListener);

    }



    /**
     * 管理侧边栏的用户信息
     */
    private void updateUserMsg() {
        // With no stored user, the drawer shows a sign-in prompt, hides the email row and shows
        // the default avatar. Otherwise it shows the first user returned by User.getAllUsers.
        if (User.getAllUsers(this).isEmpty()) {
            nickname.setText("登录/注册");
            emailRL.setVisibility(View.GONE);
            email.setText("");
            Glide.with(this)
                    .load(R.drawable.drawer_avatar_icon)
                    .into(avatarIv);
        } else {
            nickname.setText(User.getAllUsers(this).get(0).getName());
            // Writing "".equals(...) avoids a call on a null email; a null email is not equal, so
            // the row stays VISIBLE. An empty email uses INVISIBLE, which keeps the row's space,
            // whereas no user at all uses GONE.
            if ("".equals(User.getAllUsers(this).get(0).getEmail())) {
                emailRL.setVisibility(View.INVISIBLE);
            } else {
                emailRL.setVisibility(View.VISIBLE);
            }
            email.setText(User.getAllUsers(this).get(0).getEmail());
            String avatar_URL = User.getAllUsers(this).get(0).getAvatar();
            // A non-empty avatar URL is loaded with a circle crop; an empty one falls back to the
            // default icon, also cropped to a circle.
            if (!avatar_URL.isEmpty()) {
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
            // Only this branch sets the collection entry's visibility; the no-user branch leaves
            // it as it was.
            collectionView.setVisibility(View.VISIBLE);
        }
    }


}
