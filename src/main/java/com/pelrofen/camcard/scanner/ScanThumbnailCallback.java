/*
 * Receives the thumbnail loaded for a scan-status message and shows it on the scanner screen,
 * unless the activity already marks the card as ready. For the first thumbnail of a run it swaps
 * the connecting and scanning views for the card view and animates the card in. For later
 * thumbnails it fades the previous card out while the new one animates in. The frameIndex from
 * ScannerMessageHandler decides whether this thumbnail ends the run.
 */
package com.pelrofen.camcard.scanner;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;

import app.util.AppUtils;

class ScanThumbnailCallback implements ScanCallbacks.OnScanListener {
    final ScannerMessageHandler handler;
    /**
     * Scanned count minus uploaded count when the status message arrived; 0 ends the run.
     */
    final int frameIndex;

    ScanThumbnailCallback(ScannerMessageHandler handler, int frameIndex) {
        this.handler = handler;
        this.frameIndex = frameIndex;
    }

    @Override
    public void onScanResult(Bitmap bmp, View view, int retryTime) {
        // isCardReady is set when a run ends here or by the handler's scanning event, and it makes
        // late thumbnails do nothing.
        if (!handler.activity.isCardReady) {
            ScannerUtils.logInfo("ScannerActivity", AppUtils.newBuilderOf("bmp:").append(bmp == null).toString());
            // A null bitmap clears the view instead of leaving the previous card on screen.
            if (bmp != null) {
                ((ImageView) view).setImageBitmap(bmp);
            } else {
                ((ImageView) view).setImageBitmap(null);
            }
            handler.activity.disconnectButton.setVisibility(View.VISIBLE);
            handler.activity.disconnectButton.setText(R.string.c_confirm_back_to_cardholder);
            handler.activity.scanStatus = ScannerActivity.SCANING_STATUS.SCANNING_ING;
            // isScanRunning tells the first thumbnail of a run apart from later ones.
            if (!handler.activity.isScanRunning) {
                handler.activity.connectingAnim.stop();
                if (handler.activity.frameAnim != null) {
                    handler.activity.frameAnim.stop();
                }

                handler.activity.initLayout.setVisibility(View.INVISIBLE);
                handler.activity.scanLayout.setVisibility(View.VISIBLE);
                handler.activity.uploadInfoLayout.setVisibility(View.VISIBLE);
                handler.activity.scanningLayout.setVisibility(View.INVISIBLE);
                handler.activity.scanningLeftImg.clearAnimation();
                handler.activity.scanningAnim.stop();
                handler.activity.scanningRightImg.clearAnimation();
                handler.activity.currentCardImg2.setVisibility(View.INVISIBLE);
                handler.activity.animateCardIn(bmp);
                handler.activity.isScanRunning = true;
            } else {
                handler.activity.currentCardImg.clearAnimation();
                handler.activity.currentCardImg2.clearAnimation();
                // The previous bitmap goes to the second view so it can fade out while the new one
                // animates into the first view.
                handler.activity.currentCardImg2.setImageBitmap(handler.activity.cardBitmap);
                handler.activity.animateCardFadeOut();
                handler.activity.animateCardIn(bmp);
            }

            // For example, 5 scanned and 5 uploaded gives 0. The run flag is cleared, the card is
            // marked ready and ScanOverTask is posted 2000 ms later; the handler's 403 branch
            // cancels it if a new card arrives first.
            if (frameIndex == 0) {
                handler.activity.isScanRunning = false;
                handler.activity.isCardReady = true;
                handler.activity.frameTask = handler.activity.new ScanOverTask();
                handler.activity.handler.postDelayed(handler.activity.frameTask, 2000);
            }
        }
    }
}
