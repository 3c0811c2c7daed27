/*
 * Turns the outcome of a background job into an event object and reacts to failures. Jobs post a
 * JobSuccess carrying their job code and result, or a JobFailure built from the thrown error,
 * whose constructor sorts Retrofit errors into the Error categories. logJobFailure switches on
 * that category and logs each failure through Timber. When it is given an Activity it may also
 * show a short toast. All toasts share one static timestamp, so a toast of any kind holds back the
 * others for the throttle window.
 */
package com.telrevik.hugo.android.Jobs;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.telrevik.hugo.android.R;

import retrofit.RetrofitError;

import timber.log.Timber;

public class JobEvents {
    private static final int TOAST_THROTTLE_SECONDS = 4;
    /**
     * Set at class load, not to zero, so a toast asked for within the first window after this
     * class is first used is also held back.
     */
    private static long lastToastMillis = System.currentTimeMillis();

    private static boolean shouldThrottleToast() {
        long currentTimeMillis = System.currentTimeMillis();
        // Elapsed milliseconds are floored to whole seconds before the test: 4999 ms gives 4,
        // which is <= 4 and throttles, while 5000 ms gives 5 and lets the toast through.
        return (currentTimeMillis - lastToastMillis) / 1000L <= TOAST_THROTTLE_SECONDS;
    }

    private static void updateLastToastMillis(){
        lastToastMillis = System.currentTimeMillis();
    }

    /**
     * A null failure is ignored. Toasts need an Activity context, but the NETWORK and UNAUTHORIZED
     * logging calls context.getString, so the context itself must not be null.
     */
    public static void logJobFailure(Context context, JobFailure e) {
        if (e != null) {
            // showServerErrorMessage returns false, so this flag never suppresses the HTTP or
            // UNAUTHORIZED toasts.
            boolean serverErrorMessageShowed = showServerErrorMessage(context, e);
            switch (e.getErr()) {
                case NETWORK:
                    if (context instanceof Activity && !shouldThrottleToast()) {
                        // The timestamp is set when the toast is shown, which starts the window
                        // for the next toast of any kind.
                        updateLastToastMillis();
                        Toast.makeText(context, context.getString(R.string.error_network),
                                Toast.LENGTH_SHORT).show();
                    }
                    Timber.d(context.getString(R.string.error_network));
                    Timber.e(e.getThrowable(), "network error");
                    break;
                case CONVERSION:
                    if (context instanceof Activity) {
                    }
                    Timber.e(e.getThrowable(), "Job[" + e.getJobCode() + "] error: " + e.getErr());
                    break;
                case HTTP:
                    // Status 401 never reaches this branch, because the JobFailure constructor
                    // files it under UNAUTHORIZED.
                    if (context instanceof Activity && (e.getThrowable() instanceof RetrofitError)) {
                        RetrofitError error = (RetrofitError) e.getThrowable();
                        int statusCode = error.getResponse().getStatus();
                        // Only 4xx codes can produce a toast, and which message appears depends on
                        // the job code.
                        if (!serverErrorMessageShowed && statusCode >= 400 && statusCode < 500 && !shouldThrottleToast()) {
                            switch (e.getJobCode()){
                                case HugoEvents.SIGN_UP: //注册
                                    // For sign-up, only 422 gets a message, and any other 4xx
                                    // passes silently.
                                    if(statusCode == 422){
                                        Toast.makeText(context, "该账号已被注册过", Toast.LENGTH_SHORT).show();
                                        updateLastToastMillis();
                                    }
                                    break;
                                case HugoEvents.SIGN_IN: //登陆
                                    // For sign-in, every 4xx status shows this same message.
                                    Toast.makeText(context, "请检查用户名或密码", Toast.LENGTH_SHORT).show();
                                    updateLastToastMillis();
                                    break;
                                case HugoEvents.SIGN_OUT:
                                    break;
                                default:
                                    break;
                            }
                        } else if (statusCode >= 500 && statusCode < 600) {
                            // 5xx codes are logged, not shown, and only when the outer test found
                            // an Activity and a RetrofitError.
                            Timber.e(context.getString(R.string.error_5xx));
                        }
                    }
                    break;
                case UNAUTHORIZED:
                    if (!serverErrorMessageShowed && context instanceof Activity && !shouldThrottleToast()) {
                        updateLastToastMillis();
                        Toast.makeText(context, context.getString(R.string.error_unauthorized), Toast.LENGTH_SHORT).show();
                    }
                    Timber.e(context.getString(R.string.error_unauthorized));
                    break;
                case UNEXPECTED:
                default:
                    // UNEXPECTED, and any enum value without its own case, is only logged,
                    // together with the job code.
                    Timber.e(e.getThrowable(), "Job[" + e.getJobCode() + "] error: " + e.getErr());
                    break;
            }
        }
    }


    /**
     * Ignores both arguments and returns false.
     */
    private static boolean showServerErrorMessage(Context context, JobFailure jobFailure) {
        return false;
    }

    /**
     * Event for a finished job. The job code tells subscribers which request it answers, and the
     * result is null when the one-argument constructor is used.
     */
    public static class JobSuccess<T> {
        private int jobCode;
        private T result;

        public JobSuccess(int job) {
            this(job, null);
        }

        public JobSuccess(int job, T r) {
            jobCode = job;
            result = r;
        }

        public T getResult() {
            return result;
        }

        public int getJobCode() {
            return jobCode;
        }
    }

    public static class JobFailure {
        private int jobCode;
        private Error err;
        private Throwable throwable;
        private String errMsg;

        public JobFailure(int job, Error c, String m) {
            jobCode = job;
            err = c;
            errMsg = m;
        }

        /**
         * Maps the Retrofit error kind to a category. For example, an HTTP error with status 401
         * becomes UNAUTHORIZED, while 404 or 500 becomes HTTP. A non-Retrofit throwable, including
         * null, becomes UNEXPECTED, and the message stays null.
         */
        public JobFailure(int job, Throwable t) {
            jobCode = job;
            throwable = t;

            if(t instanceof RetrofitError) {
                RetrofitError.Kind re = ((RetrofitError) t).getKind();

                if (re == RetrofitError.Kind.CONVERSION) {
                    err = Error.CONVERSION;
                } else if (re == RetrofitError.Kind.HTTP) {
                    switch (((RetrofitError) t).getResponse().getStatus()) {
                        case 401:
                            err = Error.UNAUTHORIZED;
                            break;
                        default:
                            err = Error.HTTP;
                            break;
                    }
                } else if (re == RetrofitError.Kind.NETWORK) {
                    err = Error.NETWORK;
                } else if (re == RetrofitError.Kind.UNEXPECTED) {
                    err = Error.UNEXPECTED;
                } else {
                    err = Error.UNEXPECTED;
                }
            }
            else{
                err = Error.UNEXPECTED;
            }

        }

        public final Error getErr() {
            return err;
        }

        public final String getErrMsg() {
            return errMsg;
        }

        public int getJobCode() {
            return jobCode;
        }

        public Throwable getThrowable() {
            return throwable;
        }

    }

    /**
     * Categories that logJobFailure switches on.
     */
    public enum Error {
        NETWORK, CONVERSION, HTTP, UNEXPECTED, UNAUTHORIZED
    }
}
