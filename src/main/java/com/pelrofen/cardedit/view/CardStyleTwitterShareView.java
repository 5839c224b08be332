/*
 * Builds the card-plus-QR picture used for sharing: an embedded CardStyleDisplayView shows the
 * card and a QR code encodes the share URL. Loading starts in the constructor with
 * CardInfoLoadTask; onSuccess runs refreshCard on the UI thread, which loads the card and starts
 * loadShareImage to encode the QR code on the MessageCenter thread, after which showShareImage
 * sets it and marks the data valid. doShare renders the whole view into shareBitmap and calls the
 * callback; canShare then writes that bitmap to the share image path.
 */
package com.pelrofen.cardedit.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.cardedit.CardEditShareState;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.util.SharedCardUtil;
import com.pelrofen.webview.WebShareUtil;

import callback.ShareCallback;
import callback.ShareView;
import executor.MessageCenter;
import com.pelrofen.util.executor.AppExecutors;
import ui.progress.ProgressDialog2;
import logging.AppLog;
import task.CardInfoLoadTask;

public class CardStyleTwitterShareView extends AbstractShareView implements ShareView {

    public static final int defaultCode = 0;
    private ShareCallback shareCallback;

    private LinearLayout displayContainer;
    private CardStyleDisplayView displayView;

    private ImageView qrCodeView;
    private Bitmap qrBitmap = null;
    private Bitmap shareBitmap;

    public CardStyleTwitterShareView(Activity activity, ShareCallback shareCallback) {
        super(activity);
        this.activity = activity;
        // Progress is off by default here; setEnableProgress can turn it back on.
        this.enableProgress = false;
        this.shareCallback = shareCallback;

        uploadReady = true;

        //加载主要
        LayoutInflater.from(activity).inflate(R.layout.view_card_style_twitter_share, this, true);
        progressListener = new ProgressDialog2.Builder(activity).build();

        //加载卡片
        qrCodeView = (ImageView) findViewById(R.id.iv_card_share_qrcode);
        displayContainer = (LinearLayout) findViewById(R.id.ll_card_style_display);
        // The card view reports to a TwitterCardShareCallback wrapping this view rather than to
        // the caller's callback.
        displayView = new CardStyleDisplayView(this.activity, new TwitterCardShareCallback(this));
        displayContainer.addView(displayView);

        //加载loading状态
        hideProgress();

        //加载数据
        new CardInfoLoadTask(activity, this).executeOnExecutor(AppExecutors.getExecutor());
    }

    @Override
    public final void onStart() {
        //do nothing
    }

    @Override
    public void setEnableProgress(boolean enableProgress) {
        this.enableProgress = enableProgress;
    }

    @Override
    protected final void doShare() {
        if (uploadReady) {
            MessageCenter.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After a 400 ms wait the view is drawn at its current size; a view not
                        // yet laid out gives a zero dimension, createBitmap throws, and the catch
                        // shows the unknown-error message.
                        Thread.sleep(400);
                        Bitmap sharePic = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        draw(new Canvas(sharePic));
                        shareBitmap = sharePic;
                        shareCallback.onReady();
                    } catch (Exception ex) {
                        showUnknownError();
                        ex.printStackTrace();
                        AppLog.e("CardStyleTwitterShareView", ex.toString());
                    }
                }
            });
            // Progress is hidden as soon as the capture is queued, not when it finishes.
            hideProgress();
        }
    }

    @Override
    public final boolean canShare() {
        // When uploadReady is false the method returns true without saving; otherwise fileCallback
        // is notified whether or not the save succeeded.
        boolean result = true;
        if (uploadReady) {
            result = WebShareUtil.saveBitmap(shareBitmap, CardEditShareState.shareImagePath);
            if (fileCallback != null) {
                fileCallback.onFileReady();
            }
        }
        return result;
    }

    @Override
    public final void onShareFailed() {
        // Skipped entirely once the activity has finished; otherwise the failure callback and
        // server-error toast run on the UI thread.
        if (!Util.isActivityFinished(activity)) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            shareCallback.onFailure();
                            Toast.makeText(activity, activity.getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    @Override
    public final void onSuccess() {
        // View work in refreshCard must run on the UI thread; the hop is skipped if the activity
        // has finished.
        if (!Util.isActivityFinished(activity)) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            refreshCard();
                        }
                    });
        }
    }

    private void loadShareImage() {
        MessageCenter.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only QR encoding happens here; unlike the style share view, no logo URL is
                    // fetched. A failure in either the share-info lookup or the encoding shows the
                    // unknown-error message.
                    String share_url = Util.getShareInfo(activity, SharedCardUtil.SHARE_TYPE.CARD_STYLE).share_url;
                    qrBitmap = QREngine.encodeToBitmap(share_url);
                    if (!Util.isActivityFinished(activity)) {
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        showShareImage();
                                    }
                                });
                    }
                } catch (Exception ex) {
                    showUnknownError();
                    ex.printStackTrace();
                    AppLog.e("CardStyleTwitterShareView", ex.toString());
                }
            }
        });
    }

    private void refreshCard() {
        try {
            // Nothing loads without card info, so no QR code is produced and dataValid is not set
            // here.
            if (CardEditShareState.getCardInfo() != null) {
                displayView.loadCard();
                loadShareImage();
            }
        } catch (Exception ex) {
            showUnknownError();
            ex.printStackTrace();
            AppLog.e("CardStyleTwitterShareView", ex.toString());
        }
    }

    private void showShareImage() {
        // The QR bitmap goes through Glide rather than setImageBitmap; dataValid is set before
        // finishOrCancel runs.
        Glide.with(activity).asBitmap().load(qrBitmap).into(qrCodeView);
        dataValid = true;
        finishOrCancel();
    }

}
