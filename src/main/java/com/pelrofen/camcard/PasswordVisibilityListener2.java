/*
 * Switches the password box between visible and masked text as the checkbox is toggled.
 */
package com.pelrofen.camcard;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * 显示/隐藏密码切换监听
 */
class PasswordVisibilityListener2 implements android.widget.CompoundButton.OnCheckedChangeListener{
    final OpenInterfaceActivity activity;

    PasswordVisibilityListener2(OpenInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setInputType replaces the whole input type, so TYPE_CLASS_TEXT has to be combined with
        // the variation in both branches.
        if (isChecked) {
            // show password
            activity.pwdBox.setInputType(InputType.TYPE_CLASS_TEXT|
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // hide password
            activity.pwdBox.setInputType(InputType.TYPE_CLASS_TEXT|
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
