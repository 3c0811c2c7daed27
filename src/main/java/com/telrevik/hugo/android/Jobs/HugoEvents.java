/*
 * Defines the integer codes that each job passes as the first argument of JobSuccess and
 * JobFailure, so subscribers can tell which operation an event belongs to. Each domain has a base
 * constant that is a multiple of 100, and its codes are that base plus a small offset; for
 * example, ADD_FAVORITE is 600 + 2 = 602. All codes declared here are distinct, which listeners
 * depend on when matching events. A new code needs an unused offset below 100 within its block so
 * it cannot run into the next range.
 */
package com.telrevik.hugo.android.Jobs;

/**
 * SIGNAL CODE 约定:
 * --------------------------------------------------------------------------------
 *      0-99    User相关
 *    100-199   Subscription相关
 *    200-299   Information相关
 *    300-399   Comment相关
 *    400-499   Tag相关
 *    500-599   ReadRecord相关
 *    600-699   Favorite相关
 *    700-799   Highlight相关
 *    800-899   Channel相关
 *    900-999   InviteCode相关
 *   1000-1099  杂项
 */
public class HugoEvents
{
    /* 用户相关 */
    static public final int __USER_EVENT_BASE = 0;
    /**
     * User codes run from 1 to 12.
     */
    static public final int SIGN_UP = __USER_EVENT_BASE + 1;
    static public final int SIGN_IN = __USER_EVENT_BASE + 2;
    static public final int SIGN_OUT = __USER_EVENT_BASE + 3;
    static public final int UPDATE_USER_PROFILE = __USER_EVENT_BASE + 4;
    static public final int UPDATE_USER_PASSWORD = __USER_EVENT_BASE + 5;
    static public final int UPDATE_USER_AVATAR = __USER_EVENT_BASE + 6;
    static public final int GET_USER_INFO = __USER_EVENT_BASE + 7;
    static public final int GET_QINIU_TOKEN = __USER_EVENT_BASE + 8;
    /**
     * UPLOAD_FEEDBACK (9) is the code FeedbackJobs posts on both success and failure.
     */
    static public final int UPLOAD_FEEDBACK = __USER_EVENT_BASE + 9;
    static public final int RESET_PASSWORD = __USER_EVENT_BASE + 10;
    static public final int UPDATE_USER_PHONE = __USER_EVENT_BASE + 11;
    static public final int UPDATE_AUTH_TOKEN = __USER_EVENT_BASE + 12;


    /* Subscription id */
    static public final int __SUBSCRIPTION_EVENT_BASE = 100;
    /**
     * Subscription codes take 101 to 104.
     */
    static public final int GET_SUBSCRIPTION_LIST = __SUBSCRIPTION_EVENT_BASE + 1;
    static public final int ADD_SUBSCRIPTION = __SUBSCRIPTION_EVENT_BASE + 2;
    static public final int SORT_SUBSCRIPTIONS = __SUBSCRIPTION_EVENT_BASE + 3;
    static public final int DELETE_SUBSCRIPTION = __SUBSCRIPTION_EVENT_BASE + 4;

    /* News ID */
    static public final int __INFORMATION_EVENT_BASE = 200;
    /**
     * Offsets in this block are not declared in numeric order. GET_HOT_INFORMATION_LIST (205)
     * comes before GET_INFORMATION_RECOMMENDATIONS (204), and FOLLOW_INFORMATION (211) comes
     * before GET_FOLLOWED_INFORMATION_LIST (210). Check the highest offset, currently 19, before
     * adding a new one.
     */
    static public final int GET_INFORMATION_LIST = __INFORMATION_EVENT_BASE + 1;
    static public final int SEARCH_INFORMATION = __INFORMATION_EVENT_BASE + 2;
    static public final int GET_INFORMATION = __INFORMATION_EVENT_BASE + 3;
    static public final int GET_HOT_INFORMATION_LIST = __INFORMATION_EVENT_BASE + 5;
    static public final int GET_INFORMATION_RECOMMENDATIONS = __INFORMATION_EVENT_BASE + 4;
    static public final int GET_USER_RECOMMENDATIONS = __INFORMATION_EVENT_BASE + 6;
    static public final int GET_RELATED_CARDS = __INFORMATION_EVENT_BASE + 7;
    static public final int SHIELD_CARD = __INFORMATION_EVENT_BASE + 8;
    static public final int GET_CARD = __INFORMATION_EVENT_BASE + 9;
    static public final int FOLLOW_INFORMATION = __INFORMATION_EVENT_BASE + 11;
    static public final int GET_FOLLOWED_INFORMATION_LIST = __INFORMATION_EVENT_BASE + 10;
    static public final int UNFOLLOW_INFORMATION = __INFORMATION_EVENT_BASE + 12;
    static public final int GET_BANNERS = __INFORMATION_EVENT_BASE + 13;
    static public final int GET_TOPICS_NEWS = __INFORMATION_EVENT_BASE + 14;
    static public final int GET_TOPICS_REPORTS = __INFORMATION_EVENT_BASE + 15;
    static public final int GET_TOPIC_INFORMATION_LIST = __INFORMATION_EVENT_BASE + 16;
    static public final int GET_LATEST_EDITOR_PICK_LIST = __INFORMATION_EVENT_BASE + 17;
    static public final int GET_HISTORY_EDITOR_PICK_LIST = __INFORMATION_EVENT_BASE + 18;
    static public final int GET_HISTORY_DAY_EDITOR_PICK_LIST = __INFORMATION_EVENT_BASE + 19;

