package com.pelrofen.camcard.main.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.cardloader.ItemHolder;
import com.pelrofen.camcard.main.cardloader.ViewBinder;

class CardItemBinder implements ViewBinder {

    final IndexAdapter adapter;
    final int viewType;
    final String[] tags;
    final String searchText;

    CardItemBinder(IndexAdapter adapter, int viewType, String[] tags, String searchText) {
        this.adapter = adapter;
        this.viewType = viewType;
        this.tags = tags;
        this.searchText = searchText;
    }

    @Override
    public void bindItem(ItemHolder aViewHolder, Util.CardSummary itemData) {
        IndexAdapter.ViewHolder holder = (IndexAdapter.ViewHolder) aViewHolder;
        // created time set and search tag hidden only outside search and outside Fail mode
        if (!adapter.searching && adapter.indexMode != IndexAdapter.IndexMode.Fail) {
            holder.searchTagView.setVisibility(View.GONE);
            holder.createdTimeView.setText(itemData.createdTime);
        }
        String name = itemData.name;
        if (Util.useAlternateName(BcrApplication.getAppInstance())) {
            name = itemData.alternateName;
        }
        // empty names fall back to a label; view type 1 shows the in-recognition title instead
        if (TextUtils.isEmpty(name)) {
            name = adapter.mContext.getString(R.string.no_name_label);
            if (viewType == 1) {
                name = adapter.mContext.getString(R.string.c_title_in_recog);
            }
        }
        // in Fail mode the name and tag views keep whatever they held
        if (adapter.indexMode != IndexAdapter.IndexMode.Fail) {
            holder.nameView.setText(name);
            holder.tagView.setText(itemData.tagText);
        }

        // card image is shown when a card picture exists or there is no avatar source at all
        boolean showCardImage = !TextUtils.isEmpty(itemData.cardImagePath)
                || !TextUtils.isEmpty(itemData.cardThumbPath)
                || TextUtils.isEmpty(itemData.avatarPath) && TextUtils.isEmpty(itemData.imAvatarPath)
                && TextUtils.isEmpty(itemData.imAvatarUrl);

        // same array as tags, so bindImages sees these writes; order is card image, avatar, thumb,
        // IM avatar path, IM avatar url
        String[] localTags = tags;
        localTags[0] = itemData.cardImagePath;
        localTags[1] = itemData.avatarPath;
        localTags[2] = itemData.cardThumbPath;
        localTags[3] = itemData.imAvatarPath;
        localTags[4] = itemData.imAvatarUrl;

        ImageView cardImage = holder.cardImage;
        ImageView avatarImage = holder.avatarImage;
        ImageView avatarImImage = holder.avatarImImage;

        int defaultIcon = itemData.avatarIcon;
        int iconType;
        // the IM avatar icon applies as soon as either IM source is set
        if (TextUtils.isEmpty(localTags[3]) && TextUtils.isEmpty(tags[4])) {
            iconType = defaultIcon;
        } else {
            iconType = itemData.imAvatarIcon;
        }

        // name now carries the text passed to bindImages: the search text if any, else the
        // highlight text
        if (!TextUtils.isEmpty(searchText)) {
            name = searchText;
        } else {
            name = itemData.highlightText;
        }

        adapter.bindImages(tags, cardImage, avatarImage,
                avatarImImage, showCardImage, itemData.cardId, name, iconType);
        adapter.updatePanels(holder);
    }
}
