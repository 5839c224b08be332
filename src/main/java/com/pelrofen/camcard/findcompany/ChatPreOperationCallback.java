package com.pelrofen.camcard.findcompany;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.tianshu.enterpriseinfo.EmployeeItem;

/**
 * Once signed in: a card in the holder (card_type 1) opens the chat, anyone else gets the
 * message box of an exchange request.
 */
class ChatPreOperationCallback implements PreOperationDialogFragment.ResultListener {
    final EmployeelistActivity activity;
    final EmployeeItem item;

    ChatPreOperationCallback(EmployeelistActivity activity, EmployeeItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onConfirm() {
        if (item.card_type == 1) {
            activity.openChat(item);
        } else {
            activity.showInputDialog(item);
        }
    }

    @Override
    public void onCancel() {
    }
}
