/*
 * Lets a newly registered user set a nickname and, optionally, an avatar from the camera or the
 * photo picker, then saves them through a background profile-update job. Tapping the avatar hides
 * the keyboard and opens a dialog whose two entries start the camera or picker activity.
 * onActivityResult turns the returned image into a byte stream held in baos, passing roundAvatar
 * to the processing helper, and sets hasPhoto. On submit, updateUserProfile uploads those bytes
 * first when hasPhoto is set and queues the update job from the upload callback; otherwise it
 * queues the job straight away with only the nickname. Update-job success closes the screen, while
 * failure hides the wait dialog and logs the failure.
 */
package com.telrevik.hugo.android.fragments.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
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

public class RegisterNicknameActivity extends BaseSwipeBackActivity {

    /**
     * Camera output goes under the DCIM folder of external storage; the path is read once, when
     * the class loads.
     */
    private final static String PATH = Environment.getExternalStorageDirectory()
            + "/DCIM";
    /**
     * These values serve both as request codes for startActivityForResult and as the cases in
     * onActivityResult, so they must stay distinct.
     */
    private static final int PHOTO_ALBUM_TAKE = 1;
    private static final int PHOTO_ALBUM_SELECT = 2;
    private TextView enter;
    private TextView jump;
    private EditText nicknameEt;
    private CloseReceiver closeReceiver;
    private RoundImageView roundAvatar;
    private File photoFile;
    private MaterialDialog profileDialog;
    private TextView takePhoto;
    private TextView selectPhoto;
    /**
     * Holds the latest processed avatar bytes; it only has meaning while hasPhoto is true.
     */
    ByteArrayOutputStream baos;
    /**
     * Becomes true only when processing a taken or selected photo returns a stream. It decides
     * whether submit uploads an avatar and lets submit go ahead with an empty nickname.
     */
    private boolean hasPhoto = false;
    private TextInputLayout nicknameIL;

    /**
     * The file name is built from the current time. photoFile is remembered only for the camera
     * request, because the camera writes to the given URI and onActivityResult later reads that
     * file back.
     */
    private void takePhoto(int type) {
        // 启动系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 图片名
        String imageName = DateFormat.format("yyyyMMdd_hhmmss", Calendar
                .getInstance(Locale.CHINA))
                + ".jpg";
        File out = new File(PATH, imageName);
        Uri imageUri = Uri.fromFile(out);
        // 照相
        if (type == PHOTO_ALBUM_TAKE)
            photoFile = out;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 指定图片输出地址
        // The type argument becomes the request code, so onActivityResult can tell a camera result
        // from a picker result.
        startActivityForResult(intent, type);
    }

