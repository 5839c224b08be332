/*
 * A fragment with no UI of its own that starts activities or intent senders and hands their
 * activity and permission results to a single ResultListener. The listener is dropped in
 * onDestroy, so results that arrive after that go nowhere.
 */
package com.pelrofen.pay.base.result;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class ResultFragment extends Fragment {

    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener != null) listener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (listener != null) listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * pendingIntent must not be null. On a SendIntentException the listener receives a cancelled
     * result for the request code.
     */
    public void startIntentSender(PendingIntent pendingIntent, int requestCode) {
        try {
            // Fill-in intent, flags and options are passed as null and zero, so the sender runs as
            // it was built; its result comes back through onActivityResult under requestCode.
            startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // A failed send reaches the listener as RESULT_CANCELED with null data, the same shape
            // as a user backing out.
            if (listener != null) listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }
}
