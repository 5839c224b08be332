package com.pelrofen.cardedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.data.cardstyle.CardStyleCurrentData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The own card opens in the editor: its card page sizes the picture slots, and the bar offers the style switch. */
@RunWith(RobolectricTestRunner.class)
public class CardEditActivityTest {

    @After
    public void forgetStyle() {
        CardEditShareState.CurrentStyleHolder.currentData = null;
    }

    @Test
    public void ownCardOpensInTheEditor() throws Exception {
        CardEditShareState.CurrentStyleHolder.currentData = new CardStyleCurrentData(new JSONObject("{\"ecard_template_type\":2}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardEditActivity.class).putExtra("contact_id", -1L);

        CardEditActivity activity = Robolectric.buildActivity(CardEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View slot = activity.findViewById(R.id.rl_add_front);
        View picture = activity.findViewById(R.id.iv_front_card);
        assertEquals(picture.getLayoutParams().width, slot.getLayoutParams().width);
        assertEquals(picture.getLayoutParams().height, slot.getLayoutParams().height);
        assertNotNull(activity.findViewById(R.id.switch_card_style));
    }

    /** Me -> Edit before the card's style has been fetched: the editor opens and lays out its pages. */
    @Test
    public void ownCardOpensBeforeItsStyleIsKnown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardEditActivity.class).putExtra("contact_id", -1L);

        CardEditActivity activity = Robolectric.buildActivity(CardEditActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.switch_card_style));
    }
}
