/*
 * Scales an encoded image so its longer side equals size pixels and re-encodes it as JPEG at
 * quality 100. The ratio comes from the width when width ≥ height, otherwise from the height. For
 * example, 4000×3000 with size 1000 gives 0.25 and a 1000×750 result. A longer side shorter than
 * size is enlarged.
 */
package com.jalvelio.webproject.util.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ImageCompressor {
    public static byte[] compressScaledJpeg(byte[] data, int size) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        boolean shouldScaleWidth = bitmap.getWidth() >= bitmap.getHeight();

        float scaleRatio;

        if(shouldScaleWidth) {
            scaleRatio = size / (float) bitmap.getWidth();
        } else {
            scaleRatio = size / (float) bitmap.getHeight();
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        Bitmap destBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int quality = 100;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        destBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        byte[] array = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return array;
        }
        destBitmap.recycle();
        return array;
    }
}
