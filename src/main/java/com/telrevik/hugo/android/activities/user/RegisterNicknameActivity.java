/*
 * Collects a nickname and an optional avatar photo after registration and submits them as a
 * profile update job. The avatar comes either from the camera, written to a time-named file under
 * the DCIM folder, or from a gallery pick; onActivityResult turns either one into
 * uploadAvatarStream and sets hasPhoto. On confirm, updateUserProfile either uploads those bytes
 * with Qiniu first and queues UpdateUserMsgJob with the returned key, or queues the job with the
 * nickname alone. The activity finishes when a success event for UPDATE_USER_PROFILE arrives, and
 * a CloseReceiver listens for the action "user.register_login.CloseReceiver" from onCreate until
 * onDestroy.
 */
package com.telrevik.hugo.android.activities.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.lanbelor.android.views.utils.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 注册取昵称界面
 */
public class RegisterNicknameActivity extends BaseSwipeBackActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private CloseReceiver closeReceiver;

    private TextView enter;//确认
    private EditText nicknameEt;//输入昵称
    private TextInputLayout nicknameIL;
    private RoundImageView roundAvatar;//头像

    /**
     * Becomes true only after a taken or picked photo has been processed into a non-null stream;
     * it decides whether onClick accepts an empty nickname and whether updateUserProfile uploads.
     */
    private boolean hasPhoto = false;

    private static final int PHOTO_ALBUM_TAKE = 1;//选择上传头像方式:照相
    private static final int PHOTO_ALBUM_SELECT = 2;//选择上传头像方式:图库
    /**
     * Evaluated once when the class loads; camera output files are placed directly in this folder.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + "/DCIM";//临时存放照片路径
    /**
     * Holds the camera target between takePhoto and onActivityResult; a gallery result overwrites
     * it, possibly with null.
     */
    private File photoFile;//拍的照片文件

    /**
     * Read only when hasPhoto is true, which guarantees it has been assigned.
     */
    ByteArrayOutputStream uploadAvatarStream;//用户头像字节数组

    private MaterialDialog profileDialog;//修改头像的Dialog
    private TextView takePhoto;
    private TextView selectPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_nickname);

        //注册一个可以接收finish信号的广播
        closeReceiver = new CloseReceiver();
        // Only broadcasts sent with exactly this action string reach the receiver.
        IntentFilter intentFilter = new IntentFilter("user.register_login.CloseReceiver");
        registerReceiver(closeReceiver, intentFilter);

        // Must run after setContentView, because init looks up views in that layout.
        init();
    }

    private void init() {
        //找到视图。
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

        enter = (TextView) findViewById(R.id.registerNicknameEnter);

        nicknameEt = (EditText) findViewById(R.id.register_nicknameet);
        nicknameIL = (TextInputLayout) findViewById(R.id.register_nicknameil);
        nicknameIL.setHint("用户名");
        // From here on, the watcher and all later reads use the EditText that the TextInputLayout
        // holds.
        nicknameEt = nicknameIL.getEditText();
        nicknameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the button's background changes; the button stays clickable, and onClick
                // makes its own emptiness check.
                if (s.length() == 0) {
                    enter.setBackgroundResource(R.drawable.item_clickable_bg);
                } else {
                    enter.setBackgroundResource(R.drawable.item_clickable_bg_press);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        roundAvatar = (RoundImageView) findViewById(R.id.register_roundavatar);

        // The activity itself is the listener, and onClick dispatches on the view id.
        enter.setOnClickListener(this);
        roundAvatar.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.registerNicknameEnter:
                // Submission goes ahead when at least a nickname or a photo is present, so an
                // empty nickname with a processed photo still uploads.
                if (TextUtils.isEmpty(nicknameEt.getText()) && !hasPhoto) {
                    Toast.makeText(RegisterNicknameActivity.this, "请填写资料", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog stays up until a success or failure event for UPDATE_USER_PROFILE
                    // hides it, or the back key cancels it.
                    showLoadingDialog("请稍后...");
                    updateUserProfile();
                }
                break;
            case R.id.register_roundavatar:
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Passing the decor view's token closes the keyboard whichever view has focus.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                //更换头像
                showChangeAvatarDialog();
                break;
            default:
                break;
        }
    }


    public void onEventMainThread(JobEvents.JobSuccess jobSuccess) {

        if (jobSuccess == null) {
            return;
        }

        // Events from any other job code pass through untouched.
        if (jobSuccess.getJobCode() == HugoEvents.UPDATE_USER_PROFILE) {
            hideLoadingDialog();
            Toast.makeText(this, "用户资料更新成功！", Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    public void onEventMainThread(JobEvents.JobFailure jobFailure) {
        if (jobFailure == null) {
            return;
        }

        if (jobFailure.getJobCode() == HugoEvents.UPDATE_USER_PROFILE) {
            hideLoadingDialog();
            // Reporting is left to JobEvents; the activity stays open so the user can submit
            // again.
            JobEvents.logJobFailure(this, jobFailure);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册广播
        unregisterReceiver(closeReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // Cancelling the dialog does not stop a queued job or a running upload, so a later success
        // event can still finish the activity.
        if (loadingDialog.isShowing()) {
            //如果dialog正在显示，则在点击返回键时，直接取消dialog
            loadingDialog.cancel();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    private void showChangeAvatarDialog() {
        // A new dialog is built on every avatar tap, and profileDialog keeps the latest one so
        // onActivityResult can dismiss it.
        profileDialog = new MaterialDialog.Builder(RegisterNicknameActivity.this)
                .customView(R.layout.mddialog_changeavatar, true)
                .build();
        takePhoto = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_changeavatar_takephoto);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult routes the result by this request code.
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

    /**
     * 拍照获取头像
     */
    private void takePhoto(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // The name is the current local time in the yyyyMMdd_hhmmss pattern plus ".jpg"; the
        // camera app writes its image to the Uri passed as EXTRA_OUTPUT.
        String date = DateFormat.format("yyyyMMdd_hhmmss", calendar) + ".jpg";
        File file = new File(PATH, date);
        Uri uri = Uri.fromFile(file);
        // Recorded only for the camera request so the result handler knows which file the camera
        // wrote.
        if (requestCode == PHOTO_ALBUM_TAKE) {
            photoFile = file;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 从系统相册中选择图片
     */
    private void selectPhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any image MIME type from whichever app handles the pick.
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns are ignored, leaving any earlier photo, hasPhoto and the open dialog
        // as they were.
        if (resultCode == RESULT_OK) {//如果已经有图片被选择
            switch (requestCode) {
                case PHOTO_ALBUM_TAKE:
                    profileDialog.dismiss();

                    //拿到用户头像的文件流。
                    ByteArrayOutputStream takenStream = UploadAvatarUtils.processPhoto(photoFile, roundAvatar);
                    // hasPhoto is only ever set to true, and the stream is replaced only by one
                    // that processed, so an earlier picked photo stays in use if a later one fails.
                    if (takenStream != null) {
                        uploadAvatarStream = takenStream;
                        hasPhoto = true;
                    }
                    break;
                case PHOTO_ALBUM_SELECT:
                    profileDialog.dismiss();

                    // Resolves the returned Intent to a File; a null result skips processing, but
                    // photoFile is still overwritten with it.
                    File file = PhotoAlbumSelectionUtils.processSelectPhoto(RegisterNicknameActivity.this, data);
                    photoFile = file;
                    if (file != null) {
                        //拿到用户头像的文件流。
                        ByteArrayOutputStream selectedStream = UploadAvatarUtils.processPhoto(photoFile, roundAvatar);
                        if (selectedStream != null) {
                            uploadAvatarStream = selectedStream;
                            hasPhoto = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 根据用户是否上传过照片更新用户资料
     */
    private void updateUserProfile() {

        if (hasPhoto) {
            //如果用户改变了自己的头像
            String userId = User.getAllUsers(this).get(0).getId();

            // An empty id stops here, with no upload and no queued job.
            if (userId.isEmpty()) {
                return;
            }

            //用户头像的地址，该请求已经包括用户的ID。
            String avatarKey = "avatars/" + userId + "_" + UUID.randomUUID();

            UploadManager uploadManager = UploadAvatarUtils.uploadManager(this);
            // The final null is the upload options argument; the handler runs after the upload
            // ends, whether it succeeded or failed.
            uploadManager.put(uploadAvatarStream.toByteArray(), avatarKey, UploadAvatarUtils.uploadToken(this, "YOUR_QINIU_UPLOAD_TOKEN"),
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {

                            //这里为空的话就不提交这个值。
                            String avatarUrl = "";
                            // The nickname is read when the upload completes, not when the button
                            // was pressed.
                            String nickname = nicknameEt.getText().toString();

                            if (info.isOK()) {//如果成功上传头像，才传头像地址
                                // The stored object's key from the response is sent as the avatar
                                // value; a response without "key" gives an empty string.
                                avatarUrl = response.optString("key");
                            } else {
                                Toast.makeText(RegisterNicknameActivity.this, "头像上传失败!", Toast.LENGTH_SHORT).show();
                            }

                            // For example, a failed upload with nickname "abc" still queues the
                            // job with an empty avatar, while a failed upload with an empty
                            // nickname queues nothing.
                            if (!TextUtils.isEmpty(avatarUrl) || !TextUtils.isEmpty(nickname)) {//如果昵称或头像地址不为空
                                Job job = new UserJobs.UpdateUserMsgJob(RegisterNicknameActivity.this, nickname, 0, "", avatarUrl);
                                ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                            }
                        }
                    }, null);
        } else {
            // With no photo, onClick has already required a non-empty nickname, so this check
            // passes on that path.
            if (!TextUtils.isEmpty(nicknameEt.getText())) {
                Job job = new UserJobs.UpdateUserMsgJob(RegisterNicknameActivity.this, nicknameEt.getText().toString(), 0, "", "");
                ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
            }
        }
    }
}
