package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Saves BcrGroupSetting's picked groups for its contacts off the UI thread, behind the progress
 * dialog (id 11, one step a contact), then ends the screen with RESULT_OK.
 */
class SaveGroupsTask extends AsyncTask<Void, Void, Void> {
    private final BcrGroupSetting activity;

    SaveGroupsTask(BcrGroupSetting activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.maxProgress = activity.idList.length;
        activity.showDialog(11);
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.updateContactGroups();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.removeDialog(11);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
