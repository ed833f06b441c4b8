// Stand-in for CameraView (com.otaliastudios.cameraview, not served): a view that is open between
// its owner's resume and pause and hands the preview frames it gets to its frame processors.
package com.otaliastudios.cameraview;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Resume and pause only flip the opened flag and start no camera, and setJpegQuality only stores
 * its value because nothing here takes pictures, unlike the library's CameraView, which opens the
 * camera on resume and closes it on pause.
 */
public class CameraView extends FrameLayout {
    private final List<FrameProcessor> frameProcessors = new CopyOnWriteArrayList<>();
    private Lifecycle lifecycle;
    private boolean opened;
    private int jpegQuality = 100;

    private final GenericLifecycleObserver observer = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                opened = true;
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                opened = false;
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                frameProcessors.clear();
                source.getLifecycle().removeObserver(this);
                lifecycle = null;
            }
        }
    };

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycle != null) {
            lifecycle.removeObserver(observer);
        }
        lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observer);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setJpegQuality(int quality) {
        jpegQuality = quality;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    public void addFrameProcessor(FrameProcessor processor) {
        if (processor != null) {
            frameProcessors.add(processor);
        }
    }

    // What the camera does with each preview frame (NV21 bytes) while open.
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (!opened) {
            return;
        }
        Frame frame = new Frame(data, new Size(width, height));
        for (FrameProcessor processor : frameProcessors) {
            processor.process(frame);
        }
    }
}
