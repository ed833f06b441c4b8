/*
 * Runs the same camera-or-file upload flow as FileChooserHelper, but for callbacks of the
 * com.tencent.smtt.sdk ValueCallback type. An optional dialog chooses the path, capture first
 * waits for the CAMERA permission, and the intent is then started under FileChooserHelper's
 * request codes. The steps share state through the two pending callbacks, acceptType,
 * cameraImagePath and choiceMade. The callbacks and cameraImagePath are public, so code outside
 * the class can set and read them. A cancel, a dismissal without a pick, or a permission denial
 * answers any pending callback with null and clears it.
 */
package com.jalvelio.webproject.util.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvelio.libztoolandroidsup.permission.PermissionListener;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;
import com.jalvelio.webproject.util.UriUtils;
import com.jalvelio.webproject.util.StorageDirs;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;

public final class TencentFileChooserHelper {
    /**
     * Pending single-Uri callback; public so the owning client can store it before a chooser is
     * shown.
     */
    public ValueCallback<Uri> singleUriCallback;
    /**
     * Pending Uri[] callback; every failure path here answers and clears both fields, so whichever
     * one is set receives null once.
     */
    public ValueCallback<Uri[]> multiUriCallback;
    private Boolean cachedState = null;
    /**
     * When true, the user picks camera (index 0) or file (index 1) in a dialog, and that pick
     * replaces the capture argument.
     */
    public boolean showChooser = false;
    String acceptType;
    private PermissionRequest permissionHelper;

    public TencentFileChooserHelper(PermissionRequest pRequest) {
        permissionHelper = pRequest;
    }

