/*
 * Decodes QR codes from camera preview frames one at a time. Each handled frame requests the next,
 * until the host activity accepts a result and finishes. The host must be both a CameraActivity,
 * for frame requests, and a BcrCaptureActivity, for handling results. Arguments choose between
 * scan-result and QR-result handling, and whether the button that opens the user's own QR code
 * page is shown.
 */
package com.pelrofen.camcard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.mycard.MyCardQrCodeActivity;
import com.pelrofen.camera.CameraActivity;
import com.pelrofen.camera.CameraFrameListener;
import com.pelrofen.camera.PreviewFrameLayout;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.view.ViewfinderView;

public class QRPreviewFragment extends Fragment
        implements View.OnClickListener, CameraFrameListener {

    private ViewfinderView viewfinder;
    private View showMyCodeButton;
    private Bundle arguments;
    /**
     * When true, decoded text goes to handleScanResult; otherwise to handleQrResult.
     */
    private boolean jumpToScanner = false;
    private boolean showQrAction = false;
    /**
     * Stays true until the preview parent's aspect ratio has been set from a frame size.
     */
    private boolean firstFrame = true;

    public static QRPreviewFragment newInstance() {
        QRPreviewFragment fragment = new QRPreviewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; both flags default to false when their keys are absent.
        arguments = getArguments();
        jumpToScanner = arguments.getBoolean("jump_to_scanner", false);
        showQrAction = arguments.getBoolean("EXTRA_SHOW_QR_ACTION", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_preview, container, false);
        viewfinder = (ViewfinderView) view.findViewById(R.id.animation_view);
        showMyCodeButton = view.findViewById(R.id.btn_show_mycode);
        showMyCodeButton.setOnClickListener(this);
        if (showQrAction) {
            com.baidu.location.f.a.b.a(getActivity(),"BcrCaptureActivity","show_my_qr","",0L,6008);
            showMyCodeButton.setVisibility(View.VISIBLE);
        } else {
            showMyCodeButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean acceptFrame(byte[] frame, int width, int height) {
        // Every frame is accepted, so each requested frame reaches onFrame.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the chain: the first frame is requested here and each later one at the end of
        // onFrame.
        if (getActivity() != null) ((CameraActivity)getActivity()).getCameraController().requestFrame(true);
    }

    @Override
    public void onFrame(byte[] frame, int width, int height) {
        if (firstFrame) {
            if (viewfinder != null) {
                final ViewParent parent = viewfinder.getParent();
                if (parent instanceof PreviewFrameLayout) {
                    ((PreviewFrameLayout)parent).setAspectRatio((double)width / (double)height);
                    firstFrame = false;
                }
            }
        }
        String result = QREngine.decode(frame, width, height);
        Log.d("QRPreviewFragment", "QREngine.decode " + result);
        if (result != null) {
            Log.d("QRPreviewFragment", "QREngine " + result);
            if (jumpToScanner) {
                // A true return means the activity handled the text. It is finished and no further
                // frame is requested.
                if (getActivity() != null && ((BcrCaptureActivity) getActivity()).handleScanResult(result, true)){
                    getActivity().finish();
                    return;
                }
            } else {
                if (getActivity() != null && ((BcrCaptureActivity) getActivity()).handleQrResult(result)){
                    getActivity().finish();
                    return;
                }
            }
        }
        // Reached when nothing decoded or the result was rejected, so scanning continues with the
        // next frame.
        if (getActivity() != null)((CameraActivity)getActivity()).getCameraController().requestFrame(true);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_show_mycode) {
            com.baidu.location.f.a.b.a(getActivity(),"BcrCaptureActivity","click_my_qr","",0L,6007);
            // The extra marks that the QR code page was opened from this capture screen.
            Intent intent = new Intent(getActivity(),
                    MyCardQrCodeActivity.class);
            intent.putExtra(
                    "EXTRA_FROM_CAPTURE", true);
            startActivity(intent);
        }
    }

}
