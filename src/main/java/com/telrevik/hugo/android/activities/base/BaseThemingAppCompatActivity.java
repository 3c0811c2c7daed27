/*
 * Picks an activity theme before creation and keeps it in sync on every resume. A per-class theme
 * stored in AppPreferences wins, with the app-wide theme as fallback, and subclasses can supply
 * their own through onGetOwnTheme. On resume, a changed theme restarts the activity with its own
 * intent. The activity also registers with the default EventBus while resumed and unregisters on
 * pause. Unless tintToolbar returns false, it colours the app bar, toolbar, navigation icon and
 * tabs for the night theme or for any other theme, then calls onApplyTheme.
 */
package com.telrevik.hugo.android.activities.base;

import android.app.Activity;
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
import android.view.ViewGroup;

import com.telrevik.hugo.android.R;
import com.lanbelor.android.application.AppPreferences;
import com.lanbelor.android.utils.SysUiUtils;

import de.greenrobot.event.EventBus;

/**
 * 支持主题的 BaseThemingAppCompatActivity
 */
@Deprecated
public abstract class BaseThemingAppCompatActivity extends AppCompatActivity {

    /**
     * Theme resource id the activity was created with; 0 means none was found and the manifest
     * theme stays in effect.
     */
    protected int currentTheme = 0;
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected TabLayout tabLayout;

    /**
     * Cached across every activity and toolbar in the process: it holds the toolbar height from
     * the first adjustment, before any status-bar height was added.
     */
    private static int sToolbarHeight = 0;

    /**
     * Subclasses clear this to keep the toolbar from being stretched under the status bar in
     * onResume.
     */
    protected boolean shouldAdjustToolbarToFitWindow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A nonzero per-class theme is used first; otherwise the app theme is used.
        currentTheme = (AppPreferences.getOwnTheme(this, getClass().getName()) != 0) ?
                AppPreferences.getOwnTheme(this, getClass().getName()) : AppPreferences.getAppTheme(this);
        // Only when both stored values are 0 is the subclass asked, and its answer is stored under
        // this class name for later lookups.
        if (currentTheme == 0) {
            currentTheme = onGetOwnTheme(AppPreferences.getAppTheme(this));
            AppPreferences.setOwnThme(this, getClass().getName(), currentTheme);
        }
        if (currentTheme != 0) {
            // setTheme must come before super.onCreate so that views inflated afterwards use the
            // chosen theme.
            setTheme(currentTheme);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so events reach this activity only while it is
        // resumed.
        EventBus.getDefault().register(this);

        // The subclass's answer is stored on every resume, overwriting any earlier value, even
        // with 0; a 0 makes the lookup below fall back to the app theme.
        int newTheme = onGetOwnTheme(AppPreferences.getAppTheme(this));
        AppPreferences.setOwnThme(this, getClass().getName(), newTheme);

        int theme = (AppPreferences.getOwnTheme(this, getClass().getName()) != 0) ? AppPreferences.getOwnTheme(this,
                getClass().getName()) : AppPreferences.getAppTheme(this);

        // Example: created under the day theme, then the app theme is switched to night while this
        // activity is paused. theme now differs from currentTheme, so the activity restarts itself
        // with a fade, and the new instance's onCreate picks up the night theme.
        if (currentTheme != theme) { //自动处理主题切换
            Intent intent = getIntent();
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }

        if (shouldAdjustToolbarToFitWindow && toolbar != null) {
            adjustToolbarToFitWindow(this, toolbar);
        }

        if (getSupportActionBar() != null) {
            // Clears the action bar's own title text on every resume.
            getSupportActionBar().setTitle("");
        }

        if (tintToolbar()) {
            // Only the night style gets night colours; any other app theme, including 0, takes the
            // day branch.
            switch (AppPreferences.getAppTheme(BaseThemingAppCompatActivity.this)) {
                case R.style.Phoenix_Themes_Night:
                    if (appBarLayout != null) {
                        appBarLayout.setBackgroundColor(getResources().getColor(R.color.night_theme_topBarColor));
                    }
                    if (toolbar != null) {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.night_theme_topBarColor));

                        Drawable navIcon = toolbar.getNavigationIcon();
                        if (navIcon != null) {
                            // SRC_ATOP recolours the icon's opaque pixels and keeps its shape. The
                            // tinted drawable is set back on both the toolbar and the action bar
                            // so each shows the tinted version.
                            navIcon.setColorFilter(getResources().getColor(R.color.night_theme_textColorPrimary), PorterDuff.Mode.SRC_ATOP);
                            toolbar.setNavigationIcon(navIcon);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setHomeAsUpIndicator(navIcon);
                            }
                        }

                        // The title colour is changed only when the action bar has a non-empty
                        // title, which is not the case right after it is cleared above unless a
                        // subclass sets one again.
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

                        Drawable navIcon = toolbar.getNavigationIcon();
                        if (navIcon != null) {
                            navIcon.setColorFilter(getResources().getColor(R.color.dark_grey_2), PorterDuff.Mode.SRC_ATOP);
                            toolbar.setNavigationIcon(navIcon);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setHomeAsUpIndicator(navIcon);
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

            // onApplyTheme runs only when tinting is on, after the standard colours, so a subclass
            // can override them.
            onApplyTheme(currentTheme);
        }
    }

    /**
     * 默认设置topbar颜色
     */
    protected boolean tintToolbar() {
        return true;
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 子类获取自己的主题
     *
     * @param currentTheme 当前应用主题
     * @return 自己的主题, 没有则返回 0
     */
    protected int onGetOwnTheme(int currentTheme) {
        return 0;
    }

    /**
     * 子类应用自己的主题
     */
    protected void onApplyTheme(int currentTheme) {
    }

    /**
     * Abstract hook each subclass must implement, taking a view id and returning a boolean;
     * nothing in this class calls it.
     */
    protected abstract boolean onClick(int viewId);

    /**
     * On Lollipop and later, the toolbar is extended under a translucent status bar by adding the
     * status-bar height as top padding and to its height; earlier versions are left unchanged.
     */
    public static void adjustToolbarToFitWindow(Activity activity, Toolbar toolbar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            // Caching the base height keeps repeated calls from growing the toolbar. Example: base
            // 168 px and status bar 72 px give 240 px on every call, rather than 240, then 312,
            // and so on.
            if (sToolbarHeight == 0) {
                sToolbarHeight = layoutParams.height;
            }
            toolbar.setPadding(0, SysUiUtils.getStatusBarHeight(activity), 0, 0);
            layoutParams.height = sToolbarHeight + SysUiUtils.getStatusBarHeight(activity);
            toolbar.setLayoutParams(layoutParams);
        }
    }
}
