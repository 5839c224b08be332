/*
 * Finds the saved card whose hypercard_id equals the recognized result's HcUserId and opens its
 * card view by contact_id when one is found. The current activity closes in every case.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

/** "View card" of the same-card notice: the saved card with this hypercard id opens instead. */
class SameCardConfirmListener implements DialogInterface.OnClickListener {
    final ImageProcessFragment fragment;

    SameCardConfirmListener(ImageProcessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        // -1 stays when no row matches, and any ID not above 0 skips the card view, so the screen
        // just closes.
        long contactId = -1;
        Cursor cursor = activity.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[]{"_id"}, "hypercard_id=?",
                new String[]{fragment.featureResult.result.getHcUserId()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row's _id is used, and the cursor is closed once it has
                // been read.
                contactId = cursor.getLong(0);
            }
            cursor.close();
        }
        if (contactId > 0) {
            Intent intent = new Intent(activity, CardViewFragment.Activity.class);
            intent.putExtra("contact_id", contactId);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
