/*
 * Shows the signed-in user's profile (nickname, telephone and a circular avatar) and lets the user
 * change the avatar, nickname or password, or sign out. Each change is queued as a background job
 * on the application's JobManager. Results come back through the two onEventMainThread handlers,
 * which dismiss dialogs, restore dialog titles and refresh the views. An avatar change runs in a
 * chain: the avatar dialog starts a camera or gallery activity, onActivityResult turns the
 * returned file into a byte stream, and uploadAvatarJob uploads those bytes and then queues a
 * profile-update job with the key the server returns. Profile data is always read from the first
 * stored User, and the dialogs are rebuilt each time they open, reusing the shared view fields.
 */
package com.telrevik.hugo.android.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.Jobs.UserJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.telrevik.hugo.android.realm.User;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lanbelor.android.utils.PhotoAlbumSelectionUtils;
import com.lanbelor.android.utils.UploadAvatarUtils;
import com.lanbelor.android.views.CircleTransform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import timber.log.Timber;

public class UserActivity extends BaseSwipeBackActivity {

    /**
     * Camera photos are written into the DCIM folder of external storage, and onActivityResult
     * reads them back from there.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + "/DCIM";
    /**
     * 修改密码窗口
     */
    private MaterialDialog changePwdDialog;
    /**
     * Shared by the avatar dialog and the nickname dialog, so it holds whichever of the two was
     * opened last; the success and failure handlers for profile updates dismiss that one.
     */
    private MaterialDialog profileDialog;
    private RelativeLayout avatarAndMsg;
    private RelativeLayout changePwd;
    private RelativeLayout changeNickName;
    private RelativeLayout emailRl;

    //个人信息
    private View nameDivider;
    private TextView nickName;
    private View emailDivider;
    private TextView account;
    private ImageView userAvatar;

    //选择图片窗口
    private TextView takePhoto;
    private TextView selectPhoto;

    //修改密码
    private TextView changePwdTitle;
    private EditText newPwd;
    private EditText newPwdEnter;
    private TextView pwdEnter;
    private TextView pwdcancel;

    //修改昵称窗口
    private TextView changeNicknameTitle;
    private EditText newNickName;
    private TextView nicknameEnter;
    private TextView nicknameCancel;

    private TextView logOffTv;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * camera result (1) from a gallery result (2).
     */
    private static final int PHOTO_ALBUM_TAKE = 1;
    private static final int PHOTO_ALBUM_SELECT = 2;

    /**
     * Holds the processed image bytes between onActivityResult and uploadAvatarJob, which reads
     * them with toByteArray.
     */
    ByteArrayOutputStream uploadAvatarStream;
    /**
     * Set before the camera starts because the camera branch of onActivityResult reads the file
     * from this field, not from the result intent.
     */
    private File photoFile;


    /**
     * 启动相机
     */
    private void takePhoto(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
        // The name comes from the current time with hh as a 12-hour field, so a shot taken at
        // 15:07:09 ends in _030709.jpg; two shots within the same second map to the same file.
        String filename = DateFormat.format("yyyyMMdd_hhmmss",
                Calendar.getInstance(Locale.CHINA))
                + ".jpg";
        File avatarFile = new File(PATH, filename);
        Uri imageUri = Uri.fromFile(avatarFile);
        // Only the camera request code records the target file; the only caller passes
        // PHOTO_ALBUM_TAKE.
        if (requestCode == PHOTO_ALBUM_TAKE) {
            photoFile = avatarFile;
        }
        // EXTRA_OUTPUT makes the camera write the full image to this Uri, which is why the result
        // is read from photoFile afterwards.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, requestCode);
    }

    /**
     * 调用系统图库选择图片
     */
    private void selectPhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");// 相片类型

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the avatar dialog stays open and nothing is
        // uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_ALBUM_TAKE:

