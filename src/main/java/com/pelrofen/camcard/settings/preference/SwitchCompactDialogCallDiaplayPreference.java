/*
 * A switch preference that is enabled only when Util.isOsLevelSupported() is true and the
 * application flag is set. A context that is not an Activity, or a null application, counts as
 * having the flag set. While the switch is checked, its dependent preferences are disabled.
 * Turning it on shows a non-cancelable c_text_callerdisplay_tip notice with one OK button and
 * tracks event 2003; turning it off tracks event 2023.
 */
package com.pelrofen.camcard.settings.preference;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.preference.SwitchCompatPfeference;

import androidx.appcompat.app.AlertDialog;

public class SwitchCompactDialogCallDiaplayPreference extends SwitchCompatPfeference {

    public SwitchCompactDialogCallDiaplayPreference(Context context,
                                                    AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public SwitchCompactDialogCallDiaplayPreference(Context context,
                                                    AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }

    private void initState() {
        boolean OS_level = Util.isOsLevelSupported();
        BcrApplication app;
        boolean flag ;
        // The instanceof test keeps the Activity cast from failing when the context is something
        // else.
        if(getContext() instanceof Activity) {
            app = (BcrApplication) (((Activity)getContext()).getApplication());
            if(app!=null )
                flag = app.isFlagSet();
            else
                flag = true;
        }else{
            flag =true;
        }

        setEnabled(flag&&OS_level);
        setDisableDependentsState(true);
    }

    @Override
    protected void onClick() {
        // super.onClick toggles the switch first, so isChecked already reports the new state.
        super.onClick();
        if (isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(R.string.dlg_title);
            builder.setMessage(R.string.c_text_callerdisplay_tip);
            builder.setPositiveButton(R.string.button_ok, null);

            builder.setCancelable(false);
            builder.create().show();
            LogAgent2.trackEvent(2003);
        } else {
            LogAgent2.trackEvent(2023);
        }
    }

}
