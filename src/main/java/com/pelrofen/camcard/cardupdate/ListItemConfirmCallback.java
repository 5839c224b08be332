/*
 * Picks the screen that opens after the pre-operation dialog confirms a tap on a card update row.
 * Rows with status 1 open the card view, for the row's contact when the subtype is 1 or for the
 * user's own card when it is 3. Other statuses open the compare screen for subtype 1, passing the
 * contact id and the entity, or the my-card update screen for subtype 3. Other subtypes open
 * nothing.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.Intent;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.entity.CardUpdateEntity;
import com.pelrofen.camcard.message.fragment.UpdateMyCardFragment;
import com.pelrofen.log.LogAgent2;

class ListItemConfirmCallback implements PreOperationDialogFragment.ResultListener {
    final CardUpdateEntity entity;
    final CardUpdateListFragment.CardUpdateItem item;
    final CardUpdateListFragment fragment;
    final long contactId;

    /**
     * The last argument is the contact id read from the row view's tag.
     */
    ListItemConfirmCallback(CardUpdateListFragment cardUpdateListFragment, CardUpdateEntity cardUpdateEntity, CardUpdateListFragment.CardUpdateItem cardUpdateItem, long j) {
        this.fragment = cardUpdateListFragment;
        this.entity = cardUpdateEntity;
        this.item = cardUpdateItem;
        this.contactId = j;
    }

    @Override
    public void onConfirm() {
        if (this.entity.process_status == 1) {
            this.fragment.getActivity();
            LogAgent2.logAction(5351);
            if (this.item.type == 1) {
                Intent intent = new Intent(this.fragment.getActivity(), CardViewFragment.Activity.class);
                // Uses the item's contactId, which getView also wrote into the tag passed as
                // this.contactId.
                intent.putExtra("contact_id", this.item.contactId);
                this.fragment.startActivity(intent, null);
            } else if (this.item.type == 3) {
                Intent intent = new Intent(this.fragment.getActivity(), CardViewFragment.Activity.class);
                intent.putExtra("contact_id", Util.getMyCardId(this.fragment.getActivity()));
                this.fragment.startActivity(intent, null);
            }
        } else if (this.item.type == 1) {
            Intent intent = new Intent(this.fragment.getActivity(), CardUpdateCompareFragment2.Activity.class);
            intent.putExtra("intent_contactId", this.contactId);
            // The entity is passed whole as an extra, so CardUpdateEntity must be serializable or
            // parcelable for this call to compile.
            intent.putExtra("intent_cardUpdateEntity", this.entity);
            this.fragment.startActivity(intent, null);
        } else if (this.item.type == 3) {
            Intent intent = new Intent(this.fragment.getActivity(), UpdateMyCardFragment.Activity.class);
            this.fragment.startActivity(intent, null);
        }
    }

    @Override
    public void onCancel() {
    }
}
