/*
 * Builds a shareable picture of the current card: the card itself through an embedded
 * CardStyleDisplayView, a hint naming the style, a QR code for the share URL and an optional logo
 * image. The constructor starts CardInfoLoadTask; onSuccess runs refreshCard on the UI thread,
 * which loads the card and starts loadShareImage, whose background work fetches the logo URL and
 * encodes the QR bitmap before showShareImage fills the views and marks the data valid. Sharing
 * takes two steps: doShare renders this whole view into shareBitmap off the UI thread and calls
 * the callback, then canShare writes that bitmap to a file or the gallery.
 */
package com.pelrofen.cardedit.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.cardedit.CardEditShareState;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.util.SharedCardUtil;
import com.pelrofen.webview.WebShareUtil;

import callback.ShareCallback;
import callback.ShareView;
import executor.MessageCenter;
import com.pelrofen.util.executor.AppExecutors;
import ui.progress.ProgressDialog2;
import logging.AppLog;
import media.GalleryUtil;
import task.CardInfoLoadTask;

public class CardStyleShareView extends AbstractShareView implements ShareView {

    public static final int defaultCode = 0;
    private ShareCallback shareCallback;

    private LinearLayout displayContainer;
    private CardStyleDisplayView displayView;

    private ImageView qrCodeView;
    private String qrImageUrl;
    private Bitmap qrBitmap = null;
    private ImageView logoView;
    private Bitmap shareBitmap;
    private boolean verticalCard = false;

    private String styleName;
    private boolean saveToGallery;

    public CardStyleShareView(Activity activity, final String styleName, ShareCallback shareCallback, boolean hasEditToolBar, boolean saveToGallery) {
        super(activity);
        this.activity = activity;
        this.styleName = styleName;
        this.saveToGallery = saveToGallery;
        this.enableProgress = hasEditToolBar;
        this.shareCallback = shareCallback;

        // Nothing in this class clears this flag, so doShare and canShare take their main branch.
        uploadReady = true;

        //加载主要
        LayoutInflater.from(activity).inflate(R.layout.view_card_style_share, this, true);
        progressListener = new ProgressDialog2.Builder(activity).build();
        //set share hint
        TextView hint = (TextView) findViewById(R.id.tv_card_share_hint);
        hint.setText(this.activity.getString(R.string.cc_base_6_1_style_share_hint, this.styleName));

        //加载卡片
        displayContainer = (LinearLayout) findViewById(R.id.ll_card_style_display);
        // The display view gets its own callback wrapping this view, separate from the caller's
        // shareCallback.
        displayView = new CardStyleDisplayView(this.activity, new CardShareCallback(this));
        logoView = (ImageView) findViewById(R.id.iv_qrcode_logo);
        qrCodeView = (ImageView) findViewById(R.id.iv_card_share_qrcode);
        displayContainer.addView(displayView);

        //加载loading状态
        hideProgress();

        //加载数据
        new CardInfoLoadTask(activity, this).executeOnExecutor(AppExecutors.getExecutor());
    }

    @Override
    public final void onStart() {
        // intentionally left as empty
    }

    @Override
    protected final void doShare() {
        if (uploadReady) {
            MessageCenter.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The capture waits 400 ms, then draws the view at its current size; if
                        // the view has not been laid out, a zero width or height makes
                        // createBitmap throw, which lands in the catch and shows the unknown-error
                        // message.
                        Thread.sleep(400);
                        Bitmap sharePic = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        draw(new Canvas(sharePic));
                        shareBitmap = sharePic;
                        shareCallback.onReady();
                    } catch (Exception ex) {
                        showUnknownError();
                        ex.printStackTrace();
                        AppLog.e("CardStyleShareView", ex.toString());
                    }
                }
            });
            // Progress is hidden right after posting, before the posted capture has run.
            hideProgress();
        }
    }

    @Override
    public final boolean canShare() {
        // Defaults to true, so when uploadReady is false nothing is saved and sharing is still
        // allowed.
        boolean result = true;
        if (uploadReady) {

            if (verticalCard) {
                // Vertical cards go to the share image path, and fileCallback is notified even if
                // the save failed.
                result = WebShareUtil.saveBitmap(shareBitmap, CardEditShareState.shareImagePath);
                if (fileCallback != null) {
                    fileCallback.onFileReady();
                }
            } else {
                //save to gallery
                if (saveToGallery) {
                    // Gallery saving counts as success when GalleryUtil returns a non-null result;
                    // the toast is posted to the UI thread and skipped once the activity has
                    // finished.
                    result = (GalleryUtil.saveToGallery(activity, shareBitmap) != null);
                    final int messageID = result ? R.string.cc_base_6_1_save_to_gallery : R.string.c_image_save_to_local_failed;
                    if (!Util.isActivityFinished(activity)) {
                        activity.runOnUiThread( () ->
                                Toast.makeText(activity, activity.getString(messageID), Toast.LENGTH_LONG).show());
                    }
                } else {
                    // Otherwise the bitmap is written to the local save path with no message to
                    // the user.
                    result = WebShareUtil.saveBitmap(shareBitmap, CardEditShareState.saveImagePath);
                }
            }
        }
        return result;
    }

    public void setVerticalCardShare(boolean flag) {
        this.verticalCard = flag;
    }

    @Override
    public final void onShareFailed() {
        // Both the failure callback and the server-error toast run on the UI thread, and neither
        // runs once the activity has finished.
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
        // Refreshes on the UI thread because refreshCard touches views; nothing happens if the
        // activity has already finished.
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
                    // The logo URL lookup and QR encoding run on the MessageCenter thread; only
                    // showShareImage is sent back to the UI thread, and it is dropped if the
                    // activity finished meanwhile.
                    qrImageUrl = TianShuAPI.getQrImage();
                    AppLog.i("CardStyleShareView", "getQrImage:" + qrImageUrl);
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
                    AppLog.e("CardStyleShareView", ex.toString());
                }
            }
        });
    }

    private void refreshCard() {
        try {
            // Without card info nothing is loaded, so showShareImage never runs and dataValid is
            // not set by this view.
            if (CardEditShareState.getCardInfo() != null) {
                displayView.loadCard();
                loadShareImage();
            }
        } catch (Exception ex) {
            showUnknownError();
            ex.printStackTrace();
            AppLog.e("CardStyleShareView", ex.toString());
        }
    }

    private void showShareImage() {
        // An empty logo URL leaves the logo view as inflated; the QR bitmap is set regardless.
        if (!TextUtils.isEmpty(qrImageUrl)) {
            Glide.with(activity)
                    .load(qrImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(logoView);
        }
        qrCodeView.setImageBitmap(qrBitmap);
        // dataValid is set before finishOrCancel is called, so that call sees the loaded state.
        dataValid = true;
        finishOrCancel();
    }

}
