/*
 * Share entry whose label and icon come from resources and whose id is save_image_to_system. Its
 * share method starts nothing and returns null.
 */
package com.pelrofen.share;

import com.pelrofen.camcard.R;
import android.content.Context;
import android.content.Intent;

import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;

public class SaveImageToSysAction extends ShareAction {

    public static final String CLASS_SAVE_IMAGE_TO_SYSTEM = "save_image_to_system";

    /**
     * The context is needed only to resolve the label string.
     */
    public SaveImageToSysAction(Context context) {
        super(context.getString(R.string.cc_vip_2_3_save_iamge), R.drawable.icon_dowlowd);
    }

    @Override
    public String getAppId() {
        return CLASS_SAVE_IMAGE_TO_SYSTEM;
    }

    @Override
    public Intent share(Context context, SharedData sharedData) {
        return null;
    }
}
