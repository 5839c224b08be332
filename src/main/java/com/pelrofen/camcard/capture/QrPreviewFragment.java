/*
 * Reads QR codes from camera preview frames, one frame at a time, and passes the decoded text to
 * the hosting BcrCaptureActivity. onStart starts a DecodeThread and posts MSG_UI_DO_DECODE to
 * QrPreviewUiHandler. While decodeHandler is set, onPreviewBuffer sends one frame to the decode
 * thread and clears the field. The decoded string comes back to uiHandler as
 * MSG_DECODE_RAW_RESULT. handleDecodedText either finishes the activity or asks for another decode
 * 100 ms later. onStop sends message 202 to stop the decode looper and drops pending UI messages.
 */
package com.pelrofen.camcard.capture;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.mycard.MyCardQrCodeActivity;
import com.pelrofen.camera.FrameCallback;
import com.pelrofen.camera.PreviewFrameLayout;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.view.ViewfinderView;

import java.util.concurrent.CountDownLatch;

public class QrPreviewFragment extends Fragment implements FrameCallback, View.OnClickListener {
    private ViewfinderView viewfinder = null;
    private View myCodeButton = null;
    private Bundle arguments = null;
    private boolean jumpToScanner = false;
    private boolean showQrAction = false;

    /**
     * A new thread is created in each onStart. Its handler exists only after run() has prepared
     * the looper.
     */
    DecodeThread decodeThread = null;
    /**
     * When set, the next preview buffer goes to this handler and the field is cleared, so only one
     * frame is sent per request.
     */
    Handler decodeHandler = null;
    private boolean firstResume = true;

    private Handler uiHandler = new QrPreviewUiHandler(this);

    /**
     * Cleared once the preview layout's aspect ratio has been set from a frame's size.
     */
    boolean needPreviewRatio = true;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_show_mycode) {
            Intent intent = new Intent(getActivity(),
                    MyCardQrCodeActivity.class);
            intent.putExtra("EXTRA_FROM_CAPTURE", true);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // getArguments must not be null; a fragment created without arguments throws here.
        jumpToScanner = arguments.getBoolean("jump_to_scanner", false);
        showQrAction = arguments.getBoolean("EXTRA_SHOW_QR_ACTION", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_preview, container, false);
        viewfinder = view.findViewById(R.id.animation_view);
        myCodeButton = view.findViewById(R.id.btn_show_mycode);
        myCodeButton.setOnClickListener(this);
        if (showQrAction) {
            getActivity();
            LogAgent2.trace(6008);
            myCodeButton.setVisibility(View.VISIBLE);
        } else {
            myCodeButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The channel service is started at most once per fragment instance, and only while the
        // messaging policy reports being offline.
        if (!CCIMPolicy.isOnline() && firstResume) {
            firstResume = false;
            GroupHeadUtil.startChannelService(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        decodeThread = new DecodeThread();
        decodeThread.start();

        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UI_DO_DECODE));
    }

    @Override
    public void onStop() {
        super.onStop();
        // getHandler blocks until the decode thread has created its handler, so message 202 is not
        // sent to null even if onStop follows onStart quickly.
        Message.obtain(decodeThread.getHandler(), 202).sendToTarget();
        // Pending decode requests and results are removed, so none of them act after the fragment
        // stops.
        uiHandler.removeMessages(MSG_UI_DO_DECODE);
        uiHandler.removeMessages(MSG_DECODE_RAW_RESULT);
    }

    @Override
    public void onPreviewBuffer(byte[] buffer, int width, int height) {
        if (needPreviewRatio && viewfinder != null) {
            ViewParent parent = viewfinder.getParent();
            if (parent instanceof PreviewFrameLayout) {
                ((PreviewFrameLayout) parent).setAspectRatio((double) width / (double) height);
                needPreviewRatio = false;
            }
        }
        if (decodeHandler != null) {
            decodeHandler.obtainMessage(DecodeThread.MSG_DECODE_RAW_DATA, width, height, buffer).sendToTarget();
            // With the field cleared, frames that arrive before the next request are ignored, not
            // queued.
            decodeHandler = null;
        }
    }

    final void handleDecodedText(String result) {
        // A null result, or text the activity does not accept, schedules another decode request
        // after 100 ms.
        if (result != null) {
            Log.d("QRPreviewFragment", "QREngine decode " + result);
            // jump_to_scanner decides whether the text goes to tryScanCard or to handleQrText. The
            // activity finishes only when the chosen method returns true.
            if (jumpToScanner) {
                if (getActivity() != null &&
                        ((BcrCaptureActivity)
                                getActivity()).tryScanCard(result, true)) {
                    getActivity().finish();
                    return;
                }
            } else {
                if (getActivity() != null &&
                        ((BcrCaptureActivity) getActivity())
                                .handleQrText(result)){
                    getActivity().finish();
                    return;
                }
            }
        }
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_UI_DO_DECODE), 100);
    }

    private final class DecodeHandler extends Handler {
        /**
         * Once message 202 sets this to false, any later message is ignored.
         */
        private boolean running = true;

        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }
            switch (msg.what) {
                case DecodeThread.MSG_DECODE_RAW_DATA: {
                    byte[] buffer = (byte[]) msg.obj;
                    int width = msg.arg1;
                    int height = msg.arg2;
                    if (buffer != null) {
                        // Decoding runs on the decode thread, off the UI thread. A null buffer
                        // sends no result back.
                        String result = QREngine.decode(buffer, width, height);
                        Message.obtain(uiHandler, MSG_DECODE_RAW_RESULT, result).sendToTarget();
                    }
                }
                break;
                case 202:
                    running = false;
                    // Quitting the looper lets Looper.loop return, which ends run() and the
                    // thread.
                    Looper.myLooper().quit();
                    break;
            }
        }
    }

    class DecodeThread extends Thread {
        public static final int MSG_DECODE_RAW_DATA = 201;
        private Handler handler;
        /**
         * Lets getHandler wait until run() has set handler on the new thread.
         */
        private final CountDownLatch handlerReady = new CountDownLatch(1);

        Handler getHandler() {
            try {
                // If the wait is interrupted, the handler returned may still be null.
                handlerReady.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            // The handler binds to this thread's looper because Looper.prepare has already run.
            handler = new DecodeHandler();
            handlerReady.countDown();
            Looper.loop();
        }
    }

    public static final int MSG_UI_DO_DECODE = 100;
    public static final int MSG_DECODE_RAW_RESULT = 101;

    @Override
    public boolean onPreviewFrame(byte[] bytes, int i, int i2) {
        // Returns true without using the frame; decoding takes frames only from onPreviewBuffer.
        return true;
    }

    @Override
    public void onPreviewSize(int i, int i2) {

    }
}