    /* Comment Id */
    static public final int __COMMENT_EVENT_BASE = 300;
    /**
     * Comment codes take 301 to 315.
     */
    static public final int GET_INFO_COMMENT_LIST = __COMMENT_EVENT_BASE + 1;
    static public final int GET_INFO_CARD_COMMENT_LIST = __COMMENT_EVENT_BASE + 2;
    static public final int GET_INFO_ALL_COMMENT_LIST = __COMMENT_EVENT_BASE + 3;
    static public final int ADD_INFO_COMMENT = __COMMENT_EVENT_BASE + 4;
    static public final int GET_INFO_COMMENT = __COMMENT_EVENT_BASE + 5;
    static public final int GET_CARD_COMMENT_LIST = __COMMENT_EVENT_BASE + 6;
    static public final int ADD_CARD_COMMENT = __COMMENT_EVENT_BASE + 7;
    static public final int GET_CARD_COMMENT = __COMMENT_EVENT_BASE + 8;
    static public final int LIKE_COMMENT = __COMMENT_EVENT_BASE + 9;
    static public final int UNLIKE_COMMENT = __COMMENT_EVENT_BASE + 10;
    static public final int GET_USER_INFO_COMMENT_LIST = __COMMENT_EVENT_BASE + 11;
    static public final int GET_USER_CARD_COMMENT_LIST = __COMMENT_EVENT_BASE + 12;
    static public final int GET_USER_ALL_COMMENT_LIST = __COMMENT_EVENT_BASE + 13;
    static public final int GET_INFORMATION_USER_COMMENTS = __COMMENT_EVENT_BASE + 14;
    static public final int GET_INFORMATION_HOT_COMMENTS = __COMMENT_EVENT_BASE + 15;

    /* Tag ID */
    static public final int __TAG_EVENT_BASE = 400;
    /**
     * Tag codes take 401 to 403.
     */
    static public final int GET_TAG_LIST = __TAG_EVENT_BASE + 1;
    static public final int SEARCH_TAGS = __TAG_EVENT_BASE + 2;
    static public final int GET_TAG_INFORMATION_LIST = __TAG_EVENT_BASE + 3;

    /* ReadRecord ID */
    static public final int __READ_RECORD_EVENT_BASE = 500;

    /* Favorite ID */
    static public final int __FAVORITE_EVENT_BASE = 600;
    /**
     * FavoriteJobs posts these three codes: 601 for every list fetch whatever its type, 602 for
     * adds and 603 for deletes.
     */
    static public final int GET_FAVORITES_LIST = __FAVORITE_EVENT_BASE + 1;
    static public final int ADD_FAVORITE = __FAVORITE_EVENT_BASE + 2;
    static public final int DELETE_FAVORITE = __FAVORITE_EVENT_BASE + 3;

    /* Highlights ID */
    static public final int __HIGHLIGHT_EVENT_BASE = 700;
    /**
     * HighlightJobs uses all five codes and splits list fetches between 701 for all content and
     * 702 for a single information item.
     */
    static public final int GET_HIGHLIGHTS_LIST = __HIGHLIGHT_EVENT_BASE + 1;
    static public final int GET_INFORMATION_HIGHLIGHTS_LIST = __HIGHLIGHT_EVENT_BASE + 2;
    static public final int ADD_HIGHLIGHT = __HIGHLIGHT_EVENT_BASE + 3;
    static public final int GET_HIGHLIGHT = __HIGHLIGHT_EVENT_BASE + 4;
    static public final int DELETE_HIGHLIGHT = __HIGHLIGHT_EVENT_BASE + 5;

    /* Channel ID */
    static public final int __CHANNEL_EVENT_BASE = 800;
    /**
     * The channel and invite-code blocks each hold one code, 801 and 901.
     */
    static public final int GET_CHANNEL_LIST = __CHANNEL_EVENT_BASE + 1;

    /* Invite Code ID */
    static public final int __INVITE_CODE_BASE = 900;
    static public final int BIND_INVITE_CODE = __INVITE_CODE_BASE + 1;

    /* 其它 */
    static public final int __MISC_BASE = 1000;
    /**
     * Miscellaneous codes take 1001 to 1004, inside the 1000 to 1099 band.
     */
    static public final int GET_BONJOUR = __MISC_BASE + 1;
    static public final int GET_SMS_CODE = __MISC_BASE + 2;
    static public final int PDF_REPORTS_ACCESS = __MISC_BASE + 3;
    static public final int DATA_REPORTS_SUBSCRIPTION = __MISC_BASE + 4;

}
