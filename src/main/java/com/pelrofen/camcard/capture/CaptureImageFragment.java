/*
 * Camera capture screen that expects a CameraActivity host and ends it with a picture Uri as
 * RESULT_OK. onPreviewBuffer sizes the preview layout once, searches each buffer for focus points
 * and passes the best one to the activity's control panel. onPreviewFrame shows the captured bytes
 * on the animation view, writes them to a new .jpg file and returns that file's Uri. The more
 * button instead opens ChooseImageActivity for one image, and onActivityResult returns a chosen
 * JPEG the same way. The preview width and height stored by onPreviewBuffer are reused by
 * onPreviewFrame.
 */
package com.pelrofen.camcard.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camera.CameraActivity;
import com.pelrofen.camera.CameraSettings;
import com.pelrofen.camera.FrameCallback;
import com.pelrofen.camera.PhotoModule;
import com.pelrofen.camera.PreviewFrameLayout;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.nativelib.FocusAreaUtil;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.view.ImageProcessView;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class CaptureImageFragment extends Fragment implements FrameCallback, View.OnClickListener {
    /**
     * Set in onCreateView; its parent layout receives the preview aspect ratio, and it is fed each
     * captured frame.
     */
    ImageProcessView animationView;
    /**
     * Last buffer size seen by onPreviewBuffer; zero until the first buffer arrives.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Fixed eight-int array passed to animationView with each captured frame.
     */
    int[] focusBuffer = new int[8];
    /**
     * Candidate focus points, generated once from the first buffer's size; later size changes do
     * not regenerate it.
     */
    int[] focusPoints;
    /**
     * Cleared only after the ratio is actually applied, so it is retried on later buffers while
     * the view or its PreviewFrameLayout parent is missing.
     */
    boolean aspectRatioPending = true;
    TextView moreButton;
    /**
     * Created lazily on the first showMorePopup call and reused afterwards.
     */
    PopupWindow morePopup;
    SwitchCompat shutterSoundSwitch;

    /**
     * Unused here; the size is read from each buffer in onPreviewBuffer.
     */
    @Override
    public void onPreviewSize(int width, int height) {
    }

    @Override
    public void onPreviewBuffer(byte[] data, int width, int height) {
        if (aspectRatioPending) {
            if (animationView != null) {
                ViewParent parent = animationView.getParent();
                if (parent instanceof PreviewFrameLayout) {
                    ((PreviewFrameLayout) parent).setAspectRatio(width / (double) height);
                    aspectRatioPending = false;
                }
            }
        }
        previewWidth = width;
        previewHeight = height;
        if (focusPoints == null) {
            focusPoints = FocusAreaUtil.generatePoints(width, height);
        }
        FocusAreaUtil.FindFocusPoints(data, width, height, focusPoints);
        // The fragment can be detached while buffers still arrive, so stop after the point search
        // in that case.
        if (getActivity() == null) {
            return;
        }
        // Indexes 0 and 1 of the current focus area are passed to findBestPoint as the reference x
        // and y.
        final int[] currentPoint = ((PhotoModule) ((CameraActivity) getActivity()).getControlPanel()).getFocusArea();
        int[] bestPoint = FocusAreaUtil.findBestPoint(
                focusPoints, currentPoint[0], currentPoint[1], width, height);
        // A null result leaves the focus unchanged.
        if (bestPoint != null) {
            // the best point is given in buffer coordinates; swap axes for the focus call
            int foucsx = height - bestPoint[1];
            int foucsy = bestPoint[0];
            if (getActivity() != null) {
                ((CameraActivity) getActivity()).getControlPanel().setSizes(foucsx, foucsy, width);
            }
        }
        // Marks the control panel as showing on every buffer; showMorePopup reads this to decide
        // whether the shutter-sound switch is visible.
        if (getActivity()!=null){
            ((CameraActivity)getActivity ()).getControlPanel().setShowing(true);
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Shows the control panel as soon as the activity exists, before any preview buffer
        // arrives.
        if (getActivity()!=null){
            ((CameraActivity) getActivity()).getControlPanel().setShowing(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        // 51 is the request code sent from onClick.
        if (requestCode==51&&resultCode==Activity.RESULT_OK&&data!=null) {
            // The picker returns its selection as a serializable list of Image under this key.
            ArrayList<Image> imageArrayList=(ArrayList<Image>)data.getSerializableExtra("result_selected_image");
            // A null or empty selection does nothing.
            if (imageArrayList==null||imageArrayList.size()==0){
                return;
            }
            // Only a single selection is handled; a result with more images is ignored.
            if (imageArrayList.size()==1){
                if (imageArrayList.get(0).getPath()==null){
                    AppUtils.showFragmentToast(this,R.string.CC61_pic_error,Toast.LENGTH_SHORT);
                    return;
                }
                // Non-JPEG files produce the JPEG error toast instead of a result.
                if (ColorResolver.isJpeg(imageArrayList.get(0).getPath())) {
                    String selectedPath=imageArrayList.get(0).getPath();
                    Uri selectedUri=Uri.fromFile(new File(selectedPath));
                    if (selectedUri!=null){
                        Intent res=new Intent();
                        res.setData (selectedUri);
                        // This flag lets the caller tell a gallery pick from a camera capture,
                        // whose result carries no such extra.
                        res.putExtra ("EXTRA_SELECT_IMAGE_FROM_GALLERY",true);
                        getActivity().setResult(Activity.RESULT_OK,res);
                        getActivity().finish();
                    }else{
                        AppUtils.showFragmentToast(this,R.string.CC61_pic_error,Toast.LENGTH_SHORT);
                    }
                 } else {
                    AppUtils.showFragmentToast(this,R.string.CC61_jpeg_error,Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onClick( View view) {
        if (view.getId()==R.id.btn_more){
            // Opens the picker limited to one image, with request code 51, which onActivityResult
            // matches.
            Intent pickIntent=new Intent(getActivity(), ChooseImageActivity.class);
            pickIntent.putExtra("ChooseImageActivity.EXTRA_CHOOSE_IMAGE_BY_ADD_CARDS", true);
            pickIntent.putExtra("ChooseImageActivity.EXTRA_MAX_SIZE", 1);
            startActivityForResult(pickIntent, 51,null);
            AppUtils.reportWithTimestamp(1000L, getActivity(), 110052, null);
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_capture_image, container, false);
        animationView = (ImageProcessView) rootView.findViewById(R.id.animation_view);
        moreButton=(TextView)rootView.findViewById(R.id.btn_more);
        // The fragment's own onClick handles the more button.
        moreButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public boolean onPreviewFrame( byte[] data, int dataLength, int caHeight) {
        PhotoModule photoModule = (PhotoModule) ((CameraActivity) getActivity()).getControlPanel();
        // The frame is shown on animationView with the size stored from the last buffer and the
        // display rotation before it is saved.
        animationView.setData(data, focusBuffer, previewWidth, previewHeight,
                photoModule.getDisplayRotation());
        // A fresh file name in the images directory for each capture; the bytes are written
        // unchanged under a .jpg extension.
        String filePath = PathConstants.imgsDir +Util.generateFileName() + ".jpg";
        Util.writeBytes(data, filePath);
        // The saved file's Uri goes back as RESULT_OK without the gallery extra, and the activity
        // finishes.
        Intent resultIntent = new Intent();
        Uri resultUri = Uri.fromFile(new File(filePath));
        resultIntent.setData(resultUri);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
        return false;
    }
    public void showMorePopup(View v) {
        // The popup and its views are built once; later calls only refresh the switch and toggle
        // the popup.
        if (morePopup == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.camera_more_options_popup_layout, null);
            // Focusable popup with a background drawable set, so touches outside it can dismiss
            // it.
            morePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            morePopup.setTouchable(true);
            morePopup.setOutsideTouchable(true);
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            View photoTipsView = view.findViewById(R.id.tv_view_photo_tips);
            View pickLocationView = view.findViewById(R.id.tv_view_recognise_language);

            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // Menu item listeners keep a reference back to this fragment.
            photoTipsView.setOnClickListener(new PhotoTipsClickListener(this));
            pickLocationView.setOnClickListener(new LanguageSettingClickListener(this));

            shutterSoundSwitch = (SwitchCompat) view.findViewById(R.id.sc_shutter_sound);
            shutterSoundSwitch.setOnCheckedChangeListener(new CameraCheckedChangeListener(this));
            View pickLocationLine = view.findViewById(R.id.sc_pick_location);
            pickLocationLine.setVisibility(View.GONE);
        }
        String origValue = CameraSettings.getFocusMode();
        String camera_focusmode_entryvalues[] = getResources().getStringArray(
                R.array.pref_camera_focusmode_entryvalues);
        int startIndex = 0;
        for (; startIndex < camera_focusmode_entryvalues.length; startIndex++) {
            if (TextUtils.equals(origValue, camera_focusmode_entryvalues[startIndex])) {
                break;
            }
        }
        String camera_focusmode_entries[] = getResources().getStringArray(
                R.array.pref_camera_focusmode_entries);
        // The shutter-sound switch is shown only while the control panel reports showing.
        if (((CameraActivity) getActivity()).getControlPanel().isShowing()) {
            shutterSoundSwitch.setVisibility(View.VISIBLE);
        } else {
            shutterSoundSwitch.setVisibility(View.GONE);
        }
        boolean isShutterSoundEnabled = CameraSettings.isShutterSoundEnabled();
        // Reloaded from settings on each call so the switch matches the stored value.
        shutterSoundSwitch.setChecked(isShutterSoundEnabled);

        // Acts as a toggle: a call while the popup is open dismisses it.
        if (!morePopup.isShowing()) {
            int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            morePopup.showAsDropDown(v);
        } else {
            morePopup.dismiss();
        }
    }
}
