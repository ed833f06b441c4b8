// Stand-in for CameraView's Frame (not served): the preview bytes and their size.
package com.otaliastudios.cameraview;

public class Frame {
    private final byte[] data;
    private final Size size;

    public Frame(byte[] data, Size size) {
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public Size getSize() {
        return size;
    }
}
