// Stand-in for CameraView's Frame (not served): b = the preview bytes, e = their size.
package com.otaliastudios.cameraview;

public class Frame {
    public final byte[] b;
    public final Size e;

    public Frame(byte[] data, Size size) {
        b = data;
        e = size;
    }
}
