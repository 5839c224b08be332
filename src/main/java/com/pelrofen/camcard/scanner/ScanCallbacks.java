/*
 * Declares the listener that receives a scanned bitmap, a view and a close status.
 */
package com.pelrofen.camcard.scanner;

import android.graphics.Bitmap;
import android.view.View;

public abstract class ScanCallbacks {
    public interface OnScanListener {
        void onScanResult(Bitmap bitmap, View roundLandmarks, int closeStatus);
    }
}
