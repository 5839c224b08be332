package com.pelrofen.camcard.teamwork.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.BitmapLoader;
import com.pelrofen.camcard.chat.util.AvatarLoader;
import com.pelrofen.camcard.teamwork.data.TeamCardBean;
import com.pelrofen.view.RoundRectImageView;

/**
 * Puts the loaded avatar and the card name's initials into the view. The adapter argument is not
 * kept.
 */
class TeamCardAvatarCallback implements AvatarLoader.AvatarCallback {
    final TeamCardBean teamCard;

    TeamCardAvatarCallback(TeamCardAdapter adapter, TeamCardBean teamCard) {
        this.teamCard = teamCard;
    }

    @Override
    public void onAvatarLoaded(Bitmap bitmap, View view) {
        // The view must be a RoundRectImageView, or this cast throws.
        RoundRectImageView imageView = (RoundRectImageView) view;
        imageView.setAvatar(bitmap, BitmapLoader.getInitials(teamCard.getName()), teamCard.getName());
    }
}
