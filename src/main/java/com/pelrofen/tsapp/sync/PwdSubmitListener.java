/*
 * On the submit click, reads the password field's trimmed text and stores it in the activity's
 * cachedPhone field. It then passes that text, with the activity's phone, to setPassword.
 */
package com.pelrofen.tsapp.sync;

import android.view.View;
import app.util.AppUtils;

class PwdSubmitListener implements View.OnClickListener {
    final PwdSettingActivity activity;

    PwdSubmitListener(PwdSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.cachedPhone = AppUtils.getTrimmedText(this.activity.passwordInput);
        this.activity.setPassword(this.activity.phone, this.activity.cachedPhone);
    }
}
