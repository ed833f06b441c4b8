/*
 * Shows a CameraView preview and hands each preview frame to QrDecoder. Any non-empty result is
 * shown in textView. setLifecycleOwner ties opening and closing the camera to this activity's
 * lifecycle, so there are no manual start or stop calls. imageScan is bound but not used here.
 */
package com.jalvelio.webproject;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvelio.webproject.util.ActivityHelper;
import com.jalvelio.webproject.util.tool.QrDecoder;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Frame;
import com.otaliastudios.cameraview.FrameProcessor;
import com.otaliastudios.cameraview.Size;
import com.xfd365.yuntuike.R;

public class QrcodeActivity extends AppCompatActivity {

    @BindView(R.id.cameraView)
    CameraView cameraView;
    @BindView(R.id.imageView_scan)
    ImageView imageScan;
    @BindView(R.id.textView)
    TextView textView;

    private QrDecoder qrDecoder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.activity_qrcode);
        qrDecoder = new QrDecoder();
        // Binding must follow setContentView, because the views have to be inflated before they
        // can be found.
        ButterKnife.bind(this);
        cameraView.setLifecycleOwner(this);
        // 100 is the highest JPEG quality.
        cameraView.setJpegQuality(100);
        cameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(@NonNull final Frame frame) {
                Size size = frame.getSize();
                final String text = qrDecoder.decode(QrcodeActivity.this, frame.getData(), size.getWidth(), size.getHeight());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty decode leaves the last decoded text on screen.
                        if (!TextUtils.isEmpty(text)) {
                            textView.setText("" + text);
                        }
                    }
                });
            }
        });
    }
}
