package com.pelrofen.cardedit.view;

import android.widget.CompoundButton;

/**
 * A toggle of a card style information switch: records the new state (1 shown, 0 hidden) and
 * tells the view's listener under the switch's key.
 */
final class CardStyleSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final CardStyleSwitchView switchView;

    CardStyleSwitchListener(CardStyleSwitchView switchView) {
        this.switchView = switchView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switchView.switchState = isChecked ? 1 : 0;
        if (switchView.listener != null) {
            switchView.listener.onSwitchChanged(switchView.switchState, switchView.subtitle);
        }
    }
}
