package com.pelrofen.camcard.cardholder;

import android.view.View;

import com.pelrofen.camcard.ViewIds;

/**
 * The card list's group menu, for the group shown: new group, rename, choose members, pick cards to
 * take out of it (selection mode), delete. The menu closes after the tap.
 */
class GuideClickListener implements View.OnClickListener {
    private final CardHolderList list;

    GuideClickListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        if (list.groupPopup.isShowing()) {
            list.groupPopup.dismiss();
        }
        int id = view.getId();
        if (id == ViewIds.group_popup_new) {
            list.showNewGroupDialog();
        } else if (id == ViewIds.group_popup_rename) {
            list.showRenameGroupDialog(list.currentGroupName, list.currentGroupId);
        } else if (id == ViewIds.group_popup_members) {
            list.selectGroupMembers(list.currentGroupId);
        } else if (id == ViewIds.group_popup_remove) {
            list.checkedIds.clear();
            list.selectedCountView.setText("0");
            list.setViewMode(ViewMode.MULTI_SELECT);
            list.updateHeaderState(false, false);
        } else if (id == ViewIds.group_popup_delete) {
            list.confirmDeleteGroup(list.currentGroupId, list.currentGroupName);
        }
    }
}
