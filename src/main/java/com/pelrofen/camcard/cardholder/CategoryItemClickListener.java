/*
 * Opens the edit flow for a tapped category. It reads the category's id and name from the
 * manager's cursor, marks the manager dirty and hands off to addCategory.
 */
package com.pelrofen.camcard.cardholder;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.BCRLite.R;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final CardCategoryManage manager;

    CategoryItemClickListener(CardCategoryManage cardCategoryManage) {
        manager = cardCategoryManage;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at or past the cursor's row count are ignored, since there would be no row to read.
        if (manager.cursor.getCount() <= position) {
            return;
        }
        manager.cursor.moveToPosition(position);
        manager.editingName = manager.cursor.getString(1);
        // A stored name of MyCards is shown with the localized label instead.
        if ("MyCards".equals(manager.editingName.trim())) {
            manager.editingName = manager.getString(R.string.label_mycard);
        }
        manager.groupId = manager.cursor.getLong(0);
        manager.dirty = true;
        manager.restoredPosition = position;
        manager.addCategory();
    }
}
