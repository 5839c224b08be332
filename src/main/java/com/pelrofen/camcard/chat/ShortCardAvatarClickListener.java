/*
 * On a click, opens an AvatarDialogFragment with the contact's normal and large avatar URLs in its
 * arguments. The URLs are built at click time from activity.contactInfo, so any change made to it
 * after setup is picked up.
 */
package com.pelrofen.camcard.chat;

import android.os.Bundle;
import android.view.View;

class ShortCardAvatarClickListener implements View.OnClickListener {

    final ShortCardActivity2 activity;

    ShortCardAvatarClickListener(ShortCardActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String avatar = activity.contactInfo.buildAvatarUrl();
        String largeAvatar = activity.contactInfo.buildLargeAvatarUrl();
        AvatarDialogFragment avatarDialogFargment = new AvatarDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_AVATAR",avatar);
        bundle.putString("EXTRA_LARGE_AVATAR",largeAvatar);
        avatarDialogFargment.setArguments(bundle);
        avatarDialogFargment.show(activity.getSupportFragmentManager(), "ShortCardActivity2_AvatarDialog");
    }

}
