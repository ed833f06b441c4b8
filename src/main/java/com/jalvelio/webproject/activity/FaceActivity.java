/*
 * Runs face login. The button asks for the camera permission and then starts the system camera.
 * The returned thumbnail is shown and passed to Constants.handleFaceBitmap on a background task,
 * and the activity finishes with RESULT_OK only when that returns "success"; otherwise it stays
 * open with a toast so the user can take another photo. A userName extra, when present, goes to
 * Constants.handleFaceInput at creation.
 */
package com.jalvelio.webproject.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.webproject.Constants;
import com.evdetra.android.task.Task;
import com.evdetra.android.task.TaskCallback;
import com.evdetra.android.task.TaskRunner;
import com.xfd365.yuntuike.R;

import java.util.HashMap;

/**
 * 人脸登录：拍照后上传并登录，成功时返回 RESULT_OK
 */
public class FaceActivity extends AppCompatActivity {

    /**
     * Request code used to pick out the camera's answer in onActivityResult.
     */
    private static final int REQUEST_PHOTO = 1;

    public PermissionRequest permissionHelper;
    private ImageView imageFace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        imageFace = findViewById(R.id.imageView_face);
        findViewById(R.id.button_face).setOnClickListener(v -> takePhoto());
        String userName = getIntent().getStringExtra("userName");
        if (userName != null) {
            Constants.handleFaceInput(this, userName);
        }
        permissionHelper = new PermissionRequest(this);
    }

    private void takePhoto() {
        permissionHelper.request(result -> {
            if (result.isGranted()) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
            } else {
                Toast.makeText(this, "请通过摄像头使用权限，否则无法使用人脸登录", Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stops for other requests, a cancelled capture or a missing extras bundle; a capture
        // started without an output uri returns a small bitmap under "data".
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        // A missing bitmap also ends here, before any upload.
        if (bitmap == null) {
            return;
        }
        imageFace.setImageBitmap(bitmap);
        // 上传和登录走网络，放在后台执行；失败时可重新拍照
        TaskRunner.instance.execute(new Task() {
            @Override
            public void doInBackground(HashMap<String, Object> params) {
                // The outcome goes to the task's own result, which onComplete reads back with
                // getResult; the activity's result is set separately through FaceActivity.this.
                setResult(Constants.handleFaceBitmap(FaceActivity.this, bitmap));
            }
        }, new TaskCallback() {
            @Override
            public void onComplete(HashMap<String, Object> params) {
                // Skips the UI work if the activity is finishing by the time the background work
                // completes.
                if (isFinishing()) {
                    return;
                }
                // Only the exact string "success" counts as a login; any other value, null
                // included, shows the retry toast.
                if ("success".equals(getResult())) {
                    FaceActivity.this.setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(FaceActivity.this, "人脸登录失败，请重新拍照", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to permissionHelper so the camera request in takePhoto can go
        // on.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
