package com.pelrofen.camcard;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.pelrofen.scanner.ScannerEngine;

/**
 * DealImage's engine progress: each step's progress goes to the screen as message 101 (the step's
 * text and percent). Once the preview bitmaps are set, the trim step also draws the card moving
 * out to the preview's edges into the working copy, which the message carries.
 */
class ScanProgressListener implements ScannerEngine.ScannerProcessListener {
    final Handler handler;
    Bitmap target;
    Bitmap source;
    int[] corners;

    ScanProgressListener(Handler handler) {
        this.handler = handler;
    }

    /** target receives the trim frames drawn from source with the card's corners (source pixels). */
    void setBitmaps(Bitmap target, Bitmap source, int[] corners) {
        this.target = target;
        this.source = source;
        this.corners = corners;
    }

    @Override
    public boolean onProcess(int stage, int progress) {
        int text;
        Bitmap frame = null;
        if (stage == ScannerEngine.STAGE_DETECT) {
            text = StringIds.detecting_border;
        } else if (stage == ScannerEngine.STAGE_TRIM) {
            text = StringIds.trimming_image;
            if (target != null && source != null && corners != null && !target.isRecycled()
                    && ScannerEngine.trimBitmap(0, source, corners, target, progress, 100) >= 0) {
                frame = target;
            }
        } else {
            text = StringIds.enhancing_image;
        }
        handler.sendMessage(Message.obtain(handler, 101, text, progress, frame));
        return true;
    }
}
