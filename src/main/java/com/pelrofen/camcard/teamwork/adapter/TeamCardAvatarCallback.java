/*
 * Receives a name avatar bitmap from AvatarLoader and draws it into the card row's avatar view
 * together with the card's name and the name index key that ChatMediaUtils derives from that name.
 */
package com.pelrofen.camcard.teamwork.adapter;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.teamwork.data.TeamCardBean;
import com.pelrofen.view.RoundRectImageView;

class TeamCardAvatarCallback implements AvatarLoader.LoadCallback {
    final TeamCardBean teamCard;

    TeamCardAvatarCallback(TeamCardAdapter adapter, TeamCardBean teamCard) {
        this.teamCard = teamCard;
    }

    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        // The cast requires the loader to hand back a RoundRectImageView; any other view type
        // throws here.
        RoundRectImageView imageView = (RoundRectImageView) view;
        imageView.setAvatar(bitmap, ChatMediaUtils.getNameIndexKey(teamCard.getName()), teamCard.getName());
    }
}
