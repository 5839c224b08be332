/*
 * Edits the visibility switches of one template inside a serialized CardStyleData that arrives
 * with the launching intent, together with the template's index. One switch view is built for each
 * switch_config entry that has a non-empty display name. Toggling a switch writes the new value
 * straight into that template's map. Going back, by the system button or the toolbar home item,
 * returns the edited data under the same extra key with RESULT_OK if any switch changed, and
 * RESULT_CANCELED otherwise.
 */
package com.pelrofen.cardedit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import callback.SwitchListener;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.data.cardstyle.CardStyleData;
import com.pelrofen.cardedit.view.CardStyleSwitchView;
import com.pelrofen.tsapp.BaseActivity;

import java.util.Map;

public class CardStyleSwitchActivity extends BaseActivity {
    private CardStyleData cardStyleData;
    /**
     * -1 means no template was supplied, and onCreate then finishes at once.
     */
    private int selectedTemplateIndex = -1;

    private LinearLayout switchContainer;

    /**
     * Set on the first toggle and never cleared, so toggling a switch off and back on still
     * returns RESULT_OK.
     */
    private boolean dataChanged = false;

    private SwitchListener switchListener = new SwitchListener() {
        @Override
        public void onSwitchChanged(int visible, String key) {
            dataChanged = true;
            // The key is the switch_config key the view was built with, so this overwrites that
            // entry in place.
            cardStyleData.getTemplate().get(selectedTemplateIndex).getSwitch_config().put(key, visible);
        }
    };

    @Override
    public void onBackPressed() {
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("KEY_CARD_STYLE_DATA", cardStyleData);
            // The whole CardStyleData goes back, not just the edited template.
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after that would not reach the caller.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_card_style_switch);
        cardStyleData = (CardStyleData) getIntent().getSerializableExtra("KEY_CARD_STYLE_DATA");
        selectedTemplateIndex = getIntent().getIntExtra("KEY_SELECTED_TEMPLATE", -1);
        // Both extras are required; without either one the screen closes before any view is built.
        if (cardStyleData == null || selectedTemplateIndex == -1) {
            finish();
            return;
        }

        switchContainer = findViewById(R.id.ll_card_style_switch);
        for (Map.Entry<String, Integer> entry : cardStyleData
                .getTemplate()
                .get(selectedTemplateIndex)
                .getSwitch_config()
                .entrySet()) {
            String displayName = cardStyleData.getTemplate().get(selectedTemplateIndex).getSwitch_display_name().get(entry.getKey());
            // Entries without a display name get no view, so they keep their current value and
            // cannot be changed here.
            if (!TextUtils.isEmpty(displayName)) {
                CardStyleSwitchView switchView = new CardStyleSwitchView(this, entry.getKey(), displayName, entry.getValue(), switchListener);
                switchContainer.addView(switchView);
            }
        }
    }
}
