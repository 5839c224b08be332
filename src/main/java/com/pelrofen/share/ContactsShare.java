/*
 * Offers a share target that sends a card message to a chat contact. share either opens the
 * contact picker at once or, from a FragmentActivity, first shows a pre-operation dialog and opens
 * the picker only when the user confirms. The card message, id, name and source given to the
 * constructor are kept as they are and passed to the static helper, which packs them into extras
 * for the recent-chat list activity.
 */
package com.pelrofen.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.camcard.chat.RecentChatList;

import org.json.JSONException;

public class ContactsShare extends ShareAction {

    /**
     * Id returned by getAppId; WebCCShare returns the same string.
     */
    public static final String CLASS_CC_CONTACT = "share_cc_contact";

    private ShareCardMsg mShareCardMsg;
    private long mId;
    private String mName;
    private int mFrom;

    public ContactsShare(String label, Drawable icon, ShareCardMsg msg, long id,
                         String name, int from) {
        super(label, icon);
        this.mShareCardMsg = msg;
        mId = id;
        mName = name;
        mFrom = from;
    }

    @Override
    public String getAppId() {
        return CLASS_CC_CONTACT;
    }

    @Override
    public Intent share(final Context context, SharedData sharedData) {
        // Only a FragmentActivity has the support fragment manager the dialog needs, so any other
        // context skips the dialog and opens the chat list at once.
        if (context instanceof FragmentActivity) {
            PreOperationDialogFragment dialogFragment = PreOperationDialogFragment.newInstance(new PreOperationDialogFragment.ResultListener() {
                @Override
                public void onConfirm() {
                    // Runs only on confirm; onCancel below is empty, so cancelling opens no chat
                    // list.
                    shareCardToContact(context, mShareCardMsg,
                            mId, mName, mFrom);
                }

                @Override
                public void onCancel() {
                }
            });
            dialogFragment.setFromType(1);
            dialogFragment.setOnlyNeedLogin(!(false));
            // The arguments are set before show, because a fragment already added to a manager may
            // not take new ones.
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", true);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "_preoperation");
        } else {
            shareCardToContact(context, mShareCardMsg,
                    mId, mName, mFrom);
        }

        // Returns null in both branches; the share happens by starting the chat activity, not
        // through a returned intent.
        return null;
    }

    /**
     * Opens the chat list to pick the contact that gets the card message (card id, its name for the
     * confirmation and source go along).
     */
    static void shareCardToContact(Context context, ShareCardMsg msg, long cardId, String name, int from) {
        try {
            Intent intent = new Intent(context, RecentChatList.Activity.class);
            intent.putExtra("EXTRA_MESSAGE_INFO", msg.toJSONObject().toString());
            intent.putExtra("EXTRA_IS_SEND", true);
            intent.putExtra("EXTRA_SEND_CARD_ID", cardId);
            intent.putExtra("EXTRA_SEND_CARD_NAME", name);
            intent.putExtra("EXTRA_SEND_CARD_FROM", from);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
