/*
 * A preference whose click opens a dialog with two radio buttons for an open or close choice.
 * selectedIndex decides which button starts checked. RecommendCheckedChangeListener updates
 * selectedIndex, reports "open" or "close" through callChangeListener and dismisses the dialog;
 * RecommendDismissClickListener only dismisses it.
 */
package com.pelrofen.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

public class RecommendIntentPreference extends Preference {

    public RecommendIntentPreference(Context context) {
        this(context, null, 0);
    }

    public RecommendIntentPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context context;
    /**
     * Values reported to the change listener, indexed by selectedIndex: 0 is "open", 1 is "close".
     */
    String[] options = new String[]{"open", "close"};
    int selectedIndex;
    AlertDialog dialog;

    public RecommendIntentPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        String[] labels = new String[]{this.context.getString(R.string.cc_662_connection_open_tips), this.context.getString(R.string.cc_662_close)};
    }

    @Override
    protected void onClick() {
        super.onClick();
        // The AlertDialog is built on the first click and reused on later ones.
        if (dialog == null) {
            AlertDialog.Builder builer = new AlertDialog.Builder(context);
            dialog = builer.create();
        }
        dialog.show();
        // Content is set on the window after show(), and the views are looked up again on each
        // click.
        dialog.getWindow().setContentView(R.layout.people_you_may_know_dialog);
        RadioGroup group = (RadioGroup) dialog.getWindow().findViewById(R.id.radio_group);
        RadioButton open = (RadioButton) dialog.getWindow().findViewById(R.id.radioOpen);
        RadioButton close = (RadioButton) dialog.getWindow().findViewById(R.id.radioClose);
        TextView cancel = (TextView) dialog.getWindow().findViewById(R.id.cancel);
        // Index 0 checks open; any other value, not only 1, checks close.
        if (selectedIndex == 0) {
            open.setChecked(true);
        } else {
            close.setChecked(true);
        }
        // Listeners are attached after the initial check, so restoring the saved choice does not
        // itself report a change or dismiss the dialog.
        group.setOnCheckedChangeListener(new RecommendCheckedChangeListener(RecommendIntentPreference.this));
        cancel.setOnClickListener(new RecommendDismissClickListener(RecommendIntentPreference.this));

    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    // Widened to the package, for RecommendCheckedChangeListener.
    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }
}
