/*
 * Recounts the checked rows of the import list on every tap and passes the result to
 * updateSelectionState on ImportPhoneContactsActivity.
 */
package com.pelrofen.camcard.cardholder;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;

import app.util.AppUtils;

class ContactCheckItemClickListener implements AdapterView.OnItemClickListener {
    final ImportPhoneContactsActivity activity;

    ContactCheckItemClickListener(ImportPhoneContactsActivity importPhoneContactsActivity) {
        activity = importPhoneContactsActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SparseBooleanArray checkedItemPositions = activity.listView.getCheckedItemPositions();
        // getCheckedItemPositions returns null when the list is not in a choice mode, so nothing
        // is reported then.
        if (checkedItemPositions != null) {
            int size = 0;
            // The array can hold unchecked positions with false values, so size counts only true
            // entries. For example, {0:true, 3:false, 5:true} gives 2.
            for (int i = 0; i < checkedItemPositions.size(); i++) {
                if (checkedItemPositions.valueAt(i)) {
                    size++;
                }
            }
            activity.logger.debug(AppUtils.newBuilderOf("mOnItemClickListener check state=").append(checkedItemPositions.get(position))
                    .append(" size=").append(size).append(" arg2 =").append(position).toString());
            // Passes whether any position is checked, the checked count, and the array itself.
            activity.updateSelectionState(size > 0, size, checkedItemPositions);
        }
    }
}
