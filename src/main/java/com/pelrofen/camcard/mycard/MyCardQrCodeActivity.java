package com.pelrofen.camcard.mycard;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardholder.ViewCard;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.qrcode.QRCode_Engine;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import app.capture.CaptureLauncher;

import java.io.File;

/**
 * The own card as a QR code, for another phone to scan: the QR holds the card's vCard, cut to what
 * a QR code holds, with the card's name and avatar above it. The login and own-card steps run
 * first (PreOperationDialogFragment); from here the user can share the QR picture or open the
 * scanner (EXTRA_FROM_CAPTURE: opened from the scanner, which the scan button then returns to).
 */
public class MyCardQrCodeActivity extends ActionBarActivity {

    /** True while the enlarged QR dialog is open. */
    boolean isQrDialogShowing = false;

    private boolean fromCapture;
    private ImageView qrImageView;
    private String qrPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_card_qrcode);
        fromCapture = getIntent().getBooleanExtra("EXTRA_FROM_CAPTURE", false);
        qrPath = new File(getCacheDir(), "my_card_qr.jpg").getPath();
        qrImageView = (ImageView) findViewById(R.id.iv_qrcodeImageView);
        qrImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrDialog();
            }
        });
        findViewById(R.id.btn_scan_qr).setOnClickListener(new MyCardQrScanClickListener(this));
        findViewById(R.id.ll_share_qr).setOnClickListener(new ShareTagClickListener(this));
        if (savedInstanceState == null) {
            PreOperationDialogFragment dialog = PreOperationDialogFragment.newInstance(new MyCardQrCodeListener(this));
            dialog.setFromType(5);
            dialog.show(getSupportFragmentManager(), "MyCardQrCodeActivity_PreOperationDialogFragment");
        } else {
            loadQrCode();
        }
    }

    /** Shows the own card's name, avatar and QR code; with no own card the screen closes. */
    void loadQrCode() {
        final long cardId = Util.getMyCardId(this);
        if (cardId <= 0) {
            new AlertDialog.Builder(this).setTitle(R.string.dlg_title)
                    .setMessage(R.string.c_text_qr_share_failed).setCancelable(false)
                    .setPositiveButton(R.string.ok_button, new FinishOnClickListener(this)).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ContactInfo info = CloudUtil.buildContactInfo(MyCardQrCodeActivity.this, cardId);
                final Bitmap qr = createQrImage(cardId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (qr == null) {
                            new AlertDialog.Builder(MyCardQrCodeActivity.this).setTitle(R.string.dlg_title)
                                    .setMessage(R.string.c_text_qr_share_failed).setCancelable(false)
                                    .setPositiveButton(R.string.ok_button, new MyCardQrFinishListener(MyCardQrCodeActivity.this))
                                    .show();
                            return;
                        }
                        qrImageView.setImageBitmap(qr);
                        if (info != null) {
                            ((TextView) findViewById(R.id.tv_name)).setText(info.getName());
                            String avatar = info.getAvatarLocalPath();
                            if (!TextUtils.isEmpty(avatar)) {
                                ImageLoader2.getInstance(null).loadImage(avatar,
                                        (ImageView) findViewById(R.id.iv_avatar), new QrBitmapCallback(MyCardQrCodeActivity.this));
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /** The QR image of the card's vCard, saved at qrPath; null when it cannot be made. */
    private Bitmap createQrImage(long cardId) {
        String vcard = ViewCard.buildVCard(this, cardId, true);
        QRCode_Engine engine = QRCode_Engine.getInstance();
        if (TextUtils.isEmpty(vcard) || engine == null || engine.createRawQRFromVCard(vcard) <= 0
                || engine.saveQRImageToFile(qrPath) <= 0) {
            return null;
        }
        return BitmapFactory.decodeFile(qrPath);
    }

    /** The QR code enlarged in a dialog, one at a time. */
    private void showQrDialog() {
        if (isQrDialogShowing || !new File(qrPath).exists()) {
            return;
        }
        isQrDialogShowing = true;
        ImageView big = new ImageView(this);
        big.setImageBitmap(BitmapFactory.decodeFile(qrPath));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(big).create();
        dialog.setOnDismissListener(new QrDialogDismissListener(this));
        dialog.show();
    }

    /**
     * Shares the QR picture: to the app of packageName (the share row's tag) when it is installed,
     * else through the chooser.
     */
    void shareQrCode(Context context, String packageName) {
        File file = new File(qrPath);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider.provider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            intent.setPackage(null);
        }
        context.startActivity(Intent.createChooser(intent, getString(R.string.c_text_share_dlg_title)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Opened from the scanner, the scanner is still behind this screen.
            if (!fromCapture) {
                Intent intent = new Intent();
                intent.putExtra("add_qr_code", true);
                CaptureLauncher.startCapture(this, -1, intent);
            }
            finish();
        }
    }

    /** Clears the pending update of an assistant message once the user has acted on it. */
    public static class MessageTask implements Runnable {
        private final String msgId;
        private final Application app;

        public MessageTask(String msgId, Application app) {
            this.msgId = msgId;
            this.app = app;
        }

        @Override
        public void run() {
            CardUpdateHelper.removeCardUpdate(app, msgId);
        }
    }
}
