// Stand-in for CameraView's FrameProcessor (not served).
package com.otaliastudios.cameraview;

import android.support.annotation.NonNull;

public interface FrameProcessor {
    void process(@NonNull Frame frame);
}
