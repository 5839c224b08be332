/*
 * Camera screen hosted by CameraActivity. It receives preview frames, fixes the preview layout's
 * aspect ratio once and asks the camera controller to autofocus on the best point found in each
 * frame. A capture is saved as a JPEG, and its file Uri is handed back to the host as RESULT_OK
 * before the host finishes. The more button instead opens ChooseImageActivity for one gallery
 * image, whose Uri is returned the same way. The preview size recorded from the latest frame feeds
 * the processing animation shown on capture. Every path casts getActivity() to CameraActivity, so
 * the fragment must live in that activity.
 */
package com.pelrofen.camcard.fragment;

import com.pelrofen.camcard.mycard.CloudUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camera.CameraActivity;
import com.pelrofen.camera.CameraControl;
import com.pelrofen.camera.CameraFrameCallback;
import com.pelrofen.camera.CameraPreferences;
import com.pelrofen.camera.PreviewFrameLayout;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.nativelib.FocusAreaUtil;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.view.ImageProcessView;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class CaptureImageFragment extends Fragment implements CameraFrameCallback, OnClickListener {

    ImageProcessView imageProcessView;
    /**
     * Stays true until a frame arrives while the animation view's parent is a PreviewFrameLayout.
     * Until then, every frame retries setting the aspect ratio.
     */
    boolean needAspectRatio = true;
    /**
     * Width and height are updated on every frame and passed to the processing animation in
     * saveCaptured. They stay 0 if a capture comes before the first frame.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Generated from the first frame's size and reused for all later frames.
     */
    int[] focusPoints;
    /**
     * Built on the first toggleMoreOptions call and reused afterwards, together with
     * shutterSoundSwitch.
     */
    PopupWindow moreOptionsPopup;
    SwitchCompat shutterSoundSwitch;
    /**
     * Fixed eight-int buffer handed to showProcessingAnimation.
     */
    int[] focusBuffer = new int[8];

    TextView moreButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_capture_image, container, false);
        imageProcessView = v.findViewById(R.id.animation_view);
        moreButton = v.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        return v;
    }

    /**
     * Preview size changes need no work here, since onPreviewFrame reads the size from every
     * frame.
     */
    @Override
    public void onPreviewSizeChanged(int w, int h) {
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // The ratio is width over height as a double. For example, a 1280x720 frame gives about
        // 1.778.
        if (needAspectRatio && imageProcessView != null) {
            ViewParent parent = imageProcessView.getParent();
            if (parent instanceof PreviewFrameLayout) {
                PreviewFrameLayout layout = (PreviewFrameLayout) parent;
                layout.setAspectRatio((double) width / height);
                needAspectRatio = false;
            }
        }
        previewWidth = width;
        previewHeight = height;
        if (focusPoints == null) {
            focusPoints = FocusAreaUtil.generatePoints(width, height);
        }
        // Refreshes focusPoints in place from the frame bytes.
        FocusAreaUtil.FindFocusPoints(data, width, height, focusPoints);
        int x = 0;
        int y = 0;
        // A detached fragment stops here, after the preview size and focus points have already
        // been updated.
        if (getActivity() == null) {
            return;
        }
        // The host must be a CameraActivity whose controller is a CameraControl, otherwise the
        // casts throw ClassCastException.
        int[] focusAreaSize = ((CameraControl) (((CameraActivity) getActivity()).getCameraController())).getFocusAreaSize();
        int[] xy = FocusAreaUtil.findBestPoint(focusPoints, focusAreaSize[0], focusAreaSize[1], width, height);
        if (xy != null) {
            // The best point is turned into controller coordinates as x = height - pointY and y =
            // pointX. For example, in a 720-high frame the point (400, 100) becomes (620, 400).
            x = height - xy[1];
            y = xy[0];
            if (getActivity() != null) {
                ((CameraActivity) getActivity()).getCameraController().autoFocusAt(x, y, width);
            }
        }
        // Frame callbacks are re-enabled after every frame, whether or not a focus point was
        // found.
        if (getActivity() != null) {
            ((CameraActivity) getActivity()).getCameraController().setFrameCallbackEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts frame delivery once the host activity exists.
        if (getActivity() != null) {
            ((CameraActivity) getActivity()).getCameraController().setFrameCallbackEnabled(true);
        }
    }

    /**
     * Shows the processing animation, writes the JPEG under PathConstants.IMAGE_DIR with a generated
     * name, returns its file Uri as RESULT_OK and finishes the host. Always returns false.
     */
    @Override
    public boolean saveCaptured(byte[] data, int width, int height) {
        // getActivity() must be non-null here. Both casts require the CameraActivity/CameraControl
        // host.
        CameraControl cameraControl = (CameraControl) ((CameraActivity) getActivity()).getCameraController();
        imageProcessView.showProcessingAnimation(data, focusBuffer, previewWidth, previewHeight, cameraControl.getOrientation());
        String fileName = PathConstants.IMAGE_DIR + Util.generateFileName() + ".jpg";
        Util.saveToFile(data, fileName);
        Intent iData = new Intent();
        Uri uriData = Uri.fromFile(new File(fileName));
        iData.setData(uriData);
        // The result is set before finish() so the host's caller receives the saved file's Uri.
        getActivity().setResult(Activity.RESULT_OK, iData);
        getActivity().finish();
        return false;
    }

    /**
     * On the first call it builds the popup and its listeners. Every call refreshes the
     * shutter-sound switch and then shows the popup below the view, or dismisses it if it is
     * already showing.
     */
    public void toggleMoreOptions(View view) {
        if (moreOptionsPopup == null) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.camera_more_options_popup_layout, null);
            // The final true makes the popup focusable.
            moreOptionsPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置PopupWindow的背景
            moreOptionsPopup.setTouchable(true);
            moreOptionsPopup.setOutsideTouchable(true);
            // A non-null background lets touches outside the popup dismiss it.
            moreOptionsPopup.setBackgroundDrawable(new BitmapDrawable());

            final View gotoPhotoTipsView = content.findViewById(R.id.tv_view_photo_tips);
            final View gotoLanguagesList = content.findViewById(R.id.tv_view_recognise_language);
            View savePathLayout = content.findViewById(R.id.sc_pick_location);


            // The content is measured at its natural size.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // 显示照片处理教程
            // 支持语言列表
            gotoPhotoTipsView.setOnClickListener(new PhotoTipsClickListener(this));
            gotoLanguagesList.setOnClickListener(new LanguageSettingClickListener(this));

            shutterSoundSwitch = (SwitchCompat) content.findViewById(R.id.sc_shutter_sound);
            shutterSoundSwitch.setOnCheckedChangeListener(new ShutterSoundChangeListener(this));


            // The save-path row is always hidden in this popup.
            savePathLayout.setVisibility(View.GONE);
        }

        String flashPref = CameraPreferences.getFocusMode();
        String[] flashRange = getResources().getStringArray(R.array.pref_camera_focusmode_entryvalues);
        // After the loop, i is the index of the current focus mode among the entry values. It
        // equals flashRange.length when nothing matches.
        int i = 0;
        for (i = 0; i < flashRange.length; i++) {
            if (TextUtils.equals(flashPref, flashRange[i])) {
                break;
            }
        }
        getResources().getStringArray(R.array.pref_camera_focusmode_entries);

        //need update: getActivity() could be null on some systems
        if (!((CameraActivity) getActivity()).getCameraController().isShutterSoundSupported()) {
            // The switch is shown only when the camera controller reports shutter sound support.
            shutterSoundSwitch.setVisibility(View.GONE);
        } else {
            shutterSoundSwitch.setVisibility(View.VISIBLE);
        }
        // The checked state is reloaded from CameraPreferences on every call, so it reflects
        // changes made elsewhere.
        shutterSoundSwitch.setChecked(CameraPreferences.isShutterSoundOn());

        // A second tap while the popup is showing dismisses it.
        if (!moreOptionsPopup.isShowing()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            moreOptionsPopup.showAsDropDown(view);
        } else {
            moreOptionsPopup.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Only btn_more is handled. It asks ChooseImageActivity for at most one image under
        // request code 51 and logs behaviour event 110052 with a timestamp in seconds.
        if (view.getId() == R.id.btn_more) {
            Intent intent = new Intent(getActivity(), ChooseImageActivity.class);
            intent.putExtra("ChooseImageActivity.EXTRA_CHOOSE_IMAGE_BY_ADD_CARDS", true);
            intent.putExtra("ChooseImageActivity.EXTRA_MAX_SIZE", 1);
            startActivityForResult(intent, 51);
            CloudUtil.sendUserhaviorEvent(getActivity(), System.currentTimeMillis() / 1000L, 110052, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 51 is handled. Other codes do nothing.
        switch (requestCode) {
            case 51: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Image> selectImgs = (ArrayList<Image>) data.getSerializableExtra("result_selected_image");
                    // A null or empty selection ends without any change. A selection of two or
                    // more images also falls through with no action.
                    if (selectImgs == null || selectImgs.size() == 0) {
                        break;
                    } else if (selectImgs.size() == 1) {
                        // A null path shows the picture error toast and nothing further is
                        // processed.
                        if (selectImgs.get(0).getPath() == null) {
                            AppUtils.showFragmentToast(this, R.string.CC61_pic_error, 0);
                            break;
                        }
                        // Files that ShareUtil does not recognise as images show the JPEG error
                        // toast, and the host stays open.
                        if (ShareUtil.isImageFile(selectImgs.get(0).getPath())) {
                            String path = selectImgs.get(0).getPath();
                            Uri uri = Uri.fromFile(new File(path));

                            if (uri != null) {
                                Intent data1 = new Intent();
                                data1.setData(uri);
                                // The extra marks the Uri as a gallery pick rather than a camera
                                // capture.
                                data1.putExtra("EXTRA_SELECT_IMAGE_FROM_GALLERY", true);
                                getActivity().setResult(Activity.RESULT_OK, data1);
                                getActivity().finish();
                            } else {
                                AppUtils.showFragmentToast(this, R.string.CC61_pic_error, 0);
                            }

                        } else {
                            AppUtils.showFragmentToast(this, R.string.CC61_jpeg_error, 0);
                        }
                    }
                } else {
                    // A cancelled pick or a missing result Intent returns without any change.
                    return;
                }
            }
        }
    }
}
