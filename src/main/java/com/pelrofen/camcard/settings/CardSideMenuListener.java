/*
 * Handles the front, back and discard popup menu for one card tile on the merge detail screen,
 * keeping the activity's chosen front card, chosen back card and unselected list in step with the
 * tile's tag text and backgrounds. Each listener holds one tile's views and its ContactItem. All
 * tiles share the activity's frontCardView, frontCard, backCardView, backCard and unselectedItems
 * fields, so picking a role for one tile demotes the tile that held it before. A tile is
 * identified by the parent view of its image layout, compared by reference.
 */
package com.pelrofen.camcard.settings;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.pelrofen.BCRLite.R;

class CardSideMenuListener implements PopupMenu.OnMenuItemClickListener {

    final MergerContactDetailActivity.ContactItem contactItem;

    final MergerContactDetailActivity activity;

    final View tagLayout;

    /**
     * The parent of this layout is the whole tile view that gets stored in frontCardView or
     * backCardView and compared against them.
     */
    final View imageLayout;

    final TextView tagText;

    CardSideMenuListener(MergerContactDetailActivity owner, TextView textView, View tagLayout, View imageLayout, MergerContactDetailActivity.ContactItem contactItem) {
        this.activity = owner;
        this.tagText = textView;
        this.tagLayout = tagLayout;
        this.imageLayout = imageLayout;
        this.contactItem = contactItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_item_front) {
            MergerContactDetailActivity frontOwner = this.activity;
            // Demote the previous front tile: its item goes back into unselectedItems once,
            // because the contains check keeps duplicates out, and its tile is restyled grey with
            // the discard tag. If this tile was already front, it is demoted here and then
            // promoted again below, ending blue and out of the list.
            if (frontOwner.frontCardView != null) {
                MergerContactDetailActivity.ContactItem previousFront = frontOwner.frontCard;
                if (!frontOwner.unselectedItems.contains(previousFront)) {
                    this.activity.unselectedItems.add(previousFront);
                }
                this.activity.frontCardView.findViewById(R.id.rl_image_card_layout).setBackgroundResource(R.drawable.layer_not_choose_grey_side);
                this.activity.frontCardView.findViewById(R.id.ll_card_tag_layout).setBackgroundResource(R.drawable.layer_gray_bottom_left);
                ((TextView) this.activity.frontCardView.findViewById(R.id.tv_card_tag)).setText(R.string.cc_base_10_discard);
            }
            this.tagText.setText(R.string.cc_base_10_front);
            this.tagLayout.setBackgroundResource(R.drawable.layer_blue_bottom_left);
            this.imageLayout.setBackgroundResource(R.drawable.layer_choose_blue_side);
            MergerContactDetailActivity backOwner = this.activity;
            // A tile holds only one role, so if it was the back card the back slot is emptied; it
            // is not restyled grey because this tile is being restyled as front.
            if (backOwner.backCardView == this.imageLayout.getParent()) {
                MergerContactDetailActivity resetOwner = this.activity;
                resetOwner.backCardView = null;
                resetOwner.backCard = null;
            }
            this.activity.frontCardView = (View) this.imageLayout.getParent();
            this.activity.frontCard = this.contactItem;
            MergerContactDetailActivity selectOwner = this.activity;
            // The chosen item must not stay among the unselected ones.
            if (selectOwner.unselectedItems.contains(this.contactItem)) {
                this.activity.unselectedItems.remove(this.contactItem);
            }
        } else if (menuItem.getItemId() == R.id.menu_item_back) {
            MergerContactDetailActivity backOwner = this.activity;
            if (backOwner.backCardView != null) {
                MergerContactDetailActivity.ContactItem previousBack = backOwner.backCard;
                if (!backOwner.unselectedItems.contains(previousBack)) {
                    this.activity.unselectedItems.add(previousBack);
                }
                this.activity.backCardView.findViewById(R.id.rl_image_card_layout).setBackgroundResource(R.drawable.layer_not_choose_grey_side);
                this.activity.backCardView.findViewById(R.id.ll_card_tag_layout).setBackgroundResource(R.drawable.layer_gray_bottom_left);
                ((TextView) this.activity.backCardView.findViewById(R.id.tv_card_tag)).setText(R.string.cc_base_10_discard);
            }
            this.tagText.setText(R.string.cc_base_10_back);
            this.tagLayout.setBackgroundResource(R.drawable.layer_blue_bottom_left);
            this.imageLayout.setBackgroundResource(R.drawable.layer_choose_blue_side);
            // Mirror of the front case: a tile that was front loses that role when it becomes
            // back.
            if (this.activity.frontCardView == this.imageLayout.getParent()) {
                MergerContactDetailActivity resetOwner = this.activity;
                resetOwner.frontCardView = null;
                resetOwner.frontCard = null;
            }
            this.activity.backCardView = (View) this.imageLayout.getParent();
            this.activity.backCard = this.contactItem;
            if (this.activity.unselectedItems.contains(this.contactItem)) {
                this.activity.unselectedItems.remove(this.contactItem);
            }
        } else if (menuItem.getItemId() == R.id.menu_item_discard) {
            MergerContactDetailActivity frontOwner = this.activity;
            MergerContactDetailActivity.ContactItem currentFront = frontOwner.frontCard;
            // The item slots are matched by value text with TextUtils.equals, not by reference,
            // while the view slots below are matched by tile identity.
            if (currentFront != null && TextUtils.equals(currentFront.value, this.contactItem.value)) {
                this.activity.frontCard = null;
            }
            MergerContactDetailActivity backOwner = this.activity;
            MergerContactDetailActivity.ContactItem currentBack = backOwner.backCard;
            if (currentBack != null && TextUtils.equals(currentBack.value, this.contactItem.value)) {
                this.activity.backCard = null;
            }
            MergerContactDetailActivity discardOwner = this.activity;
            if (!discardOwner.unselectedItems.contains(this.contactItem)) {
                this.activity.unselectedItems.add(this.contactItem);
            }
            if (this.activity.frontCardView == this.imageLayout.getParent()) {
                this.activity.frontCardView = null;
            }
            if (this.activity.backCardView == this.imageLayout.getParent()) {
                this.activity.backCardView = null;
            }
            this.tagText.setText(R.string.cc_base_10_discard);
            this.tagLayout.setBackgroundResource(R.drawable.layer_gray_bottom_left);
            this.imageLayout.setBackgroundResource(R.drawable.layer_not_choose_grey_side);
        }
        // Returning true marks every menu click as consumed, including ids that match none of the
        // three branches.
        return true;
    }
}
