package com.pelrofen.camcard.cardholder;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.R;

import java.io.File;

/**
 * Exports the old card view's card as a QR code picture (QRCode_<card id>.png in the app's
 * folder) under progress dialog 3; the card's handler hears how it ended, and a saved picture's
 * place is shown.
 */
class ExportQRCodeTask extends AsyncTask<Void, Void, Integer> {
    private final ViewCard card;
    private final String path;

    ExportQRCodeTask(ViewCard card) {
        this.card = card;
        this.path = PathConstants.BCR_DIR + "QRCode_" + card.mCardId + ".png";
    }

    @Override
    protected void onPreExecute() {
        card.showDialog(3);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        new File(path).getParentFile().mkdirs();
        return ViewCard.generateQRCode(card, (int) card.mCardId, path);
    }

    @Override
    protected void onPostExecute(Integer result) {
        card.removeDialog(3);
        if (result == 1) {
            Toast.makeText(card, card.getString(R.string.qrcode_saved, path), Toast.LENGTH_LONG).show();
        }
    }
}
