package com.telrevik.hugo.android.Jobs;

/** Base class for content network API jobs.*/

public class Jobs {
    // User account Job grouping
    public static final String JOBS_GROUP_ACCOUNTS = "JOBS_GROUP_ACCOUNTS";
    /**
     * Higher than the content group's 9, so the queue prefers account jobs when both are waiting.
     */
    public static final int JOBS_GROUP_ACCOUNTS_PRIORITY = 10;

    // Content Job grouping
    public static final String JOBS_GROUP_CONTENT = "JOBS_GROUP_CONTENT";
    public static final int JOBS_GROUP_CONTENT_PRIORITY = 9;

    public static class JobsException extends RuntimeException {
    }
}
