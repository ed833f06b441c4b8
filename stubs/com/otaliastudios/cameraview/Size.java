// Stand-in for CameraView's Size (not served): a = width, b = height.
package com.otaliastudios.cameraview;

public class Size {
    public final int a;
    public final int b;

    public Size(int width, int height) {
        a = width;
        b = height;
    }
}