    private void selectPhoto(int type) {
        // 选择图片
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The picker accepts any image MIME type.
        intent.setType("image/*");
        startActivityForResult(intent, type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, which leaves any earlier avatar, baos and
        // hasPhoto unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_ALBUM_TAKE:
                    //拍照处理的照片
                    profileDialog.dismiss();
                    // The stream is kept only when processing returns one; a null result leaves
                    // hasPhoto and baos as they were.
                    ByteArrayOutputStream takenStream = UploadAvatarUtils.processPhoto(photoFile, roundAvatar);
                    if (takenStream != null) {
                        baos = takenStream;
                        hasPhoto = true;
                    }
                    break;
                case PHOTO_ALBUM_SELECT:
                    //选择相册中的照片
                    profileDialog.dismiss();

                    // On KitKat and later, the picker's URI is turned into a file path by a
                    // helper; older versions hand the whole intent to a different helper that
                    // returns the file directly.
                    boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                    File file;
                    if (isKitKat) {
                        // 4.4后的版本处理方式
                        Uri imgUri = data.getData();
                        String path = PhotoAlbumSelectionUtils.getPath(this, imgUri);
                        file = new File(path);
                    } else {
                        // 4.4以前的版本处理方式
                        file = PhotoAlbumSelectionUtils.processSelectPhoto(this, data);
                        // photoFile is updated only on the pre-KitKat path; the newer path keeps
                        // the file in a local variable only.
                        photoFile = file;
                    }

                    // A null file skips processing, so hasPhoto stays as it was.
                    if (file != null) {
                        ByteArrayOutputStream selectedStream = UploadAvatarUtils.processPhoto(file, roundAvatar);
                        if (selectedStream != null) {
                            baos = selectedStream;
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
     * With a photo, the avatar is uploaded first and the profile job is queued inside the upload
     * callback. That job uses the returned key when the upload succeeds and an empty avatar when
     * it fails. Without a photo, the job is queued only when a nickname is typed. Both paths pass
     * 0 and an empty string as the middle job arguments.
     */
    private void updateUserProfile() {

        if (hasPhoto) {
            // Takes the first stored user; when that user's id is empty, the method returns
            // without uploading or queueing any job.
            User user = User.getAllUsers(this).get(0);
            String objectId = user.getId();

            if (objectId.isEmpty()) {
                return;
            }

            // The key joins the user id and a random UUID, as in avatars/<id>_<uuid>, so each
            // upload gets a new key even for the same user.
            String key = "avatars/" + objectId + "_" + UUID.randomUUID();
            UploadManager uploadManager = UploadAvatarUtils.uploadManager(this);
            uploadManager.put(baos.toByteArray(), key, UploadAvatarUtils.uploadToken(this, "YOUR_QINIU_UPLOAD_TOKEN"), new UpCompletionHandler() {
                                  public void complete(String key, ResponseInfo info, JSONObject response) {
                                      //res包含hash、key等信息，具体字段取决于上传策略的设置。
                                      String avatarUri = "";
                                      // The nickname is read when the upload finishes, not when
                                      // submit was tapped, so edits made during the upload are
                                      // included.
                                      String nickname = nicknameEt.getText().toString();
                                      if (info.isOK()) {
                                          avatarUri = response.optString("key");
                                      } else {
                                          //头像上传失败
                                          Toast.makeText(RegisterNicknameActivity.this, "头像上传失败!", Toast.LENGTH_SHORT).show();
                                      }

                                      // The job is skipped only when both the uploaded key and the
                                      // nickname are empty, for example after a failed upload with
                                      // no nickname typed.
                                      if (TextUtils.isEmpty(avatarUri) && TextUtils.isEmpty(nickname)) {
                                          //头像和昵称都为空，不进行更新个人信息
                                      } else {
                                          Job job = new UserJobs.UpdateUserMsgJob(RegisterNicknameActivity.this, nickname, 0, "", avatarUri);
                                          ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                                      }
                                  }
                              }, null
            );
        } else {
            // On this no-photo path, an empty nickname queues nothing.
            if (!TextUtils.isEmpty(nicknameEt.getText())) {
                Job job = new UserJobs.UpdateUserMsgJob(RegisterNicknameActivity.this, nicknameEt.getText().toString(), 0, "", "");
                ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_nickname);

        closeReceiver = new CloseReceiver();
        // 创建IntentFilter对象
        IntentFilter intentFilter = new IntentFilter(
                "user.register_login.CloseReceiver");
        // 注册Broadcast Receiver
        registerReceiver(closeReceiver, intentFilter);

        init();
    }

    private void init() {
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
        // The title is cleared only when an action bar is actually set, which avoids calling
        // setTitle on null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        enter = (TextView) findViewById(R.id.registerNicknameEnter);

        nicknameEt = (EditText) findViewById(R.id.register_nicknameet);
        nicknameIL = (TextInputLayout) findViewById(R.id.register_nicknameil);
        nicknameIL.setHint("用户名");
        // Like the register screen, the field is taken from its TextInputLayout so the hint and
        // the watcher act on the same EditText.
        nicknameEt = nicknameIL.getEditText();
        nicknameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The background only reflects whether a nickname is typed; the button stays
                // clickable, and onClick applies its own check.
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

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterNicknameActivity.this.onClick(v.getId());
            }
        };

        enter.setOnClickListener(clickListener);
        // Both the submit button and the avatar share one listener, which routes by view id into
        // onClick(int).
        roundAvatar.setOnClickListener(clickListener);
    }

    @Override
    protected boolean onClick(int id) {
        boolean handled = true;

        switch (id) {
            case R.id.register_roundavatar:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //获取当前界面可视部分
                if (imm != null) {
                    // The decor view's window token is used so the keyboard is hidden no matter
                    // which field has focus.
                    imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
                }
                showChangeAvatarDialog();
                break;
            case R.id.registerNicknameEnter:

                // Submit needs either a nickname or a processed photo, and the wait dialog is
                // shown only after this check passes.
                if (TextUtils.isEmpty(nicknameEt.getText()) && !hasPhoto) {
                    Toast.makeText(this, "请填写资料", Toast.LENGTH_SHORT).show();
                    break;
                }
                showWaitDialog("请稍等...");
                updateUserProfile();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e == null) return;
        // Only the profile-update job code is handled; events for other jobs are ignored.
        if (e.getJobCode() == HugoEvents.UPDATE_USER_PROFILE) {
            hideWaitDialog();
            Toast.makeText(this, "用户资料更新成功！", Toast.LENGTH_SHORT).show();
            // After a successful update this screen finishes; the screens before it were closed by
            // the broadcast sent after sign-up.
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e == null) return;
        if (e.getJobCode() == HugoEvents.UPDATE_USER_PROFILE) {
            hideWaitDialog();
            JobEvents.logJobFailure(this, e);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁注册界面broadcast
        unregisterReceiver(closeReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the wait dialog shows, any key press cancels the dialog and is consumed instead of
        // reaching the base class.
        if (waitDialog.isShowing()) {
            waitDialog.cancel();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void showChangeAvatarDialog() {
        // A new dialog is built on every avatar tap and replaces profileDialog, which
        // onActivityResult dismisses after a successful camera or picker result.
        profileDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.mddialog_changeavatar, true)
                .build();

        // 拍照选取头像
        takePhoto = (TextView) profileDialog.getCustomView().findViewById(R.id.mddialog_changeavatar_takephoto);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(PHOTO_ALBUM_TAKE);
            }
        });

        // 相册选取头像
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
