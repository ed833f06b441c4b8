/*
 * Scans QR codes with QRCodeReaderView and only logs each decoded text. The camera starts in
 * onResume and stops in onPause, so it runs only while the activity is in the foreground.
 */
package com.jalvelio.webproject;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.evdetra.android.Logger;
import com.xfd365.yuntuike.R;

public class Qrcode2Activity extends AppCompatActivity implements
        QRCodeReaderView.OnQRCodeReadListener {

    @BindView(R.id.qrdecoderview)
    QRCodeReaderView readerView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode2);
        ButterKnife.bind(this);
        readerView.setOnQRCodeReadListener(this);
        readerView.setQRDecodingEnabled(true);
        // Autofocus runs every 2000 ms, and the torch is switched on for scanning.
        readerView.setAutofocusInterval(2000L);
        readerView.setTorchEnabled(true);
        readerView.setPreviewCameraId(0);// 使用后置摄像头
    }

    @Override
    public void onQRCodeRead(String qrCodeInfo, PointF[] points) {
        Logger.log("qrCode:" + qrCodeInfo);
    }

    @Override
    public void onPause() {
        super.onPause();
        readerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        readerView.startCamera();
    }
}
