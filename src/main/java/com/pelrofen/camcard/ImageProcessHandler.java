/*
 * Main-thread side of image processing. Background steps post Messages, and each what code updates
 * the fragment's progress bar, step text or image view, while code 1 decides which screen comes
 * next. Every message is dropped once the fragment reports it should abort. Code 5 also hands trim
 * frames over under the fragment's trimLock and wakes threads waiting on it, and code 2 deletes
 * the image file.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.mycard.TrimAndEnhanceConfirmActivity;

class ImageProcessHandler extends Handler {
    final ImageProcessFragment fragment;

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, so this must
     * be built on the thread that owns the views.
     */
    ImageProcessHandler(ImageProcessFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Once shouldAbort returns true, no message of any code touches the fragment.
        if (fragment.shouldAbort()) {
            return;
        }
        switch (msg.what) {
            case 0:
                fragment.imageView.setBitmap(fragment.thumbnail);
                break;
            case 6:
                fragment.progressBar.setProgress(0);
                // arg1 is a string resource id passed to setText(int), and the bar restarts at
                // zero for the new step.
                fragment.stepText.setText(msg.arg1);
                break;
            case 3:
            case 7:
                fragment.progressBar.setProgress(msg.arg1);
                break;
            case 4:
                fragment.progressBar.setProgress(msg.arg1);
                // One arg1 drives both the bar and the image clip, so 40 sets both to 40.
                fragment.imageView.setClipPercent(msg.arg1);
                break;
            case 5:
                // Holding trimLock keeps the frame update and trimDone in step for threads that
                // wait on the same lock.
                synchronized (fragment.trimLock) {
                    int progress = msg.arg1;
                    // Frames whose progress is below fragment.trimProgress are skipped, so with
                    // trimProgress at 60 a frame at 30 never replaces the current image.
                    if (progress < fragment.trimProgress) {
                        break;
                    }
                    Bitmap bitmap = (Bitmap) msg.obj;
                    fragment.progressBar.setProgress(progress);
                    fragment.imageView.setBitmap(bitmap);
                    // At 100 the trim counts as finished: trimDone is set and every waiter on
                    // trimLock is woken.
                    if (progress >= 100) {
                        fragment.trimDone = true;
                        fragment.trimLock.notifyAll();
                    }
                }
                break;
            case 1:
                // corners is used only in the default branch, where buildCorners turns it into
                // edit positions.
                int[] corners = (int[]) msg.obj;
                // fromWhatIsIt swaps the visible layouts and stays on this screen.
                if (fragment.fromWhatIsIt) {
                    fragment.getActivity().findViewById(R.id.FrameLayout01).setVisibility(View.INVISIBLE);
                    fragment.getActivity().findViewById(R.id.dealRelativeLayout).setVisibility(View.VISIBLE);
                } else if (fragment.fromMyCard) {
                    if (fragment.resultCard != null && fragment.resultCard.getResultCode() >= 0) {
                        String returnImgPath, imgPath;
                        // Without a cropped image both extras carry imagePath; with one,
                        // image_path gets the cropped file and trimed_image_path the original.
                        if (fragment.croppedImagePath == null) {
                            imgPath = fragment.imagePath;
                            returnImgPath = imgPath;
                        } else {
                            returnImgPath = fragment.croppedImagePath;
                            imgPath = fragment.imagePath;
                        }
                        Intent intent = new Intent(fragment.getActivity(), TrimAndEnhanceConfirmActivity.class);
                        intent.putExtra("result_card_object", fragment.resultCard);
                        intent.putExtra("image_path", returnImgPath);
                        intent.putExtra("trimed_image_path", imgPath);
                        intent.putExtra("IS_NEED_SHOW_SAVE_MENU", fragment.getActivity().getIntent().getBooleanExtra("IS_NEED_SHOW_SAVE_MENU", false));
                        fragment.startActivity(intent, null);
                        fragment.getActivity().finish();
                    } else {
                        // A missing resultCard or a negative result code falls back to launchSave
                        // with both paths null.
                        fragment.launchSave(null, null);
                    }
                } else {
                    PostFeatureTask.FeatureTaskState result = fragment.featureResult;
                    // The card's own result decides only while the feature task has no finished
                    // result; otherwise checkSameCard takes over.
                    if (result == null || !result.done || result.result == null) {
                        if (fragment.resultCard != null && fragment.resultCard.getResultCode() >= 0) {
                            int[][] positions = fragment.buildCorners(corners);
                            // Edit mode 6 stops after buildCorners and navigates nowhere.
                            if (fragment.mEditmode == 6) {
                                break;
                            }
                            if (fragment.frontImageOnly) {
                                fragment.finishWithResult();
                            } else {
                                fragment.goToEdit(fragment.featureResult, positions[0], positions[1]);
                            }
                        } else {
                            Log.e("ImageProcessFragment", fragment.imagePath + "\nXX" + fragment.croppedImagePath);
                            // External callers get RESULT_CANCELED and the activity closes without
                            // saving.
                            if (Util.isExternalRequest(fragment.getActivity().getIntent())) {
                                fragment.getActivity().setResult(Activity.RESULT_CANCELED);
                                fragment.getActivity().finish();
                                break;
                            }

                            if (fragment.frontImageOnly) {
                                fragment.finishWithResult();
                            } else {
                                // launchSave gets (imagePath, croppedImagePath) when a crop
                                // exists, else (null, imagePath).
                                if (fragment.croppedImagePath != null) {
                                    fragment.launchSave(fragment.imagePath, fragment.croppedImagePath);
                                } else {
                                    fragment.launchSave(null, fragment.imagePath);
                                }
                            }
                        }
                    } else {
                        fragment.checkSameCard();
                    }
                }
                break;
            case 2:
                // Code 2 only deletes the file at imagePath and changes no view.
                Util.deleteFile(fragment.imagePath);
                break;
        }
    }
}
