/*
 * Runs the account operations (password reset and change, phone and profile updates, sign-in,
 * sign-up, token refresh and sign-out) as background jobs for the Path job queue. Every job is
 * built with the same priority and the JOBS_GROUP_ACCOUNTS group, so the queue runs them one at a
 * time rather than in parallel. Each onRun calls the HugoService user API, mirrors the result into
 * the local Realm user record where needed, and then posts a JobEvents.JobSuccess tagged with a
 * HugoEvents value. If onRun throws, shouldReRunOnThrowable posts a matching JobFailure and
 * returns false, so the queue drops the job instead of retrying it. The sign-in and sign-up jobs
 * then register the device with the Umeng push service.
 */
package com.telrevik.hugo.android.Jobs;

import android.content.Context;
import android.text.TextUtils;

import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.telrevik.hugo.android.net.retrofit.User;
import com.telrevik.hugo.android.social.Umeng;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import timber.log.Timber;

/**
 * Jobs related with {@link User} intercation.
 */
public class UserJobs {

    /**
     * Works in one of two modes, chosen by which constructor built it: an email reset request, or
     * a direct reset by telephone, new password and verification code.
     */
    public static class ResetPasswordJob extends Job {

        /**
         * Set only by the one-argument constructor; the other three fields are set only by the
         * three-argument constructor, so one group is always null.
         */
        private String email;
        private String telephone;
        private String password;
        private String code;

        public ResetPasswordJob(String email) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.email = email;
        }

