/*
 * Handles the cancel button of the password dialog: it empties the password box, unchecks the
 * checkbox and closes the activity.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * 点击取消按钮 清空密码并关闭界面
 */
class ClearPasswordCancelListener implements DialogInterface.OnClickListener {

    final OpenInterfaceActivity activity;
    final CheckBox box;

    ClearPasswordCancelListener(OpenInterfaceActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.pwdBox.setText("");
        box.setChecked(false);
        activity.finish();
    }
}
