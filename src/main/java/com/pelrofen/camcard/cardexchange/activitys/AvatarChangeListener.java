package com.pelrofen.camcard.cardexchange.activitys;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.camcard.mycard.BigAvatarDialogFragment;

/**
 * The avatar picked in the big avatar dialog: kept as the unsaved pick (the save moves it in
 * place) and shown at once.
 */
class AvatarChangeListener implements BigAvatarDialogFragment.AvatarChangeListener {
    final FastCreateMyCardActivity activity;

    AvatarChangeListener(FastCreateMyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvatarChanged(String fileName, String bigAvatarPath) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        activity.tempAvatarPath = fileName;
        activity.tempLargeAvatarPath = bigAvatarPath;
        activity.avatarView.setImageBitmap(BitmapFactory.decodeFile(fileName));
        activity.addHeadLabel.setVisibility(View.GONE);
        activity.updateSubmitButton();
    }
}
