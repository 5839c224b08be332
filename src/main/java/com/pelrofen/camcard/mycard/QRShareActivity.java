package com.pelrofen.camcard.mycard;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardholder.ViewCard;
import com.pelrofen.qrcode.QRCode_Engine;

import java.io.File;

/**
 * Shows a card (the intent's data, a card uri) as a QR code holding its vCard, for another phone
 * to scan. The vCard is cut to what a QR code holds, as the card view's QR export does.
 */
public class QRShareActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_share);
        final long cardId = ContentUris.parseId(getIntent().getData());
        final String qrPath = new File(getCacheDir(), "qr_share.jpg").getPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap qr = createQrImage(cardId, qrPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (qr != null) {
                            ((ImageView) findViewById(R.id.qr_share_image)).setImageBitmap(qr);
                        } else {
                            Toast.makeText(QRShareActivity.this, R.string.c_text_qr_share_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /** The QR image of the card's vCard, saved at qrPath; null when it cannot be made. */
    private Bitmap createQrImage(long cardId, String qrPath) {
        String vcard = ViewCard.buildVCard(this, cardId, true);
        QRCode_Engine engine = QRCode_Engine.getInstance();
        if (engine == null || engine.createRawQRFromVCard(vcard) <= 0 || engine.saveQRImageToFile(qrPath) <= 0) {
            return null;
        }
        return BitmapFactory.decodeFile(qrPath);
    }
}
