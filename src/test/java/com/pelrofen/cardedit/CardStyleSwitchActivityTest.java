/*
 * Opens the style switch activity with one template that has two switches, mobile at 1 and logo at
 * 2. Backing out untouched returns RESULT_CANCELED. After the mobile switch is toggled, backing
 * out returns RESULT_OK with the edited style data. In that data mobile is 0 and logo is still 2.
 */
package com.pelrofen.cardedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.data.cardstyle.CardStyleData;
import com.pelrofen.camcard.data.cardstyle.CardStyleTemplateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The style's switches: what the card shows, handed back to the style editor when changed. */
@RunWith(RobolectricTestRunner.class)
public class CardStyleSwitchActivityTest {

    @Test
    public void aToggledSwitchHandsTheStyleBack() {
        CardStyleTemplateData template = new CardStyleTemplateData();
        // switch_config gives each switch's value and switch_display_name gives its label; the
        // activity builds one row per switch.
        template.getSwitch_config().put("mobile", 1);
        template.getSwitch_config().put("logo", 2);
        template.getSwitch_display_name().put("mobile", "Mobile");
        template.getSwitch_display_name().put("logo", "Logo");
        CardStyleData style = new CardStyleData();
        style.getTemplate().add(template);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardStyleSwitchActivity.class)
                .putExtra("KEY_CARD_STYLE_DATA", style).putExtra("KEY_SELECTED_TEMPLATE", 0);

        CardStyleSwitchActivity untouched = Robolectric.buildActivity(CardStyleSwitchActivity.class, intent).setup().get();
        // With no switch changed, back returns RESULT_CANCELED, so the style editor gets nothing
        // to apply.
        untouched.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());

        // A second, fresh activity from the same intent, so the toggle starts from the original
        // values.
        CardStyleSwitchActivity activity = Robolectric.buildActivity(CardStyleSwitchActivity.class, intent).setup().get();
        ViewGroup switches = activity.findViewById(R.id.ll_card_style_switch);
        assertEquals(2, switches.getChildCount());
        SwitchCompat mobile = switches.getChildAt(0).findViewById(R.id.sw_view_card_style_view);
        // Clicking the first row toggles mobile off, from 1 to 0.
        mobile.performClick();
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The edited style comes back as a serializable extra under the same key it was sent with.
        CardStyleData edited = (CardStyleData) shadowOf(activity).getResultIntent().getSerializableExtra("KEY_CARD_STYLE_DATA");
        assertEquals(Integer.valueOf(0), edited.getTemplate().get(0).getSwitch_config().get("mobile"));
        // Logo was not touched, so it keeps its value 2; only the toggled switch changes.
        assertEquals(Integer.valueOf(2), edited.getTemplate().get(0).getSwitch_config().get("logo"));
    }
}