        public ResetPasswordJob(String telephone, String password, String code) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.telephone = telephone;
            this.password = password;
            this.code = code;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // Picks the mode by email alone: the three-argument constructor leaves email null,
            // TextUtils.isEmpty(null) is true, and the telephone branch runs. An empty email
            // string passed to the one-argument constructor also lands in the telephone branch,
            // with all three of its values null.
            if (!TextUtils.isEmpty(email))
                HugoService.User().sendResetPasswordEmail(new User.EmailResetPasswordParams(email));
            else
                HugoService.User().resetPassword(new User.ResetPasswordParams(telephone, password, code));
            // Reached only if the chosen service call returned without throwing; a throw goes to
            // shouldReRunOnThrowable instead.
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.RESET_PASSWORD));
        }

        /**
         * Returning false tells the queue not to retry, so each failure is reported to subscribers
         * once and the job ends.
         */
        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.RESET_PASSWORD, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Changes the password on the server, then signs in again with the new password using the
     * account stored in Realm.
     */
    public static class ChangePwdJob extends Job {

        private Context context;
        private String newPwd;

        public ChangePwdJob(Context context, String newPwd) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.context = context;
            this.newPwd = newPwd;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // Runs first, so a failed update throws before the local user is read or a new login
            // is tried.
            HugoService.User().updatePassword(new User.PasswordParams(newPwd));

            Realm realm = Realm.getInstance(context);
            // Takes the first stored User; get(0) throws if Realm holds no user, which ends the
            // job through shouldReRunOnThrowable.
            final com.telrevik.hugo.android.realm.User currentUser = realm.where(com.telrevik.hugo.android.realm.User.class).findAll().get(0);
            String account;
            // Logs in with the telephone when one is stored, otherwise with the email. For
            // example, a user with telephone empty and email set signs in by email.
            if (!TextUtils.isEmpty(currentUser.getTelephone()))
                account = currentUser.getTelephone();
            else account = currentUser.getEmail();
            // The account string is copied out before closing, because Realm objects cannot be
            // read once their Realm instance is closed.
            realm.close();
            // The returned value of this login is not kept; only a throw from it changes the
            // outcome, turning the job into a failure.
            HugoService.User().logIn(new User.LoginParams(account, newPwd));
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.UPDATE_USER_PASSWORD));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.UPDATE_USER_PASSWORD, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Updates the phone number on the server and, once the server accepts it, writes the same
     * number into the stored user.
     */
    public static class UpdateTelephoneJob extends Job {

        private Context context;
        private User.TelephoneParams params;

        public UpdateTelephoneJob(Context context, String telephone, String code) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.context = context;
            this.params = new User.TelephoneParams(telephone, code);
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            HugoService.User().updateTelephone(params);

            Realm realm = Realm.getInstance(context);
            final com.telrevik.hugo.android.realm.User user = realm.where(com.telrevik.hugo.android.realm.User.class).findAll().first();
            // Realm requires changes to managed objects to be made inside a write transaction;
            // setting the field without one would throw.
            realm.beginTransaction();
            user.setTelephone(params.telephone);
            realm.commitTransaction();
            realm.close();
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.UPDATE_USER_PHONE));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.UPDATE_USER_PHONE, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Sends the profile fields to the server and stores whatever the server returns, not the
     * values passed to the constructor.
     */
    public static class UpdateUserMsgJob extends Job {

        private Context context;
        private User.ProfileParams params;

        public UpdateUserMsgJob(Context context, String name, int gender, String description, String avatar) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.context = context;
            this.params = new User.ProfileParams(name, gender, description, avatar);
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // The response is used for the local copy, so any value the server changed or
            // normalised is what the app keeps.
            User.ProfileParams ret = HugoService.User().updateProfile(params);

            Realm realm = Realm.getInstance(context);
            final com.telrevik.hugo.android.realm.User user = realm.where(com.telrevik.hugo.android.realm.User.class).findAll().first();
            realm.beginTransaction();
            user.setName(ret.getName());
            user.setGender(ret.getGender());
            user.setDescription(ret.getDescription());
            user.setAvatar(ret.getAvatar());
            realm.commitTransaction();
            realm.close();
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.UPDATE_USER_PROFILE));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.UPDATE_USER_PROFILE, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Signs in through a third-party platform, saves the returned user, starts a favorites fetch
     * and registers the device for push messages.
     */
    public static class ThirdPartySignInJob extends Job {

        private String uid;
        private String registerType;
        private String name;
        private String avatar;

        public ThirdPartySignInJob(String registerType, String uid, String name, String avatar) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.registerType = registerType;
            this.uid = uid;
            this.name = name;
            this.avatar = avatar;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            final com.telrevik.hugo.android.realm.User user = HugoService.User()
                    .thirdPartyLogIn(new User.ThirdPartyLoginParams(registerType, uid, name, avatar));
            // Records the platform type on the saved user; SignOutJob later reads it to decide
            // which platform's OAuth data to delete.
            user.setRegisterType(registerType);
            com.telrevik.hugo.android.realm.User.save(SpiritApp.getSpirit(), user);
            // Success is posted before the favorites and push steps, so subscribers see the
            // sign-in without waiting for the token polling below.
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.SIGN_IN));


            // Queued as a separate job rather than run here, so it goes through the job manager
            // instead of blocking this job.
            final FavoriteJobs.GetInformationFavoritesJob getInformationFavoritesJob = new FavoriteJobs.GetInformationFavoritesJob();
            SpiritApp.getSpirit().getJobManager().addJob(getInformationFavoritesJob);
            final PushAgent pushAgent = PushAgent.getInstance(SpiritApp.getSpirit());
            // The push alias is the server user id with alias type "uid", while the token upload
            // below sends the constructor's uid under the same type.
            pushAgent.addAlias(user.getId(), "uid");
            int count = 0;
            String deviceToken;
            // Polls for the Umeng registration id up to 5 times, sleeping 3000 ms after every
            // read, including one that finds a token. A token on the first read still costs 3
            // seconds; five empty reads take 15 seconds and leave deviceToken empty.
            do {
                deviceToken = UmengRegistrar.getRegistrationId(SpiritApp.getSpirit());
                Timber.w("umeng token: " + deviceToken);
                count++;
                Thread.sleep(3000);
            } while (TextUtils.isEmpty(deviceToken) && count < 5);


            // Upload errors are only logged, so a failed token upload never turns an
            // already-reported sign-in into a failure.
            try {
                HugoService.User().uploadDeviceToken(new User.DeviceTokenParams(deviceToken, "uid", uid));
            } catch (Throwable throwable) {
                Timber.e(throwable, "upload device token error");
            }
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SIGN_IN, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Asks the server for a fresh auth token and saves the returned user over the stored one.
     */
    public static class UpdateAuthTokenJob extends Job {

        private Context context;

        public UpdateAuthTokenJob(Context context) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.context = context;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            final com.telrevik.hugo.android.realm.User user = HugoService.User().updateAuthToken();
            // Saved before the success event, so subscribers that read the stored user find the
            // new token.
            com.telrevik.hugo.android.realm.User.save(context, user);
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.UPDATE_AUTH_TOKEN));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.UPDATE_AUTH_TOKEN, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Signs in with account and password, then follows the same favorites and push-registration
     * steps as the third-party sign-in.
     */
    public static class SignInJob extends Job {

        private Context context;
        private String account;
        private String password;

        public SignInJob(Context context, String account, String password) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.context = context;
            this.account = account;
            this.password = password;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // A throw here, such as rejected credentials, skips saving and every later step and
            // posts SIGN_IN failure.
            final com.telrevik.hugo.android.realm.User user = HugoService.User().logIn(new User.LoginParams(account, password));
            com.telrevik.hugo.android.realm.User.save(context, user);
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.SIGN_IN));


            final FavoriteJobs.GetInformationFavoritesJob getInformationFavoritesJob = new FavoriteJobs.GetInformationFavoritesJob();
            SpiritApp.getSpirit().getJobManager().addJob(getInformationFavoritesJob);
            final PushAgent pushAgent = PushAgent.getInstance(context);
            // Uses the typed account string as the alias with alias type "account", and the upload
            // below sends the same pair.
            pushAgent.addAlias(account, "account");
            int count = 0;
            String deviceToken;
            // Allows at most 3 reads here, so an unregistered device waits about 9 seconds before
            // uploading an empty token.
            do {
                deviceToken = UmengRegistrar.getRegistrationId(context);
                count++;
                Timber.w("umeng token: " + deviceToken);
                Thread.sleep(3000);
            } while (TextUtils.isEmpty(deviceToken) && count < 3);
            // Only the upload call is guarded; its failure is logged and the job still counts as
            // successful.
            try {
                HugoService.User().uploadDeviceToken(new User.DeviceTokenParams(deviceToken, "account", account));
            } catch (Throwable e) {
                Timber.e("upload device token failed");
            }
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SIGN_IN, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Registers a new account by telephone, password and code, saves the returned user, and
     * registers the device for push under the telephone.
     */
    public static class SignUpJob extends Job {

        private Context context;
        private User.RegisterParams params;

        public SignUpJob(Context context, String telephone, String password, String code) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.context = context;
            this.params = new User.RegisterParams(telephone, password, code);
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            final com.telrevik.hugo.android.realm.User user = HugoService.User().register(params);
            com.telrevik.hugo.android.realm.User.save(context, user);
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.SIGN_UP));

            // Unlike the sign-in jobs, no favorites fetch is queued after sign-up.
            final PushAgent pushAgent = PushAgent.getInstance(context);
            pushAgent.addAlias(user.getTelephone(), "account");
            int count = 0;
            String deviceToken;
            // Same polling as SignInJob: up to 3 reads, 3000 ms apart.
            do {
                deviceToken = UmengRegistrar.getRegistrationId(context);
                count++;
                Timber.w("umeng token: " + deviceToken);
                Thread.sleep(3000);
            } while (TextUtils.isEmpty(deviceToken) && count < 3);
            try {
                HugoService.User().uploadDeviceToken(new User.DeviceTokenParams(deviceToken, "account", user.getTelephone()));
            } catch (Throwable e) {
                Timber.e("upload device token failed");
            }
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SIGN_UP, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Revokes any stored third-party OAuth authorisation, logs out on the server, then clears
     * local user data and the saved auth token.
     */
    public static class SignOutJob extends Job {

        Context context;

        public SignOutJob(Context context) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.context = context;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // A null user or an empty register type skips the OAuth step; the server logout and
            // local clearing still run.
            final com.telrevik.hugo.android.realm.User user = com.telrevik.hugo.android.realm.User.getCurrentUser(context);
            if (user != null && !TextUtils.isEmpty(user.getRegisterType())) {
                SHARE_MEDIA targetPlatform = null;
                // Maps the stored register type to a Umeng platform. "alipay" and any unlisted
                // value leave targetPlatform null, so no OAuth deletion is attempted for them.
                switch (user.getRegisterType()) {
                    case "alipay":
                        break;
                    case "qq":
                        targetPlatform = SHARE_MEDIA.QQ;
                        break;
                    case "sina":
                        targetPlatform = SHARE_MEDIA.SINA;
                        break;
                    case "wechat":
                        targetPlatform = SHARE_MEDIA.WEIXIN;
                        break;
                }
                // The listener only logs the outcome; neither a failed deletion nor the status
                // reaches the job's result.
                if (null != targetPlatform) {
                    Umeng.getUmSocialService().deleteOauth(context, targetPlatform,
                            new SocializeListeners.SocializeClientListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onComplete(int status, SocializeEntity entity) {
                                    // A status of 200 is treated as success; any other value is
                                    // logged as an error.
                                    if (status == 200) {
                                        Timber.d("删除用户授权信息成功");
                                    } else {
                                        Timber.e("删除用户授权信息失败");
                                    }
                                }
                            });
                }
            }
            // Runs before local clearing, so if the server logout throws, the stored user, data
            // and token stay in place and SIGN_OUT failure is posted.
            HugoService.User().logOut();
            com.telrevik.hugo.android.realm.User.clearUsers(context);
            com.telrevik.hugo.android.realm.User.clearUserData(context);
            // Sets the saved auth token to an empty string after the local user records are
            // removed; success is posted only after all these steps finish.
            SpiritApp.setAuthToken(SpiritApp.getSpirit(), "");
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.SIGN_OUT));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SIGN_OUT, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }
}
