package com.telrevik.hugo.android.fragments.user;

import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;

/**
 * Base of the account screens; everything it offers comes from BaseSwipeBackActivity.
 */
public abstract class BaseUserActivity extends BaseSwipeBackActivity {
}