    /**
     * Absolute path of the file the most recent capture intent asked the camera to write; each
     * later capture overwrites it.
     */
    public String cameraImagePath;
    /**
     * capture true builds an image-capture intent whose EXTRA_OUTPUT points at a new
     * image_<millis>.jpeg in StorageDirs.tempDir and records that path. capture false builds an
     * openable-only GET_CONTENT intent wrapped in an untitled chooser.
     */
    final Intent createChooserIntent(Context context, boolean capture) {
        if(capture) {
            Intent takePictureIntent = new Intent();
            takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(StorageDirs.tempDir, "image_" + System.currentTimeMillis() + ".jpeg");
            // The path is recorded before the intent is returned, so it is in place by the time
            // any result arrives.
            cameraImagePath = file.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.toUri(file, context));
            return takePictureIntent;
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            return Intent.createChooser(i, "");
        }
    }

    /**
     * Set by a tap so that the dismissal caused by that tap is not treated as the user backing
     * out.
     */
    boolean choiceMade = false;

    final void showChooserDialog(Activity host, boolean capture) {
        if(showChooser) {
            // Reset for each dialog; a leftover true would let a later plain dismissal leave the
            // callbacks unanswered.
            choiceMade = false;
            new AlertDialog.Builder(host)
                    .setSingleChoiceItems(new String[]{"相机", "文件"}, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before dismiss(), since dismiss() leads to the dismiss listener,
                            // which checks this flag.
                            choiceMade = true;
                            dialog.dismiss();
                            // Index 0 chooses the camera path and index 1 the file picker.
                            launchChooser(host, which == 0);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancel runs before dismiss, and clearing the fields here leaves the
                            // dismiss listener nothing to answer, so no callback receives null
                            // twice.
                            if (multiUriCallback != null) {
                                multiUriCallback.onReceiveValue(null);
                                multiUriCallback = null;
                            }
                            if (singleUriCallback != null) {
                                singleUriCallback.onReceiveValue(null);
                                singleUriCallback = null;
                            }
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A tap returns early because the launched intent still owns the
                            // callbacks.
                            if(choiceMade) {
                                return;
                            }
                            if (multiUriCallback != null) {
                                multiUriCallback.onReceiveValue(null);
                                multiUriCallback = null;
                            }
                            if (singleUriCallback != null) {
                                singleUriCallback.onReceiveValue(null);
                                singleUriCallback = null;
                            }
                        }
                    })
                    .show();
        } else {
            // With no dialog, the caller's capture flag is used as given.
            launchChooser(host, capture);
        }
    }

    /**
     * Fragment version: the dialog is built on the fragment's Activity and the launch goes through
     * the fragment, so the result is delivered to that fragment.
     */
    final void showChooserDialog(Fragment host, boolean capture) {
        if(showChooser) {
            choiceMade = false;
            new AlertDialog.Builder(host.getActivity())
                    .setSingleChoiceItems(new String[]{"相机", "文件"}, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            choiceMade = true;
                            dialog.dismiss();
                            launchChooser(host, which == 0);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(multiUriCallback != null) {
                                multiUriCallback.onReceiveValue(null);
                                multiUriCallback = null;
                            }
                            if(singleUriCallback != null) {
                                singleUriCallback.onReceiveValue(null);
                                singleUriCallback = null;
                            }
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(choiceMade) {
                                return;
                            }
                            if (multiUriCallback != null) {
                                multiUriCallback.onReceiveValue(null);
                                multiUriCallback = null;
                            }
                            if (singleUriCallback != null) {
                                singleUriCallback.onReceiveValue(null);
                                singleUriCallback = null;
                            }
                        }
                    })
                    .show();
            return;
        } else {
            launchChooser(host, capture);
        }
    }

    /**
     * Capture waits on the CAMERA permission callback, while the file picker starts at once. The
     * request codes come from FileChooserHelper, so both helpers' results use the same two codes.
     */
    final void launchChooser(Activity host, boolean capture) {
        if(capture) {
            permissionHelper.request(new PermissionListener() {
                @Override
                public void onPermissionsRequestDone(PermissionResult result) {
                    if(result.isGranted()) {
                        Intent intent = createChooserIntent(host, capture);
                        // capture is true in this branch, so this always yields
                        // CAMERA_REQUEST_CODE.
                        int code = capture ? FileChooserHelper.CAMERA_REQUEST_CODE :
                                FileChooserHelper.FILE_CHOOSER_REQUEST_CODE;
                        host.startActivityForResult(intent, code);
                    } else {
                        // On denial, pending callbacks get null and are cleared before the toast
                        // is shown.
                        if(multiUriCallback != null) {
                            multiUriCallback.onReceiveValue(null);
                            multiUriCallback = null;
                        }
                        if(singleUriCallback != null) {
                            singleUriCallback.onReceiveValue(null);
                            singleUriCallback = null;
                        }
                        Toast.makeText(host, "请允许摄像头使用", Toast.LENGTH_SHORT).show();
                    }
                }
            }, Manifest.permission.CAMERA);
        } else {
            Intent intent = createChooserIntent(host, capture);
            // capture is false here, so the code is always FILE_CHOOSER_REQUEST_CODE.
            int code = capture ? FileChooserHelper.CAMERA_REQUEST_CODE :
                    FileChooserHelper.FILE_CHOOSER_REQUEST_CODE;
            host.startActivityForResult(intent, code);
        }
    }

    /**
     * Same flow as the Activity version, with the fragment's Activity as the Context for the
     * intent and the toast.
     */
    final void launchChooser(final Fragment host, boolean capture) {
        if(capture) {
            permissionHelper.request(new PermissionListener() {
                @Override
                public void onPermissionsRequestDone(PermissionResult result) {
                    if (result.isGranted()) {
                        Intent intent = createChooserIntent(host.getActivity(), capture);
                        int code = capture ? FileChooserHelper.CAMERA_REQUEST_CODE :
                                FileChooserHelper.FILE_CHOOSER_REQUEST_CODE;
                        host.startActivityForResult(intent, code);
                    } else {
                        if (multiUriCallback != null) {
                            multiUriCallback.onReceiveValue(null);
                            multiUriCallback = null;
                        }
                        if (singleUriCallback != null) {
                            singleUriCallback.onReceiveValue(null);
                            singleUriCallback = null;
                        }
                        Toast.makeText(host.getActivity(), "请允许摄像头使用", Toast.LENGTH_SHORT).show();
                    }
                }
            }, Manifest.permission.CAMERA);
        } else {
            Intent intent = createChooserIntent(host.getActivity(), capture);
            int code = capture ? FileChooserHelper.CAMERA_REQUEST_CODE :
                    FileChooserHelper.FILE_CHOOSER_REQUEST_CODE;
            host.startActivityForResult(intent, code);
        }
    }

}
