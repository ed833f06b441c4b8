// Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview, not served): a view whose camera
// preview (field a) can be started and stopped, and which hands the codes it reads to its listener.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void a(String text);
    }

    public static class CameraPreview {
        private boolean previewing;

        public void startPreview() {
            previewing = true;
        }

        public void stopPreview() {
            previewing = false;
        }

        public boolean isPreviewing() {
            return previewing;
        }
    }

    public final CameraPreview a = new CameraPreview();
    private OnQRCodeReadListener listener;
    private boolean qrDecodingEnabled = true;
    private long autofocusInterval;
    private boolean torchEnabled;
    private int previewCameraId;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        qrDecodingEnabled = enabled;
    }

    public void setAutofocusInterval(long intervalMs) {
        autofocusInterval = intervalMs;
    }

    public long getAutofocusInterval() {
        return autofocusInterval;
    }

    public void setTorchEnabled(boolean enabled) {
        torchEnabled = enabled;
    }

    public boolean isTorchEnabled() {
        return torchEnabled;
    }

    public void setPreviewCameraId(int cameraId) {
        previewCameraId = cameraId;
    }

    public int getPreviewCameraId() {
        return previewCameraId;
    }

    // What the reader does with a code it decoded from the preview: codes count only while
    // the preview runs and decoding is on.
    public void onCodeRead(String text) {
        if (listener != null && qrDecodingEnabled && a.isPreviewing()) {
            listener.a(text);
        }
    }
}
