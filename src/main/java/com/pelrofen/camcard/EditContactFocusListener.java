/*
 * Reacts to field events on the edit-contact screen. It tracks the focused entry so that only the
 * focused organization entry carries the extra flag. It also drives the card image: once
 * isColorChanged is set it posts ContactTopImageRunnable2 to move the image to the field at once.
 * Before that, it only stores the position in lastEditPosition for ContactTopImageRunnable to use
 * later.
 */
package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.OrganizationEntity;

class EditContactFocusListener implements ContactEntry.EntryListener {
    final EditContactActivity2 activity;
    /**
     * The entry that last received focus, null until the first focus event.
     */
    private ContactEntry current;

    EditContactFocusListener(EditContactActivity2 editContactActivity2) {
        this.activity = editContactActivity2;
        current = null;
    }

    @Override
    public void onEntryChanged(ContactEntry contactEntry) {
        // Any edit of a field counts as an unsaved change.
        activity.forceReload = true;
    }

    @Override
    public void onEntryRemoved(ContactEntry contactEntry) {
        // A removal is an unsaved change; an entry that was never saved leaves the list to save.
        this.activity.removeFieldItem(contactEntry);
    }

    @Override
    public void onEntryFocusChanged(ContactEntry contactEntry, View view, int[] iArr) {
        this.activity.logger.info("onfocus start " + contactEntry);
        ContactEntry previous = this.current;
        if (previous != null) {
            // Refocusing the same entry changes nothing, so its flag is not toggled off and on
            // again.
            if (previous != contactEntry) {
                if (previous instanceof OrganizationEntity) {
                    // region 使 前一个 公司EntryView 失去焦点
                    previous.setExtraFlag(false);
                    // endregion
                }
                this.current = contactEntry;
                if (contactEntry instanceof OrganizationEntity) {
                    // region 给此次 公司EntryView 上焦点
                    contactEntry.setExtraFlag(true);
                    // endregion
                }
            }
        } else {
            this.current = contactEntry;
            ContactEntry focused = this.current;
            if (focused instanceof OrganizationEntity) {
                // region 给此次 公司EntryView 上焦点
                focused.setExtraFlag(true);
                // endregion
            }
        }
        // When the card image is hidden, the positions are dropped and nothing is stored.
        if (this.activity.cardImageView.getVisibility() == View.VISIBLE) {
            if (this.activity.isColorChanged) {
                final int[] positions = iArr;
                activity.uiHandler.post(new ContactTopImageRunnable2(this, positions));
            } else {
                EditContactActivity2 editContactActivity2 = this.activity;
                editContactActivity2.lastEditPosition = iArr;
            }
        }
    }
}
