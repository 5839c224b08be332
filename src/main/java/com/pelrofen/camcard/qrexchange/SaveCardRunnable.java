/*
 * Runs on a background thread to import the previewed card. It sends message 100 to the activity's
 * handler before starting, then 101 on success or 102 on failure.
 */
package com.pelrofen.camcard.qrexchange;

import com.pelrofen.camcard.cardholder.ContactInfo2;
import com.pelrofen.camcard.cardholder.UnZipCardFileActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.File;

class SaveCardRunnable implements Runnable{
    final CardPreviewActivity activity;
    SaveCardRunnable(CardPreviewActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.handler.sendEmptyMessage(100);
        ContactInfo2 info = new ContactInfo2();
        info.source = activity.vcardText;
        File file = new File(activity.imagePath);
        // Stores only the file name of the rendered image, not its full path.
        info.phone = file.getName();
        long id = UnZipCardFileActivity.importCard(activity.getApplication(),
                activity.cardEntry,
                info,
                null,
                activity.queryGroupAccount(activity.groupId),
                5,
                -1L,
                false,false);
        // A positive id means the import created a card, and a sync is then requested; zero or a
        // negative id reports failure.
        if(id > 0){
            activity.handler.sendEmptyMessage(101);
            ProviderSyncHelper.requestAutoSync(activity);
        } else {
            activity.handler.sendEmptyMessage(102);
        }
    }

}
