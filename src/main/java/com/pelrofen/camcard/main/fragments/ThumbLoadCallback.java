/*
 * Binds one card list row from the card summary that CardThumbLoader read. bindItem sets the row's
 * texts, then writes the card's five image sources into the tags array shared with the constructor
 * and passes it to adapter.loadAvatars. It finishes with adapter.updateVisibility. The tags must
 * be filled before loadAvatars reads them.
 */
package com.pelrofen.camcard.main.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.CardThumbLoader;

/** Fills a card list row from the card that CardThumbLoader read for it. */
class ThumbLoadCallback implements CardThumbLoader.ViewBinder {

    final IndexAdapter adapter;
    final int viewType;
    /**
     * Overwritten on every bind, so it holds only the most recent card's image sources.
     */
    final String[] tags;
    final String searchText;

    ThumbLoadCallback(IndexAdapter adapter, int viewType, String[] tags, String searchText) {
        this.adapter = adapter;
        this.viewType = viewType;
        this.tags = tags;
        this.searchText = searchText;
    }

    @Override
    public void bindItem(CardThumbLoader.ViewHolderBase aViewHolder, Util.CardSummary itemData) {
        IndexAdapter.ViewHolder holder = (IndexAdapter.ViewHolder) aViewHolder;
        // The created time replaces the search tag only outside search and outside Fail mode.
        if (!adapter.showSearchTag && adapter.indexMode != IndexAdapter.IndexMode.Fail) {
            holder.searchTagText.setVisibility(View.GONE);
            holder.createdTimeText.setText(itemData.createdTime);
        }
        String name = itemData.name;
        // With the first-last display setting, the alternate name is shown instead.
        if (Util.isDisplayFirstLast(BcrApplication.getAppInstance())) {
            name = itemData.alternateName;
        }
        // An empty name falls back to a label: viewType 1 gets the in-recognition title, any other
        // type gets the no-name label.
        if (TextUtils.isEmpty(name)) {
            name = adapter.context.getString(R.string.no_name_label);
            if (viewType == 1) {
                name = adapter.context.getString(R.string.c_title_in_recog);
            }
        }
        if (adapter.indexMode != IndexAdapter.IndexMode.Fail) {
            holder.nameText.setText(name);
            holder.tagText.setText(itemData.tagText);
        }

        // the avatar stands in for the card picture only when the card has no picture but an avatar
        boolean showAvatar = TextUtils.isEmpty(itemData.cardImagePath)
                && TextUtils.isEmpty(itemData.cardThumbPath)
                && !(TextUtils.isEmpty(itemData.avatarPath) && TextUtils.isEmpty(itemData.imAvatarPath)
                && TextUtils.isEmpty(itemData.imAvatarUrl));

        // same array as tags, in the order loadAvatars reads: avatar path, card picture, avatar
        // url, thumbnail path, thumbnail url
        String[] localTags = tags;
        // True only in IM mode when the card has an IM avatar path or url; otherwise slot 0 takes
        // the plain avatar path and slot 2 stays null.
        boolean imAvatar = adapter.indexMode == IndexAdapter.IndexMode.IM
                && !(TextUtils.isEmpty(itemData.imAvatarPath) && TextUtils.isEmpty(itemData.imAvatarUrl));
        localTags[0] = imAvatar ? itemData.imAvatarPath : itemData.avatarPath;
        localTags[1] = itemData.cardImagePath;
        localTags[2] = imAvatar ? itemData.imAvatarUrl : null;
        localTags[3] = itemData.cardThumbPath;
        localTags[4] = null;

        ImageView cardImage = holder.cardImage;
        ImageView avatarImage = holder.avatarImage;
        ImageView avatarImImage = holder.avatarImImage;

        // The icon follows the same IM-or-plain choice as the avatar slots.
        int iconType = imAvatar ? itemData.imAvatarIcon : itemData.avatarIcon;

        // the avatar's cache key: the card's own
        String key = String.valueOf(itemData.cardId);

        // Receives tags, the same array just filled through localTags.
        adapter.loadAvatars(tags, cardImage, avatarImage,
                avatarImImage, showAvatar, name, key, iconType);
        adapter.updateVisibility(holder);
    }
}
