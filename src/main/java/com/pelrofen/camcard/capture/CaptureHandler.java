package com.pelrofen.camcard.capture;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelrofen.camcard.PostFeatureTask;
import com.pelrofen.camcard.Util;

import java.util.Arrays;

/**
 * The capture screen's UI thread side of the image processing: 0 shows the taken picture, 8 hides
 * the capture controls, 6 names a new step (arg1, a string id) and the progress it starts from
 * (arg2), 3 and 4 report detection and enhancement progress, 5 shows the trimmed picture at its
 * progress (arg1) and at 100 ends the recognition thread's wait, 2 ends a cancelled run, and 1 ends
 * the processing with the card's corners (or none) and hands the card on.
 */
class CaptureHandler extends Handler {
    final CaptureFragment fragment;

    CaptureHandler(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.isDestroyed || fragment.getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                fragment.dealImageView.setBitmap(fragment.thumbBitmap);
                break;
            case 8:
                fragment.moreButton.setVisibility(View.GONE);
                fragment.modeChangePanel.setVisibility(View.GONE);
                break;
            case 6:
                fragment.dealProgressBar.setProgress(msg.arg2);
                fragment.dealStepView.setText(msg.arg1);
                break;
            case 3:
                fragment.dealProgressBar.setProgress(msg.arg1);
                break;
            case 4:
                fragment.dealProgressBar.setProgress(msg.arg1);
                fragment.dealImageView.setClipPercent(msg.arg1);
                break;
            case 5:
                // As the manual trim's handler: frames below maxTrimProgress are dropped; at 100
                // trimFinished is set and the thread waiting on trimLock is woken.
                synchronized (fragment.trimLock) {
                    int progress = msg.arg1;
                    if (progress < fragment.maxTrimProgress) {
                        break;
                    }
                    fragment.dealProgressBar.setProgress(progress);
                    fragment.dealImageView.setBitmap((Bitmap) msg.obj);
                    if (progress >= 100) {
                        fragment.trimFinished = true;
                        fragment.trimLock.notifyAll();
                    }
                }
                break;
            case 2:
                Util.deleteFile(fragment.imagePath);
                break;
            case 1: {
                if (fragment.frontImageOnlyTrim) {
                    fragment.returnResult();
                    break;
                }
                PostFeatureTask.FeatureTaskState result = fragment.scanResult;
                // A finished server result goes through the same-card check first.
                if (result != null && result.done && result.result != null) {
                    fragment.checkDuplicateCard();
                    break;
                }
                int[] corners = (int[]) msg.obj;
                // no card edge found: the corners stay all zero, and the whole picture is the card
                if (corners != null && Arrays.equals(corners, new int[8])) {
                    corners = null;
                }
                if (corners == null && (fragment.resultCard == null || fragment.resultCard.getResultCode() < 0)) {
                    CaptureFragment.startEditContactWithoutCorners(fragment, result);
                } else {
                    int[][] positions = CaptureFragment.computeCornersOf(fragment, corners);
                    CaptureFragment.startEditContactOf(fragment, result, positions[0], positions[1]);
                }
                break;
            }
            default:
                break;
        }
    }
}