                    // A null stream means processing produced nothing to upload; the dialog then
                    // stays open and no upload starts.
                    uploadAvatarStream = UploadAvatarUtils.processPhoto(photoFile, userAvatar);
                    if (uploadAvatarStream != null) {
                        profileDialog.dismiss();
                        uploadAvatarJob();
                    }
                    break;
                case PHOTO_ALBUM_SELECT:
                    // From KitKat on, the returned content Uri is resolved to a file path through
                    // PhotoAlbumSelectionUtils.getPath. On older versions processSelectPhoto
                    // derives the file from the intent, and the result is also stored in
                    // photoFile.
                    boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                    File photo;
                    if (isKitKat) {
                        Uri imgUri = data.getData();
                        String imgPath = PhotoAlbumSelectionUtils.getPath(this, imgUri);
                        photo = new File(imgPath);
                    } else {
                        photo = PhotoAlbumSelectionUtils.processSelectPhoto(this, data);
                        photoFile = photo;
                    }
                    // Both branches end in the same processing and upload steps as the camera
                    // path.
                    if (photo != null) {

                        uploadAvatarStream = UploadAvatarUtils.processPhoto(photo, userAvatar);
                        if (uploadAvatarStream != null) {
                            profileDialog.dismiss();
                            uploadAvatarJob();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 七牛存储上传图片
     */

    private void uploadAvatarJob() {
        // The loading dialog is shown before the id check and is hidden only in the upload
        // completion handler.
        showLoadingDialog("头像上传中");

        // Uses the id of the first stored user. The key has the form avatars/<id>_<random UUID>,
        // so for id 42 each upload gets a new name such as avatars/42_ followed by a fresh UUID,
        // and earlier uploads are not overwritten.
        String id = User.getAllUsers(UserActivity.this).get(0).getId();


        // With an empty id nothing is uploaded.
        if (!id.isEmpty()) {
            String key = "avatars/" + id + "_" + UUID.randomUUID();
            Log.e("key",key);
            UploadManager uploadManager = UploadAvatarUtils.uploadManager(this);
            String uploadToken = UploadAvatarUtils.uploadToken(this, "YOUR_QINIU_UPLOAD_TOKEN");
            // Uploads the in-memory bytes under the key; the trailing null selects the upload
            // manager's default options. The handler runs when the upload finishes, whether it
            // succeeded or not.
            uploadManager.put(uploadAvatarStream.toByteArray(), key, uploadToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // On success the key from the response JSON becomes the new avatar
                            // value. The queued UpdateUserMsgJob keeps the current name and passes
                            // 0 and "" for its other arguments; its outcome arrives later as an
                            // UPDATE_USER_PROFILE event.
                            if (info.isOK()) {
                                Log.e("response", response.toString());

                                String avatarurl = response.optString("key");
                                Job job = new UserJobs.UpdateUserMsgJob(UserActivity.this, User.getAllUsers(UserActivity.this).get(0).getName(), 0, "", avatarurl);
                                ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                            } else {
                                Toast.makeText(UserActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
                            }
                            // The loading dialog closes when the upload ends; the profile-update
                            // job queued on success reports separately through the event handlers.
                            hideLoadingDialog();
                        }
                    }, null);
        }

    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, because init looks up every view in it.
        setContentView(R.layout.activity_user);

        init();
    }

    @Override
    protected void onResume() {
        // The profile is reloaded each time the screen returns to the foreground, so changes saved
        // elsewhere show up here.
        super.onResume();
        try {
            // With no stored user the text fields are cleared and the default avatar is drawn in a
            // circle.
            if (User.getAllUsers(UserActivity.this).isEmpty()) {
                nickName.setText("");
                account.setText("");
                Glide.with(this).load(R.drawable.drawer_avatar_icon)
                        .transform(new CircleTransform(this))
                        .into(userAvatar);

            } else {
                User user = User.getAllUsers(UserActivity.this).get(0);
                nickName.setText(user.getName());
                account.setText(user.getTelephone());

                String avatarUrl = user.getAvatar();
                // An empty avatar URL leaves whatever image the view already shows.
                if (!avatarUrl.isEmpty()) {
                    Glide.with(this).load(user.getAvatar())
                            .transform(new CircleTransform(this))
                            .placeholder(R.drawable.drawer_avatar_icon)
                            .into(userAvatar);
                }
                // Accounts without a telephone number hide the email row, both dividers and the
                // change-password row; the else branch shows them again, since the same activity
                // instance can be resumed after the account changes.
                if (TextUtils.isEmpty(user.getTelephone())) {

                    nameDivider.setVisibility(View.GONE);
                    emailRl.setVisibility(View.GONE);
                    emailDivider.setVisibility(View.GONE);

                    changePwd.setVisibility(View.GONE);
                } else {
                    nameDivider.setVisibility(View.VISIBLE);
                    emailRl.setVisibility(View.VISIBLE);
                    emailDivider.setVisibility(View.VISIBLE);
                    changePwd.setVisibility(View.VISIBLE);
                }
                // An empty name is replaced on screen by a default nickname label, after the real
                // value was set above.
                if (TextUtils.isEmpty(user.getName())) {
                    nickName.setText("默认昵称");
                }
            }
        } catch (Throwable t) {
            // Any error during the refresh closes the screen with the same slide animation as the
            // back button.
            Timber.e(t, "Weird...");
            hideLoadingDialog();
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Initialize the views and click listeners
     */
    private void init() {
        // toolbar is a field inherited from the base activity.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        userAvatar = (ImageView) findViewById(R.id.roundAvatar);
        avatarAndMsg = (RelativeLayout) findViewById(R.id.detailRoundAvatar);
        logOffTv = (TextView) findViewById(R.id.logOff);
        changePwd = (RelativeLayout) findViewById(R.id.changepwd);
        changeNickName = (RelativeLayout) findViewById(R.id.changenickname);
        emailRl = (RelativeLayout) findViewById(R.id.emailRl);

        emailDivider = findViewById(R.id.emailDivider);
        nameDivider = findViewById(R.id.nameDivider);

        nickName = (TextView) findViewById(R.id.nickname);
        account = (TextView) findViewById(R.id.telephoneTv);


        // All six listeners point to this activity's onClick, which switches on the view id.
        userAvatar.setOnClickListener(this);
        logOffTv.setOnClickListener(this);
        changePwd.setOnClickListener(this);
        avatarAndMsg.setOnClickListener(this);
        changeNickName.setOnClickListener(this);
        emailRl.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The avatar image and its surrounding row both open the same avatar dialog.
            case R.id.detailRoundAvatar:

                showChangeAvatarDialog();
                break;
            case R.id.roundAvatar:
                showChangeAvatarDialog();
                break;
//            goto dialog for change username
            case R.id.changenickname:

                showNicknameDialog();
                break;
//            goto dialog for change password
            case R.id.changepwd:
                showChangePwdDialog();
                break;
            case R.id.logOff:
                MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .backgroundColor(getResources().getColor(R.color.white))
                        .content("是否确定退出登录")
                        .positiveText("确认")
                        .negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // loadingDialog comes from the base activity; it is hidden again
                                // on either a SIGN_OUT success or a SIGN_OUT failure.
                                loadingDialog.show();
                                Job logOutJob = new UserJobs.SignOutJob(UserActivity.this);

                                JobManager jobManager = SpiritApp.getSpirit().getJobManager();

                                jobManager.addJobInBackground(logOutJob);
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.cancel();
                            }
                        })
                        .build();
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 处理成功返回的event
     */
    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e == null) {
            return;
        }
        // Receives JobSuccess events, and the job code decides which flow just finished; a null
        // event is ignored.
        switch (e.getJobCode()) {
//            退出成功
            case HugoEvents.SIGN_OUT:
                Toast.makeText(UserActivity.this, "退出登录成功",
                        Toast.LENGTH_SHORT).show();
                hideLoadingDialog();
                // A successful sign-out closes this screen.
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            case HugoEvents.UPDATE_USER_PROFILE:
                // Closes whichever dialog profileDialog holds, then reloads name, telephone and
                // avatar the same way onResume does, without changing which rows are visible.
                profileDialog.dismiss();
                Toast.makeText(UserActivity.this, "用户资料已更新！",
                        Toast.LENGTH_SHORT).show();
                if (User.getAllUsers(UserActivity.this).isEmpty()) {
                    nickName.setText("");
                    account.setText("");
                    Glide.with(this).load(R.drawable.drawer_avatar_icon)
                            .transform(new CircleTransform(this))
                            .into(userAvatar);
                } else {
                    nickName.setText(User.getAllUsers(UserActivity.this).get(0).getName());
                    account.setText(User.getAllUsers(UserActivity.this).get(0).getTelephone());
                    String avatarUrl = User.getAllUsers(UserActivity.this).get(0).getAvatar();
                    if (!avatarUrl.isEmpty()) {
                        Glide.with(this).load(User.getAllUsers(UserActivity.this).get(0).getAvatar())
                                .transform(new CircleTransform(this))
                                .placeholder(R.drawable.drawer_avatar_icon)
                                .into(userAvatar);
                    }
                }
                break;
            case HugoEvents.UPDATE_USER_PASSWORD:
                // The password dialog closes only on success; on failure it stays open so the user
                // can retry.
                changePwdDialog.dismiss();
                Toast.makeText(UserActivity.this, "密码修改成功",
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * 失败
     */
    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e == null) {
            return;
        }
        // Every failure is logged first, whatever the job code, before the switch handles the
        // views.
        JobEvents.logJobFailure(UserActivity.this, e);
        switch (e.getJobCode()) {
//            退出失败
            case HugoEvents.SIGN_OUT:
                hideLoadingDialog();
                break;
//            修改昵称
            case HugoEvents.UPDATE_USER_PROFILE:
                // The title exists only once the nickname dialog was opened; an avatar update can
                // fail without it.
                if (changeNicknameTitle != null) {
                    changeNicknameTitle.setText("修改昵称");
                }
                profileDialog.dismiss();
                break;
//            修改密码
            case HugoEvents.UPDATE_USER_PASSWORD:
                // Restores the title that was replaced by the submitting text and re-enables
                // submit so the same dialog can be submitted again.
                changePwdTitle.setText("修改密码");
                pwdEnter.setEnabled(true);
                break;


        }
    }

