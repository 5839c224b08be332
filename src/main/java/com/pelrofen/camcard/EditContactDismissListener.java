/*
 * Runs when EditContactActivity2's label dialog is dismissed. If the activity has a custom label
 * flagged, it writes the entry's current label type and text back through setLabel; otherwise
 * dismissal changes nothing.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

import com.pelrofen.camcard.entity.ContactEntry;

class EditContactDismissListener implements DialogInterface.OnDismissListener
{
    final ContactEntry contactEntity;
    final EditContactActivity2 activity;

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (activity.hasCustomLabel)  {
            contactEntity.setLabel(contactEntity.labelType, contactEntity.labelText);
        }
    }

    EditContactDismissListener(EditContactActivity2 editContactActivity, ContactEntry contactEntry)
    {
        activity=editContactActivity;
        contactEntity = contactEntry;
    }
}
