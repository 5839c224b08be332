/*
 * Turns a drag-and-drop of category rows into a group index update on CardCategoryManage.
 */
package com.pelrofen.camcard.cardholder;

import com.pelrofen.log.LogAgent2;
import com.pelrofen.view.TouchInterceptor;

class CategoryDropListener implements TouchInterceptor.DropListener {
    final CardCategoryManage manager;

    CategoryDropListener(CardCategoryManage cardCategoryManage) {
        manager = cardCategoryManage;
    }

    public void drop(int from, int to) {
        // Dropping a row back on its own position is ignored, so no events are logged and no
        // update is made.
        if (from != to) {
            LogAgent2.logEvent(2106);
            LogAgent2.logEvent(5004);
            manager.updateGroupIndex(from, to, false);
        }
    }
}
