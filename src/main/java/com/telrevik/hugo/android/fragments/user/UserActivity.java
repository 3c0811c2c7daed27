/*
 * Shows the current user's nickname, email and avatar, and lets the user change the avatar,
 * nickname or password, or sign out. For an avatar change, a camera or gallery activity is
 * started. onActivityResult turns the returned image into a byte stream through UploadAvatarUtils,
 * uploads it with the Qiniu UploadManager, and then queues a profile update job carrying the
 * returned key. Nickname, password and sign-out actions each queue a job on the application's job
 * manager, and the two onEventMainThread handlers react to those jobs' success or failure events
 * by job code. The first entry of User.getAllUsers is treated as the current user everywhere.
 */
package com.telrevik.hugo.android.fragments.user;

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
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.Jobs.UserJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.telrevik.hugo.android.realm.User;
import com.path.android.jobqueue.Job;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lanbelor.android.utils.PhotoAlbumSelectionUtils;
import com.lanbelor.android.utils.UploadAvatarUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class UserActivity extends BaseSwipeBackActivity {
    /**
     * Camera target file, kept between takePhoto and onActivityResult because the PHOTO_ALBUM_TAKE
     * result is read from this file rather than from the returned intent.
     */
    private File photoFile;
    private ImageView userAvatar;
    private RelativeLayout avatarAndMsg;
    private TextView logOffTv;
    private RelativeLayout changePwd;
    private RelativeLayout changeNickName;
    private TextView nickName;
    private TextView email;
    /**
     * Avatar bytes produced by processPhoto in onActivityResult and read by uploadAvatarJob; when
     * processPhoto returns null, no upload is started.
     */
    ByteArrayOutputStream uploadAvatarStream;

    /**
     * Shared by the avatar picker and the nickname dialog, so it holds whichever was shown last;
     * the UPDATE_USER_PROFILE success and failure handlers dismiss it.
     */
    private MaterialDialog profileDialog;
    private MaterialDialog changePwdDialog;
    private TextView takePhoto;
    private TextView selectPhoto;
    private EditText newNickName;
    private TextView nicknameEnter;
    private TextView nicknameCancel;
    private TextView changeNicknameTitle;
    private TextView changePwdTitle;
    private EditText newPwd;
    private EditText newPwdEnter;
    private TextView pwdEnter;
    private TextView pwdcancel;

    /**
     * Request codes passed to startActivityForResult and matched again in the switch of
     * onActivityResult.
     */
    private static final int PHOTO_ALBUM_TAKE = 1;
    private static final int PHOTO_ALBUM_SELECT = 2;
    /**
     * Resolved once when the class loads; camera images are written into the DCIM folder of
     * external storage.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + "/DCIM";

    /**
     * Asks a camera app to write its picture into a new file whose name comes from the
     * yyyyMMdd_hhmmss pattern plus ".jpg". The file is remembered in photoFile only for
     * PHOTO_ALBUM_TAKE, which is the code onActivityResult later reads it under.
     */
    private void takePhoto(int requestCode) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        File imgFile = new File(PATH, timeStamp);
        Uri imgUri = Uri.fromFile(imgFile);
        if (requestCode == PHOTO_ALBUM_TAKE) {
            photoFile = imgFile;
        }
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(takePhotoIntent, requestCode);
    }

    private void selectPhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_ALBUM_TAKE:
                    uploadAvatarStream = UploadAvatarUtils.processPhoto(photoFile, userAvatar);
                    if (uploadAvatarStream != null) {
                        profileDialog.dismiss();
                        uploadAvatarJob();
                    }
                    break;
                case PHOTO_ALBUM_SELECT:
                    // On KitKat and later the returned URI is resolved to a file path by
                    // PhotoAlbumSelectionUtils.getPath; on older versions processSelectPhoto reads
                    // the file from the intent itself.
                    boolean afterKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                    File imgFile;
                    if (afterKitKat) {
                        Uri imgUri = data.getData();
                        String imgPath = PhotoAlbumSelectionUtils.getPath(this, imgUri);
                        imgFile = new File(imgPath);
                    } else {
                        imgFile = PhotoAlbumSelectionUtils.processSelectPhoto(this, data);
                        photoFile = imgFile;
                    }
                    if (imgFile != null) {
                        uploadAvatarStream = UploadAvatarUtils.processPhoto(imgFile, userAvatar);
                        if (uploadAvatarStream != null) {
                            profileDialog.dismiss();
                            uploadAvatarJob();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shows a wait dialog, then builds the storage key from the first user's id and a random UUID.
     * For example, id 42 gives "avatars/42_" followed by the UUID, so each upload gets its own
     * key.
     */
    private void uploadAvatarJob() {
        showWaitDialog("头像上传中");
        String uid = User.getAllUsers(this).get(0).getId();
        if (!uid.isEmpty()) {
            final String key = "avatars/" + uid + "_" + UUID.randomUUID();
            Log.e("key", key);
            // Qiniu upload token: access key, signature and encoded put policy
            String token = UploadAvatarUtils.uploadToken(this, "YOUR_QINIU_ACCESS_KEY" + ":" + "YOUR_QINIU_SIGNATURE" + ":" + "YOUR_QINIU_PUT_POLICY");
            UploadManager uploadManager = UploadAvatarUtils.uploadManager(this);
            // Sends the whole stream as one byte array under the key and token; the final null
            // passes no upload options.
            uploadManager.put(uploadAvatarStream.toByteArray(), key, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // On success, the "key" field of the response becomes the new avatar value. It
                    // is passed to UpdateUserMsgJob together with the current name, so only the
                    // avatar changes, with 0 and "" given as the middle arguments just as in the
                    // nickname update.
                    if (info.isOK()) {
                        Log.e("response", response.toString());
                        final String avatarurl = response.optString("key");
                        Job job = new UserJobs.UpdateUserMsgJob(
                                UserActivity.this,
                                User.getAllUsers(UserActivity.this).get(0).getName(),
                                0,
                                "",
                                avatarurl
                        );
                        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                    } else {
                        Toast.makeText(UserActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Runs on both outcomes, so the wait dialog closes whether or not the upload
                    // worked; the profile job's own result arrives later through
                    // onEventMainThread.
                    hideWaitDialog();
                }
            }, null);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (User.getAllUsers(this).isEmpty()) {
            nickName.setText("");
            email.setText("");
            Picasso.with(this).load(R.drawable.drawer_avatar_icon).into(userAvatar);
        } else {
            nickName.setText(User.getAllUsers(this).get(0).getName());
            email.setText(User.getAllUsers(this).get(0).getEmail());
            String avatarUrl = User.getAllUsers(this).get(0).getAvatar();
            if (! avatarUrl.isEmpty()) {
                Picasso.with(this).load(User.getAllUsers(this).get(0).getAvatar()).placeholder(R.drawable.drawer_avatar_icon).into(userAvatar);
            }
        }
    }

    /**
     * Binds the toolbar and views. Back navigation finishes with the left_in/right_out slide. All
     * five clickable views share one listener that forwards the view id to onClick(int).
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        nickName = (TextView) findViewById(R.id.nickname);
        email = (TextView) findViewById(R.id.email);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActivity.this.onClick(view.getId());
            }
        };
        userAvatar.setOnClickListener(onClickListener);
        logOffTv.setOnClickListener(onClickListener);
        changePwd.setOnClickListener(onClickListener);
        avatarAndMsg.setOnClickListener(onClickListener);
        changeNickName.setOnClickListener(onClickListener);
    }

    @Override
    protected boolean onClick(int resId) {
        switch (resId) {
            case R.id.detailRoundAvatar:
                showChangeAvatarDialog();
                return true;
            case R.id.roundAvatar:
                showChangeAvatarDialog();
                return true;
            case R.id.changenickname:
                showNicknameDialog();
                return true;
            case R.id.changepwd:
                showChangePwdDialog();
                return true;
            case R.id.logOff:
                MaterialDialog logOffDialog = new MaterialDialog.Builder(this)
                        .content("是否确定退出登录")
                        .positiveText("确认")
                        .negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                waitDialog.show();
                                Job logOutJob = new UserJobs.SignOutJob(UserActivity.this);
                                SpiritApp.getSpirit().getJobManager().addJobInBackground(logOutJob);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.cancel();
                            }
                        })
                        .build();
                logOffDialog.show();
                return true;
        }
        return false;
    }

    /**
     * Null events are ignored; the rest are dispatched by job code, and codes not listed do
     * nothing.
     */
    public void onEventMainThread(JobEvents.JobSuccess event) {
        if (null != event) {
            switch (event.getJobCode()) {
                // sign out
                case HugoEvents.SIGN_OUT:
                    Toast.makeText(UserActivity.this, "退出登陆成功", Toast.LENGTH_SHORT).show();
                    hideWaitDialog();
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    break;
                // nickname / avatar updated
                case HugoEvents.UPDATE_USER_PROFILE:
                    // Dismisses the avatar picker or nickname dialog, whichever profileDialog
                    // holds. The header refresh below repeats onResume so the new nickname or
                    // avatar shows without leaving the screen.
                    profileDialog.dismiss();
                    Toast.makeText(UserActivity.this, "用户资料已更新！", Toast.LENGTH_SHORT).show();
                    if (User.getAllUsers(this).isEmpty()) {
                        nickName.setText("");
                        email.setText("");
                        Picasso.with(this).load(R.drawable.drawer_avatar_icon).into(userAvatar);
                    } else {
                        nickName.setText(User.getAllUsers(this).get(0).getName());
                        email.setText(User.getAllUsers(this).get(0).getEmail());
                        String avatarUrl = User.getAllUsers(this).get(0).getAvatar();
                        if (! avatarUrl.isEmpty()) {
                            Picasso.with(this).load(User.getAllUsers(this).get(0).getAvatar()).placeholder(R.drawable.drawer_avatar_icon).into(userAvatar);
                        }
                    }
                    break;
                // password changed
                case HugoEvents.UPDATE_USER_PASSWORD:
                    changePwdDialog.dismiss();
                    Toast.makeText(UserActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Each failure is logged through JobEvents.logJobFailure before the per-job UI state is
     * undone. A sign-out failure only hides the wait dialog, so the user stays on this screen.
     */
    public void onEventMainThread(JobEvents.JobFailure event) {
        if (null != event) {
            JobEvents.logJobFailure(this, event);
            switch (event.getJobCode()) {
                case HugoEvents.SIGN_OUT:
                    hideWaitDialog();
                    break;
                case HugoEvents.UPDATE_USER_PROFILE:
                    // On failure the nickname dialog is closed with its title reset. The password
                    // dialog stays open with its button re-enabled so the user can retry. The title
                    // exists only once the nickname dialog was opened; an avatar update can fail
                    // without it.
                    if (changeNicknameTitle != null) {
                        changeNicknameTitle.setText("修改昵称");
                    }
                    profileDialog.dismiss();
                    break;
                case HugoEvents.UPDATE_USER_PASSWORD:
                    changePwdTitle.setText("修改密码");
                    pwdEnter.setEnabled(true);
                    break;
            }
        }
    }


    /**
     * Builds a fresh dialog on every call and replaces profileDialog. The text watcher uses
     * nicknameEnter, which is assigned further down; this works because the watcher only fires on
     * typing, after the dialog is shown.
     */
    private void showNicknameDialog() {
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button is enabled only when the trimmed text is non-empty. For
                // example, "  " keeps it disabled, while " a " enables it.
                nicknameEnter.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nicknameEnter = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_changenick_enterbtn);
        nicknameEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a progress title and disables the button so one tap queues one job.
                // UpdateUserMsgJob gets the new name and the current avatar, so the avatar stays
                // as it was.
                changeNicknameTitle.setText("正在提交...");
                nicknameEnter.setEnabled(false);
                Job job = new UserJobs.UpdateUserMsgJob(
                        UserActivity.this,
                        newNickName.getText().toString(),
                        0,
                        "",
                        User.getAllUsers(UserActivity.this).get(0).getAvatar()
                );
                ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
            }
        });
        nicknameCancel = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_changenick_cancelbtn);
        nicknameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profileDialog.dismiss();
            }
        });
        profileDialog.show();
        // Starts disabled because the field is empty until the user types.
        nicknameEnter.setEnabled(false);
    }

    /**
     * Builds a fresh password dialog on each call. The confirm button is disabled while a
     * ChangePwdJob runs, and it is re-enabled only by the UPDATE_USER_PASSWORD failure handler.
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
            public void onClick(View view) {
                // Checks run in order and only the first failing rule is reported: empty field,
                // then fewer than 6 characters, then mismatch. For example, "abc12" twice gives
                // the length message, while "abc123" and "abc124" give the mismatch message.
                if (TextUtils.isEmpty(newPwd.getText()) || TextUtils.isEmpty(newPwdEnter.getText())) {
                    Toast.makeText(UserActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (newPwd.getText().length() < 6 || newPwdEnter.getText().length() < 6) {
                    Toast.makeText(UserActivity.this, "密码长度不能低于6位", Toast.LENGTH_SHORT).show();
                } else if (!newPwd.getText().toString().equals(newPwdEnter.getText().toString())) {
                    Toast.makeText(UserActivity.this, "输入密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    changePwdTitle.setText("正在提交...");
                    pwdEnter.setEnabled(false);
                    // Only the first field's text is sent, since the two fields are equal at this
                    // point.
                    Job job = new UserJobs.ChangePwdJob(
                            UserActivity.this,
                            newPwd.getText().toString()
                    );
                    ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                }
            }
        });
        pwdcancel = (TextView) changePwdDialog.getCustomView().findViewById(R.id.mddialog_changepwd_cancelbtn);
        pwdcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePwdDialog.dismiss();
            }
        });
        changePwdDialog.show();
    }

    /**
     * Stored in profileDialog, so a successful image result in onActivityResult dismisses this
     * picker. Its two options start the camera or the gallery with the request codes that
     * onActivityResult switches on.
     */
    private void showChangeAvatarDialog() {
        profileDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.mddialog_changeavatar, true)
                .build();

        takePhoto = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_changeavatar_takephoto);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto(PHOTO_ALBUM_TAKE);
            }
        });
        selectPhoto = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_changeavatar_selectphoto);
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPhoto(PHOTO_ALBUM_SELECT);
            }
        });
        profileDialog.show();
    }

}
