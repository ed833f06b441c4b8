/*
 * Wraps one ZXing MultiFormatReader that the constructor limits to QR codes with the try-harder
 * hint. decode is synchronized because the reader is shared and keeps state. The reset in finally
 * clears that state after every frame.
 */
package com.jalvelio.webproject.util.tool;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a camera frame (NV21/YUV: the first width*height bytes are the luminance).
 */
public final class QrDecoder {
    private final MultiFormatReader reader = new MultiFormatReader();

    public QrDecoder() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * The code's text, or null when the frame holds none.
     */
    public synchronized String decode(Context context, byte[] yuv, int width, int height) {
        // Rejects frames shorter than the luminance plane: a 640x480 frame needs at least 307200
        // bytes.
        if (yuv == null || yuv.length < width * height) {
            return null;
        }
        // Uses the whole frame as the crop, with no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState keeps the hints set in the constructor instead of resetting them on
            // each call.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