    /**
     * Displays a dialog to change the nickname
     */
    private void showNicknameDialog() {
        // A new dialog is built on every open, and the shared fields are rebound to its views.
        profileDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.mddialog_nickname, true)
                .build();
        changeNicknameTitle = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_nickname_title);
        newNickName = (EditText) profileDialog.getCustomView().findViewById(R.id.mddialog_nickname_et);
        newNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Submit is enabled only when the trimmed text is non-empty; for example, typing
                // only spaces leaves it disabled.
                nicknameEnter.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nicknameEnter = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_changenick_enterbtn);
        nicknameEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title changes to a submitting message and the button is disabled until a
                // result arrives; success dismisses the dialog, failure restores the title.
                changeNicknameTitle.setText("正在提交...");
                nicknameEnter.setEnabled(false);
                // Sends the typed nickname together with the current avatar so the avatar stays
                // unchanged.
                Job job = new UserJobs.UpdateUserMsgJob(UserActivity.this, newNickName.getText().toString(), 0, "",  User.getAllUsers(UserActivity.this).get(0).getAvatar());
                ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
            }
        });
        nicknameCancel = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_changenick_cancelbtn);
        nicknameCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                profileDialog.dismiss();
            }
        });
        profileDialog.show();
        // Disabled right after the dialog is shown, so an empty field cannot be submitted before
        // anything is typed.
        nicknameEnter.setEnabled(false);
    }




    /**
     * Displays a dialog to change the password
     */
    private void showChangePwdDialog() {
        changePwdDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.mddialog_changepwd, true)
                .build();
        changePwdTitle = (TextView) changePwdDialog.getCustomView().findViewById(R.id.dialog_changepwd);
        newPwd = (EditText) changePwdDialog.getCustomView().findViewById(R.id.mddialog_changepwd_et);
        newPwdEnter = (EditText) changePwdDialog.getCustomView().findViewById(R.id.mddialog_changepwdenter_et);
        pwdEnter = (TextView) changePwdDialog.getCustomView().findViewById(R.id.mddialog_changepwd_enterbtn);
        pwdEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty, then shorter than 6 characters, then mismatch. For
                // example, "abc12" twice fails the length check, and "abcdef" against "abcdeg"
                // fails the match check.
                if (TextUtils.isEmpty(newPwd.getText()) || TextUtils.isEmpty(newPwdEnter.getText())) {
                    Toast.makeText(UserActivity.this, "密码不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (newPwd.getText().length() < 6 || newPwdEnter.getText().length() < 6) {
                    Toast.makeText(UserActivity.this, "密码长度不能低于6位",
                            Toast.LENGTH_SHORT).show();
                } else if (!newPwd.getText().toString().equals(newPwdEnter.getText().toString())) {
                    Toast.makeText(UserActivity.this, "输入密码不一致",
                            Toast.LENGTH_SHORT).show();
                } else {
                    changePwdTitle.setText("正在提交...");
                    pwdEnter.setEnabled(false);
                    // Only the first field's text is sent, because the checks above already showed
                    // both fields are equal.
                    Job job = new UserJobs.ChangePwdJob(UserActivity.this, newPwd.getText().toString());
                    ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                }
            }
        });

        // Cancel only closes the dialog; nothing typed is kept, because the next open builds a new
        // dialog.
        pwdcancel = (TextView) changePwdDialog.getCustomView().findViewById(R.id.mddialog_changepwd_cancelbtn);
        pwdcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePwdDialog.dismiss();
            }
        });
        changePwdDialog.show();
    }

    /**
     * Displays a dialog to take or select a photo for the avatar
     */
    private void showChangeAvatarDialog() {
        // Stored in profileDialog so that onActivityResult can dismiss it once a photo has been
        // processed.
        profileDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.mddialog_changeavatar, true)
                .build();
        takePhoto = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_changeavatar_takephoto);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the camera leaves the dialog open; it is dismissed only after a usable
                // photo comes back.
                takePhoto(PHOTO_ALBUM_TAKE);
            }
        });

        selectPhoto = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_changeavatar_selectphoto);
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto(PHOTO_ALBUM_SELECT);
            }
        });

        profileDialog.show();
    }


}
