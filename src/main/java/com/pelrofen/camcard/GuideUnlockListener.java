/*
 * Handles the unlock button of the guide's password dialog by encoding the typed text and
 * comparing it with the stored card holder password. On a match it dismisses the dialog, opens the
 * home activity with the go-login flag and finishes the guide; on a mismatch it only shows an
 * unlock-failed toast.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * 输入密码打开主界面监听
 */
class GuideUnlockListener implements DialogInterface.OnClickListener {

    final BcrFirstLaunchGuide guide;
    final boolean goLoginNow;
    final EditText text;
    final CheckBox box;

    GuideUnlockListener(BcrFirstLaunchGuide guide, EditText text, boolean goLoginNow,
                        CheckBox box) {
        this.guide = guide;
        this.text = text;
        this.goLoginNow = goLoginNow;
        this.box = box;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String s = text.getText().toString();
        s = com.pelrofen.camcard.Util.encodePassword(s, true);
        // A null encoding counts as a mismatch.
        if (s != null && s.equals(guide.cardHolderPassword)) {
            dialog.dismiss();
            Intent it = new Intent(guide, ((BcrApplication) guide.getApplication()).getHomeActivityClass());
            it.putExtra("EXTRA_GO_LOGIN_IMMEDIATELLY", goLoginNow);
            guide.startActivity(it);
            guide.finish();
        } else {
            Toast.makeText(guide, R.string.unlock_failed, Toast.LENGTH_LONG).show();
        }
        // Runs on both paths, so the field is emptied and the checkbox is unchecked even after a
        // failed try.
        text.setText("");
        box.setChecked(false);
    }
}
