/*
 * Carries a WebView upload from request to result. It can first ask the user to choose camera or
 * file, and it requests the camera permission when a capture is needed. It then launches a capture
 * or GET_CONTENT intent under a distinct request code and turns the returned activity result into
 * the Uri or Uri[] the WebView is waiting for. These steps share state through package-visible
 * fields: the two pending callbacks, acceptType, cameraImagePath and choiceMade. A caller stores a
 * callback, calls showChooserDialog, and forwards the host fragment's onActivityResult here. Every
 * delivery clears the callback it answers, and a cancel, plain dismissal, permission denial or
 * non-OK result answers with null.
 */
package com.jalvelio.webproject.util.tool;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.jalvelio.libztoolandroidsup.permission.PermissionListener;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;
import com.jalvelio.webproject.util.UriUtils;
import com.jalvelio.webproject.util.StorageDirs;
import com.evdetra.android.Logger;

import java.io.File;

public final class FileChooserHelper {
    /**
     * Pending callback for the legacy single-file path; it is set by the chrome client and cleared
     * here after one delivery.
     */
    ValueCallback<Uri> singleUriCallback;
    /**
     * Pending callback for the multi-file path; the chrome client nulls the other field whenever
     * it sets one, so normally only one of the two is pending.
     */
    ValueCallback<Uri[]> multiUriCallback;
    private Boolean cachedState = null;
    /**
     * When true, a two-item dialog lets the user pick index 0 (camera) or index 1 (file), and that
     * pick replaces the caller's capture flag. When false, the caller's flag is used directly.
     */
    public boolean showChooser = false;
    String acceptType;
    /**
     * Used only to ask for the CAMERA permission before a capture intent is started.
     */
    private PermissionRequest permissionHelper;

    public FileChooserHelper(PermissionRequest pRequest) {
        permissionHelper = pRequest;
    }

    /**
     * Maps one activity result onto whichever callback is pending. hostContext is needed only to
     * turn the camera file into a Uri.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data, Activity hostContext) {
        // Request codes other than the two cases below are ignored, and any pending callback is
        // left untouched.
        switch(requestCode) {
            case FILE_CHOOSER_REQUEST_CODE:
                // A cancelled picker, or any other non-OK code, still answers the WebView with
                // null so the upload request is closed out.
                if(resultCode != Activity.RESULT_OK) {
                    if(singleUriCallback != null) {
                        singleUriCallback.onReceiveValue(null);
                        singleUriCallback = null;
                    }
                    if(multiUriCallback != null) {
                        multiUriCallback.onReceiveValue(null);
                        multiUriCallback = null;
                    }
                    return;
                }
                Logger.log("result.ok");
                if(singleUriCallback != null) {
                    // getData() carries the single picked item for the legacy callback.
                    Logger.log("upload..url:" + data.getData());
                    singleUriCallback.onReceiveValue(data.getData());
                    singleUriCallback = null;
                }
                if(multiUriCallback != null) {
                    Logger.log("data:" + data);
                    // A single pick comes back as the data URI and a multi-select as ClipData. The
                    // data URI is checked first, so a result carrying both counts as one file.
                    // Example: three files selected with no data URI give a ClipData of count 3
                    // and a Uri[3].
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    if(dataString != null) {
                        Logger.log("upload..url:" + dataString);
                        multiUriCallback.onReceiveValue(new Uri[]{Uri.parse(dataString)});
                        multiUriCallback = null;
                    } else if(clipData != null) {
                        Uri[] uris = new Uri[clipData.getItemCount()];

                        for(int i = 0; i < clipData.getItemCount(); i++) {
                            uris[i] = clipData.getItemAt(i).getUri();
                            Logger.log("upload..url..index:" + uris[i]);
                        }
                        multiUriCallback.onReceiveValue(uris);
                        multiUriCallback = null;
                    } else {
                        multiUriCallback.onReceiveValue(null);
                        multiUriCallback = null;
                    }
                }
                break;
            case CAMERA_REQUEST_CODE:
                // A cancelled capture is answered the same way as a cancelled file pick;
                // cameraImagePath stays as it was.
                if(resultCode != Activity.RESULT_OK) {
                    if(singleUriCallback != null) {
                        singleUriCallback.onReceiveValue(null);
                        singleUriCallback = null;
                    }
                    if(multiUriCallback != null) {
                        multiUriCallback.onReceiveValue(null);
                        multiUriCallback = null;
                    }
                    return;
                }
                // The camera wrote the picture to the file named by cameraImagePath through
                // EXTRA_OUTPUT, so the result intent's data is not read. This relies on
                // createChooserIntent having recorded the path for this capture before the result
                // arrives.
                Uri uri = UriUtils.toUri(new File(cameraImagePath), hostContext);
                Logger.log("path:" + cameraImagePath);
                if(singleUriCallback != null) {
                    singleUriCallback.onReceiveValue(uri);
                    singleUriCallback = null;
                }
                if(multiUriCallback != null) {
                    // A multi-file caller receives the photo as a one-element array.
                    multiUriCallback.onReceiveValue(new Uri[] {uri});
                    multiUriCallback = null;
                }
                break;
        }
    }

    /**
     * Absolute path of the latest capture target; each capture intent overwrites it, so only the
     * most recent capture's file is reported.
     */
    private String cameraImagePath;
    /**
     * capture true: writes into a new JPEG in StorageDirs.tempDir and records its path for the
     * result. capture false: GET_CONTENT limited to openable items.
     */
    final Intent createChooserIntent(Context context, boolean capture) {
        if(capture) {
            Intent takePictureIntent = new Intent();
            takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // The millisecond timestamp gives each capture its own name, in the form
            // image_<millis>.jpeg.
            File file = new File(StorageDirs.tempDir, "image_" + System.currentTimeMillis() + ".jpeg");
            cameraImagePath = file.getAbsolutePath();
            // EXTRA_OUTPUT makes the camera app write the full image to this Uri instead of
            // returning it in the result intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.toUri(file, context));
            return takePictureIntent;
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            // The intent is wrapped in a system chooser with an empty title, so the user picks
            // which app supplies the file.
            return Intent.createChooser(i, "");
        }
    }

