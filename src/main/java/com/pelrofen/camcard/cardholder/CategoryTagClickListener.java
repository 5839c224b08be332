package com.pelrofen.camcard.cardholder;

import android.view.View;

import com.pelrofen.camcard.Util;

/**
 * Asks to delete the category whose cursor position is stored in the clicked view's tag.
 */
class CategoryTagClickListener implements View.OnClickListener {
    final CardCategoryManage manager;

    CategoryTagClickListener(CardCategoryManage cardCategoryManage) {
        manager = cardCategoryManage;
    }

    public void onClick(View v) {
        // The tag must be an Integer position; any other tag makes this cast throw.
        int pos = ((Integer) v.getTag()).intValue();
        manager.cursor.moveToPosition(pos);
        long gid = manager.cursor.getLong(0);
        Util.d("CardCategoryManage", "onClick() pos = " + pos + " id = " + gid + " name " + manager.cursor.getString(1));
        manager.confirmDelete(gid);
    }
}
