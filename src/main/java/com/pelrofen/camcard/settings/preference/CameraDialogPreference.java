/*
 * A checkbox preference whose enabled state is computed once, at construction, from system camera
 * support and, when hosted by an Activity, a flag on the application object. Checking it shows a
 * non-cancelable note dialog, and each click logs one of two event codes depending on the new
 * checked state.
 */
package com.pelrofen.camcard.settings.preference;

import android.app.Activity;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.log.LogAgent2;

public class CameraDialogPreference extends CheckBoxPreference {

	public CameraDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        updateEnabledState();
	}

	public CameraDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
        updateEnabledState();
	}
	
	/**
	 * Both conditions must hold to enable the box; when the context is not an Activity or the
	 * application is null, camera support alone decides. setDisableDependentsState(true) disables
	 * dependent preferences while this box is checked.
	 */
	@SuppressWarnings("deprecation")
	private void updateEnabledState() {
        boolean shouldEnabledState = Util.isSystemCameraSupported();
 	    if (getContext() instanceof Activity) {
            BcrApplication app = (BcrApplication)((Activity)getContext()).getApplication();
            if (app != null) {
                boolean isback_camera = app.isFlagSet();
                shouldEnabledState = isback_camera && shouldEnabledState;
            }
        }
        setEnabled(shouldEnabledState);
        setDisableDependentsState(true);
    }

    @Override
    protected void onClick() {
    	// The base click toggles the checked state first, unless a change listener rejects it, so
    	// isChecked() below reads the new value.
    	super.onClick();
    	if (isChecked()) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	        builder.setTitle(R.string.dlg_title);
	        builder.setMessage(R.string.note_use_system_camera);
	        builder.setNeutralButton(R.string.button_ok, null);
	        // With cancel turned off, the dialog closes only through its OK button, whose null
	        // listener just dismisses it.
	        builder.setCancelable(false);
	        builder.create().show();
	        LogAgent2.logEvent(2003);
    	} else {
    	    LogAgent2.logEvent(2023);
    	}
    }
}