    /**
     * Host fragments forward their results here; the fragment's Activity serves as the Context for
     * building the camera Uri.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data, Fragment hostFragment) {
        handleActivityResult(requestCode, resultCode, data, hostFragment.getActivity());
    }

    /**
     * Set when the user taps an item, so the dismiss listener can tell a choice from a plain
     * close.
     */
    boolean choiceMade = false;

    final void showChooserDialog(Activity host, boolean capture) {
        if(showChooser) {
            // Reset for every new dialog, so an earlier choice cannot suppress this dialog's
            // dismiss handling.
            choiceMade = false;
            new AlertDialog.Builder(host)
                    .setSingleChoiceItems(new String[]{"相机", "文件"}, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This must be set before dismiss(), because dismiss() leads to the
                            // dismiss listener. Otherwise that listener would answer the callbacks
                            // with null while the chosen intent is still to be launched.
                            choiceMade = true;
                            dialog.dismiss();
                            // which is the tapped index: 0 takes the camera path and 1 the file
                            // picker.
                            launchChooser(host, which == 0);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // A back press or outside touch cancels, and the cancel runs before
                            // the dismiss. Clearing the fields here leaves the dismiss listener
                            // nothing to answer, so each callback gets null only once.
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
                            // A tap returns early, because the launch it started still owns the
                            // callbacks. Any other close answers them with null.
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
            // Without the dialog, the caller's capture flag decides directly.
            launchChooser(host, capture);
        }
    }

    /**
     * Fragment-hosted twin of the method above: it builds the dialog on the fragment's Activity
     * and launches through the fragment.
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
     * Camera launches wait for the CAMERA permission result; file launches start at once. Starting
     * from the Activity delivers the result to that Activity's onActivityResult.
     */
    final void launchChooser(Activity host, boolean capture) {
        if(capture) {
            permissionHelper.request(new PermissionListener() {
                @Override
                public void onPermissionsRequestDone(PermissionResult result) {
                    if(result.isGranted()) {
                        Intent intent = createChooserIntent(host, capture);
                        // capture is true inside this branch, so the code is always
                        // CAMERA_REQUEST_CODE.
                        int code = capture ? FileChooserHelper.CAMERA_REQUEST_CODE :
                                FileChooserHelper.FILE_CHOOSER_REQUEST_CODE;
                        host.startActivityForResult(intent, code);
                    } else {
                        // On denial, any pending callback is answered with null and cleared before
                        // the user is told.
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
     * Starting from the fragment routes the result to that fragment's onActivityResult, which is
     * the one that forwards into onActivityResult above.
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

    /**
     * The two codes differ so handleActivityResult can tell a camera result from a picker result;
     * TencentFileChooserHelper starts its intents with these same codes.
     */
    public static final int CAMERA_REQUEST_CODE = 1026;
    public static final int FILE_CHOOSER_REQUEST_CODE = 1025;
}
