package com.pelrofen.camcard.cardholder;

import android.os.AsyncTask;

/**
 * IntroCardsActivity's share: packs and encrypts the cards off the UI thread behind the progress
 * dialog (id 10), then sends the share mail, with the packed file when packing worked.
 */
class PackCardsTask extends AsyncTask<Void, Void, Boolean> {
    private final IntroCardsActivity activity;

    PackCardsTask(IntroCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(10);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return activity.packAndEncryptCards();
    }

    @Override
    protected void onPostExecute(Boolean packed) {
        activity.removeDialog(10);
        IntroCardsActivity.sendShareIntent(activity, packed ? activity.sharedFilePath : null);
    }
}
