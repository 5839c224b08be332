/*
 * A settings row showing a title plus either a toggle or a fixed status text, chosen by mode, with
 * switchState recording the resulting on/off value. Modes 0 and 1 show the switch unchecked or
 * checked (state 0 or 1); modes 2 and 3 hide the switch and show the always-show or always-hide
 * text (state 1 or 0). Any other mode keeps the inflated visibility and leaves switchState at -1.
 */
package com.pelrofen.cardedit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelrofen.camcard.R;

import callback.SwitchListener;

public class CardStyleSwitchView extends LinearLayout {

    private Context context;

    String subtitle;
    public String title;
    SwitchListener listener;

    private int mode;
    /**
     * -1 means no known mode was given; 0 is off and 1 is on.
     */
    public int switchState = -1;

    private TextView titleView;
    private TextView statusView;
    private SwitchCompat switchView;

    public CardStyleSwitchView(Context context,
                               String subtitle,
                               String title,
                               int mode,
                               SwitchListener listener) {
        super(context);

        this.context = context;
        this.subtitle = subtitle;
        this.title = title;
        this.mode = mode;
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.view_card_style_switch, this, true);
        titleView = (TextView) findViewById(R.id.tv_view_card_style_switch);
        statusView = (TextView) findViewById(R.id.tv_view_card_style_status);
        switchView = (SwitchCompat) findViewById(R.id.sw_view_card_style_view);
        titleView.setText(title);

        switch (mode) {
            case 0:
                statusView.setVisibility(GONE);
                switchView.setVisibility(VISIBLE);
                switchView.setChecked(false);
                switchState = 0;
                break;
            case 1:
                statusView.setVisibility(GONE);
                switchView.setVisibility(VISIBLE);
                switchView.setChecked(true);
                switchState = 1;
                break;
            case 2:
                statusView.setVisibility(VISIBLE);
                switchView.setVisibility(GONE);
                statusView.setText(context.getString(R.string.cc_base_6_1_style_edit_switch_always_show));
                switchState = 1;
                break;
            case 3:
                statusView.setVisibility(VISIBLE);
                switchView.setVisibility(GONE);
                statusView.setText(context.getString(R.string.cc_base_6_1_style_edit_switch_always_hide));
                switchState = 0;
                break;
            default:
                break;
        }
        // The listener is attached after setChecked above, so the initial state does not trigger
        // CardStyleSwitchListener; it receives this view and is attached even when the switch is
        // hidden.
        switchView.setOnCheckedChangeListener(new CardStyleSwitchListener(this));
    }

}
