/*
 * Carries a ContactsShare and its Context into the pre-operation dialog, so the card is sent only
 * after the user confirms and nothing is sent on cancel.
 */
package com.pelrofen.shareaction;

import android.content.Context;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.util.ShareUtil;

/** Sends the card once the pre-operation dialog is confirmed.
 */
class ContactsShareCallback implements PreOperationDialogFragment.ResultListener{
    final Context context;
    final ContactsShare share;

    ContactsShareCallback(ContactsShare share, Context context) {
        this.share = share;
        this.context = context;
    }

    @Override
    public void onConfirm() {
        // The fields are read at confirm time, so the send uses the same message, id and from
        // value as the direct path in ContactsShare.
        ShareCardMsg shareCardMsg= share.mShareCardMsg;
        ShareUtil.sendCardToContact(context, shareCardMsg,share.mId, share.mFrom);
    }

    @Override
    public void onCancel() {
        
    }
}
