/*
 * Saves the name typed in the category dialog and reloads the list. With no name being edited it
 * adds a new category; otherwise it updates the one with groupId.
 */
package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

import app.util.AppUtils;

class CategorySaveListener implements DialogInterface.OnClickListener {
    final CardCategoryManage manager;

    CategorySaveListener(CardCategoryManage cardCategoryManage) {
        manager = cardCategoryManage;
    }

    public void onClick(DialogInterface dialog, int which) {
        String name = AppUtils.getTrimmedText(manager.nameEdit);
        if (manager.editingName == null) {
            manager.addCategory(name, null);
        } else {
            manager.updateCategory(name, null, manager.groupId);
        }
        // After an edit that began from a list tap, the list reloads at the tapped row and the
        // restore state is reset to -1.
        if (manager.dirty) {
            manager.position = manager.restoredPosition;
            manager.loadCategories();
            manager.dirty = false;
            manager.restoredPosition = -1;
        } else {
            // A newly added category resets the list position to the top.
            if (manager.editingName == null) {
                manager.position = 0;
            }
            manager.loadCategories();
        }
        manager.editingName = null;
    }
}
