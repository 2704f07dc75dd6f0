/*
 * Lets the user change their nickname and profile photo and saves both to the server. A photo
 * comes from the camera or the gallery and goes through a crop activity. The cropped image is
 * written to a fixed file, uploaded and shown. On save, the typed nickname is used, or the
 * nickname passed in the starting intent when the box is blank. photoUrl is not assigned in this
 * class; it is package-visible and is sent with the nickname only when non-empty. Every request is
 * tagged with the activity, so onDestroy can cancel it.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.content.Intent;
import com.zhy.http.okhttp.OkHttpUtils;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.net.ApiClient;
import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.ui.BaseActivity;
import com.calmeto.smartclient.ems.util.CryptoUtil;
import com.calmeto.smartclient.ems.util.ImageUtils;
import com.calmeto.smartclient.ems.util.Logger;
import com.calmeto.smartclient.ems.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *   用户信息编辑界面
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The extra key is built from the class name, and initData reads the current nickname from it.
     */
    public static final String NICKNAME_EXTRA = UserInfoEditActivity.class.getName() + ".EXTRA_NICKNAME";

    /**
     * This is the folder on external storage that holds the photo file used by the camera and crop
     * steps.
     */
    public static final String PHOTO_DIR     = Environment.getExternalStorageDirectory() + "/SmartClient_ems/";

    private View settingLayout;
    private View backView;
    private EditText nicknameEdit;
    private ImageView photoView;
    private TextView titleView;
    private TextView settingText;

    private Button takePhotoButton;
    private Button galleryButton;
    private Button cancelButton;
    private View   photoLayout;

    /**
     * The path is fixed, so each new photo overwrites the last one. The camera writes here, and
     * handleCropResult saves the cropped bitmap back to the same file before uploading it.
     */
    private File photoFile = new File(PHOTO_DIR + "profile.jpg");
    String photoUrl;

    private String nickname;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_account_info;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = findViewById(R.id.rl_back);
        settingLayout = findViewById(R.id.rl_setting);
        settingText = (TextView) findViewById(R.id.tv_setting);

        photoView = (ImageView) findViewById(R.id.iv_photo);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);

        takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
        galleryButton = (Button) findViewById(R.id.btn_gallery);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        photoLayout = findViewById(R.id.ll_photo);

        // The settings area is made visible, and initData labels it Save, which turns it into this
        // screen's save button.
        settingLayout.setVisibility(View.VISIBLE);
        settingText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        settingLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            nickname = intent.getStringExtra(NICKNAME_EXTRA);
        }

        settingText.setText(R.string.save);
        titleView.setText(R.string.user_info);
        // The old nickname is set as a hint, not as text. An untouched box therefore reads as
        // empty, and onClick falls back to this value.
        if (nickname != null && !nickname.isEmpty()) {
            nicknameEdit.setHint(nickname);
        }
    }

    /**
     * Request codes are 101 for camera capture, 102 for a gallery pick and 103 for the crop.
     * Camera and gallery results both lead to the crop step, and any result other than RESULT_OK
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // The camera was given photoFile as its output, so the image is read from that file
            // and not from the result intent.
            Uri uri = Uri.fromFile(photoFile);
            Intent intent = ImageUtils.buildCropIntent(uri);
            startActivityForResult(intent, 103);
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Intent intent = ImageUtils.buildCropIntent(uri);
            startActivityForResult(intent, 103);
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            if (data != null) {
                handleCropResult(data);
            }
        }
    }

    /**
     * Takes the cropped bitmap from the "data" extra, writes it to photoFile, uploads that file
     * and shows the bitmap. Nothing happens if the extras or the bitmap are missing or the file
     * cannot be written.
     */
    private void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The crop step's bitmap is read inline from the data extra of its result.
            Bitmap bitmap = extras.getParcelable("data");
            if (bitmap != null) {
                try {
                    ImageUtils.saveBitmap(bitmap, photoFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed save skips the upload and leaves the old photo on screen.
                    return;
                }
                uploadPhoto();

                // The preview is set from the bitmap in memory, not from the uploaded file.
                photoView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view's identity decides the action. The photo view only opens the picker
        // panel, and each button on that panel hides it again.
        if (backView == view) {
            finish();
        } else if (settingLayout == view) {
            // trim makes a box holding only spaces count as empty, so the passed-in nickname is
            // used instead.
            String nickName = nicknameEdit.getText().toString().trim();
            if (nickName == null || nickName.isEmpty()) {
                nickName = nickname;
            }
            // If both the typed and the passed-in nickname are empty, there is nothing to save, so
            // a toast asks for a nickname and no request is sent.
            if (nickName == null || nickName.isEmpty()) {
                ToastUtil.showLongToast(this, getString(R.string.nickname_empty_tip));
                return;
            }

            // The nickname goes into a query string, so it is URL-encoded; for example, a space
            // becomes +. If encoding fails, the name is sent unencoded.
            try {
                nickName = URLEncoder.encode(nickName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error("encode nickname error:", e);
            }
            submitAccountInfo(nickName, photoUrl);
        } else if (photoView == view) {
            photoLayout.setVisibility(View.VISIBLE);
        } else if (takePhotoButton == view) {
            photoLayout.setVisibility(View.GONE);
            showUpdateDialog();
        } else if (galleryButton == view) {
            photoLayout.setVisibility(View.GONE);
            openGallery();
        } else if (cancelButton == view) {
            photoLayout.setVisibility(View.GONE);
        }
    }

    private void submitAccountInfo(String nickName, String photoUrl) {
        String param = CryptoUtil.format("&action=%s&qname=%s", "editAccount", nickName);
        // The photo parameter is added only when photoUrl holds a value; otherwise only the
        // nickname is sent.
        if (photoUrl != null && !photoUrl.isEmpty()) {
            param = CryptoUtil.format("%s&photo=%s", param, photoUrl);
        }
        param = ApiClient.buildPublicUrl(this, param);

        // The request is tagged with this activity, so cancelTag in onDestroy stops it if the
        // screen closes first.
        OkHttpUtils.get()
            .url(param)
            .tag(this)
            .build()
            .execute(new UserInfoEditCallback(this));
    }

    /**
     * This starts camera capture for the take-photo button, after checking that the device has a
     * camera at all.
     */
    private void showUpdateDialog() {
        // 检查相机是否可用
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            ToastUtil.showLongToast(this, getString(R.string.camera_not_enabled));
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write its image to photoFile, which onActivityResult then
        // hands to the crop step.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 101);
    }

    private void openGallery() {
        // GET_CONTENT with an openable image type lets a picker app return one image, and the
        // result arrives under request 102.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 102);
    }

    private void uploadPhoto() {
        // The boolean true is formatted into the thumbnail parameter, and the saved photo is sent
        // as a multipart part named file under its own file name.
        String param = CryptoUtil.format("&action=%s&thumbnail=%s", "uploadImg", true);
        param = ApiClient.buildPublicUrl(this, param);
        Logger.debug(String.format("fileName=%s", photoFile.getName()));
        OkHttpUtils.post()
            .addFile("file", photoFile.getName(), photoFile).tag(this)
            .url(param).build()
            .execute(new ImageUploadCallback(this));
    }

    @Override
    protected void onDestroy() {
        // Requests tagged with this activity are canceled, so a pending save or upload does not
        // report back to a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
