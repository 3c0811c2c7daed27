/*
 * Base activity that applies a per-class theme, sets up the toolbar and ties each activity to
 * shared services. onCreate resolves and sets the theme before the window is built, registers with
 * the default EventBus and ViewServer, and creates one LoadingDialog. onPostCreate finds the title
 * and toolbar views once the subclass has set its layout. onResume re-checks the theme, restarting
 * the activity if it changed, and tints the app bar, toolbar and tabs for night or day. Each
 * onPause unregisters from EventBus and, when at least one user is stored, queues the batch
 * read-record upload.
 */
package com.telrevik.hugo.android.activities.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevik.hugo.android.Jobs.ReadRecordJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.android.services.ViewServer;
import com.telrevik.hugo.android.views.LoadingDialog;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.application.AppPreferences;
import com.lanbelor.android.utils.SysUiUtils;

import de.greenrobot.event.EventBus;

/**
 * 应用Toolbar风格的Activity,替代原AppcompatActivity的基
 * 类Activity
 */

public abstract class BaseAppCompatActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Views a subclass may assign; onResume tints only those that are non-null.
     */
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected TabLayout tabLayout;
    /**
     * Theme resource the activity was created with; 0 means none could be resolved, and setTheme
     * is then skipped.
     */
    protected int currentTheme =0;
    /**
     * When true, onResume stretches the toolbar by the status bar height on Lollipop and later.
     */
    protected boolean shouldAdjustToolbarToFitWindow = true;
    /** Set before super.onCreate; shown in toolbarTitle once the layout exists. */
    protected String title;
    protected TextView toolbarTitle;
    /**
     * When false, onPostCreate leaves the toolbar without the back arrow and its finish handler.
     */
    protected boolean shouldSetUpToolbarBackIcon = true;
    /** True skips the toolbar setup done in onPostCreate. */
    protected boolean toolbarInitialized = false;
    /** waitDialog holds the same dialog as loadingDialog. */
    protected LoadingDialog loadingDialog;
    protected LoadingDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resolution order is the theme stored for this class name, else the app theme. Example:
        // stored 0 and app theme T gives T; if both are 0, onGetOwnTheme is asked and its answer
        // is stored for next time.
        currentTheme = AppPreferences.getOwnTheme(this, getClass().getName()) != 0 ? AppPreferences.getOwnTheme(this, getClass().getName()) : AppPreferences.getAppTheme(this);
        if(currentTheme ==0){
            currentTheme = onGetOwnTheme(AppPreferences.getAppTheme(this));
            AppPreferences.setOwnThme(this, getClass().getName(), currentTheme);
        }
        if(currentTheme !=0){
            // Called before super.onCreate so the window and its views are built with this theme.
            setTheme(currentTheme);
        }
        super.onCreate(savedInstanceState);
        // ViewServer keeps one window entry per activity; onResume marks it focused and onDestroy
        // removes it.
        ViewServer.get(this).addWindow(this);
        loadingDialog = waitDialog = new LoadingDialog(this);
        // Registered here too, so results of jobs queued in a subclass's onCreate are not lost.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after the subclass's onCreate, so setContentView has already happened and the
        // toolbar and title views can be found.
        super.onPostCreate(savedInstanceState);
        if (!toolbarInitialized) {
            toolbarInitialized = true;
            toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
            if (toolbarTitle != null && title != null) {
                toolbarTitle.setText(title);
                toolbarTitle.setVisibility(View.VISIBLE);
            }
            // A subclass that already set its own action bar keeps it and its navigation.
            if (toolbar == null && getSupportActionBar() == null) {
                // The toolbar is looked up by id only if the subclass assigned none and set no
                // action bar.
                toolbar = (Toolbar) findViewById(R.id.toolbar);
            }
            if (toolbar != null && getSupportActionBar() == null) {
                setSupportActionBar(toolbar);
                if (shouldSetUpToolbarBackIcon) {
                    toolbar.setNavigationIcon(R.drawable.ic_action_back_dark);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The back arrow finishes this activity.
                            finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        ViewServer.get(this).setFocusedWindow(this);
        // Unregistered in onPause. greenrobot EventBus throws when a subscriber registers twice,
        // so the first resume finds it already registered by onCreate.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // The class's own theme is recomputed from onGetOwnTheme and stored at every resume, so
        // the effective theme follows app-theme changes made while this activity was in the
        // background.
        int ownTheme = onGetOwnTheme(AppPreferences.getAppTheme(this));
        AppPreferences.setOwnThme(this, getClass().getName(), ownTheme);
        int currentTheme = AppPreferences.getOwnTheme(this, getClass().getName()) != 0 ? AppPreferences.getOwnTheme(this, getClass().getName()) : AppPreferences.getAppTheme(this);
        // Example: an activity created under the day theme, after the user picks night elsewhere,
        // finds its own theme is 0 and the effective theme is now night. The two differ, so the
        // activity restarts itself with the same intent and a fade, then finishes.
        if(this.currentTheme != currentTheme){
            Intent originIntent = getIntent();
            startActivity(originIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
        // Runs on every resume; adjustToolbarToFitWindow subtracts the padding from its previous
        // call, so repeated calls do not keep growing the toolbar.
        if(shouldAdjustToolbarToFitWindow && toolbar != null){
            adjustToolbarToFitWindow(this, toolbar);
        }
        if(getSupportActionBar()!=null) {
            // The action bar's own title is blanked; titles are shown in the toolbarTitle TextView
            // set in onPostCreate and setToolbarTitle.
            getSupportActionBar().setTitle("");
        }
        if(tintToolbar()) {
            // Only the night style gets the night colours; any other app theme falls into the day
            // branch.
            switch (AppPreferences.getAppTheme(this)) {
                case R.style.Phoenix_Themes_Night:
                    if (appBarLayout != null) {
                        appBarLayout.setBackgroundColor(getResources().getColor(R.color.night_theme_topBarColor));
                    }
                    if (toolbar != null) {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.night_theme_topBarColor));
                        Drawable drawable = toolbar.getNavigationIcon();
                        if (drawable != null) {
                            // SRC_ATOP recolours the arrow's opaque pixels with the text colour
                            // while keeping its shape.
                            drawable.setColorFilter(getResources().getColor(R.color.night_theme_textColorPrimary), PorterDuff.Mode.SRC_ATOP);
                            toolbar.setNavigationIcon(drawable);
                            if (getSupportActionBar() != null) {
                                // appcompat shows an up indicator only while home-as-up is on.
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                getSupportActionBar().setHomeAsUpIndicator(drawable);
                            }
                        }
                        if (getSupportActionBar() != null && !TextUtils.isEmpty(getSupportActionBar().getTitle())) {
                            SysUiUtils.setActionBarTitleColor(this, getResources().getColor(R.color.white));
                        }
                    }
                    if (tabLayout != null) {
                        tabLayout.setBackgroundColor(getResources().getColor(R.color.night_theme_topBarColor));
                        tabLayout.setTabTextColors(getResources().getColor(R.color.grey), getResources().getColor(R.color.white));
                    }
                    break;
                default:
                    if (appBarLayout != null) {
                        appBarLayout.setBackgroundColor(getResources().getColor(R.color.day_theme_topBarColor));
                    }
                    if (toolbar != null) {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.day_theme_topBarColor));
                        Drawable drawable = toolbar.getNavigationIcon();
                        if (drawable != null) {
                            drawable.setColorFilter(getResources().getColor(R.color.dark_grey_2), PorterDuff.Mode.SRC_ATOP);
                            toolbar.setNavigationIcon(drawable);
                            if (getSupportActionBar() != null) {
                                // appcompat shows an up indicator only while home-as-up is on.
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                getSupportActionBar().setHomeAsUpIndicator(drawable);
                            }
                        }
                        if (getSupportActionBar() != null && !TextUtils.isEmpty(getSupportActionBar().getTitle())) {
                            SysUiUtils.setActionBarTitleColor(this, getResources().getColor(R.color.black));
                        }
                    }
                    if (tabLayout != null) {
                        tabLayout.setBackgroundColor(getResources().getColor(R.color.day_theme_topBarColor));
                        tabLayout.setTabTextColors(getResources().getColor(R.color.tablayout_text_unselected_color), getResources().getColor(R.color.black));
                    }
                    break;
            }
            // Receives the theme the activity was created with, after the bar colours are set, so
            // subclasses can restyle their own views.
            onApplyTheme(this.currentTheme);
        }
    }

    /**
     * Subclasses return false to keep their own bar colours; onApplyTheme is then not called
     * either.
     */
    protected boolean tintToolbar(){
        return true;
    }

    protected boolean onClick(int viewid) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    protected void showLoadingDialog() {
        // Passes a null message to setMessage.
        showLoadingDialog(null);
    }

    protected void showLoadingDialog(String msg) {
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    protected void hideLoadingDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Shows the same dialog object as showLoadingDialog, so hideLoadingDialog also closes it and
     * the two cannot appear at once.
     */
    protected void showWaitDialog(String msg) {
        waitDialog.setMessage(msg);
        waitDialog.show();
    }

    protected void hideWaitDialog() {
        waitDialog.dismiss();
    }

    @Override
    protected void onPause(){
        // Unregistered on every pause, so events posted while the activity is in the background,
        // including upload results, are not delivered to it.
        EventBus.getDefault().unregister(this);
        // Runs on every pause of every subclass; the job itself skips the upload when fewer than
        // five records are stored.
        uploadReadRecordsIfNecessary(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check covers an activity destroyed without an onPause after its
        // onCreate registration, such as one finished inside onCreate.
        super.onDestroy();
        ViewServer.get(this).removeWindow(this);
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    protected int onGetOwnTheme(int appTheme){
        // The default of 0 means the class has no theme of its own, so the app theme applies.
        return 0;
    }

    protected void onApplyTheme(int theme){}

    private static void uploadReadRecordsIfNecessary(Context context){
        // Uploads are queued only while at least one user is stored; with none, records stay in
        // Realm.
        if(User.getAllUsers(context)!=null&& User.getAllUsers(context).size()>0){
            // The cast requires the application class to be SpiritApp, and addJobInBackground
            // enqueues the job without blocking the caller.
            Job job=new ReadRecordJobs.UploadAllReadRecordsJob(context);
            ((SpiritApp)(context.getApplicationContext())).getJobManager().addJobInBackground(job);
        }
    }

    public static void adjustToolbarToFitWindow(Activity activity, Toolbar toolbar) {
        // Below Lollipop the toolbar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This arithmetic needs params.height to be a fixed pixel height.
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            // Example: a 56 px toolbar and a 24 px status bar give 80 px on every call; the base is
            // this toolbar's own height less the top padding an earlier call gave it, so a second
            // call does not give 104, and each toolbar and orientation keeps its own height.
            int toolbarHeight = params.height - toolbar.getPaddingTop();
            // set padding
            toolbar.setPadding(0, SysUiUtils.getStatusBarHeight(activity), 0, 0);
            // enlarge toolbar by the status bar height
            params.height = toolbarHeight + SysUiUtils.getStatusBarHeight(activity);
            toolbar.setLayoutParams(params);
        }
    }

    protected void adjustToolbarToFitWindow(Toolbar toolbar) {
        adjustToolbarToFitWindow(this, toolbar);
    }

    public void setToolbarTitle(int toolbarTitleTv, int title){
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }
        TextView titleTv=(TextView) findViewById(toolbarTitleTv);
        // The view id must exist in the current layout, and title is a string resource id resolved
        // through getString.
        titleTv.setText(getString(title));
        titleTv.setVisibility(View.VISIBLE);
    }
}
