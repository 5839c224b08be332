/*
 * After the pre-operation dialog confirms, saves a shared card into the holder on a worker thread
 * and requests an auto sync. Back on the UI thread, it closes the screen when the save returned a
 * positive id and shows a save-failed toast otherwise. Cancelling does nothing.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.tsapp.sync.CardSyncHelper;

/**
 * Saving a card received in a message, once signed in: the card goes into the card holder (no
 * group) off the main thread; saved, the screen closes, else the failure is told.
 */
class CustomPreOperationListener implements PreOperationDialogFragment.ResultListener {
    final LocalShortCardViewFragment fragment;
    final SharedCardInfo.CardInfoData card;

    CustomPreOperationListener(LocalShortCardViewFragment fragment, SharedCardInfo.CardInfoData card) {
        this.fragment = fragment;
        this.card = card;
    }

    @Override
    public void onConfirm() {
        final Activity activity = fragment.getActivity();
        // A detached fragment has no activity, and without a card there is nothing to save, so
        // both cases end silently.
        if (activity == null || card == null) {
            return;
        }
        // Both the worker thread and the toast use the application context rather than the
        // activity.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long id = CardSyncHelper.saveCardInGroup(context, -1, CardSyncHelper.fromSharedCard(card), 0, -1, false);
                // The sync is requested whatever the save returned.
                ProviderSyncHelper.requestAutoSync(context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a positive id counts as saved. An id of 0 or -1 gives the toast,
                        // and the screen stays open.
                        if (id > 0) {
                            activity.finish();
                        } else {
                            Toast.makeText(context, R.string.c_msg_save_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCancel() {
    }
}
