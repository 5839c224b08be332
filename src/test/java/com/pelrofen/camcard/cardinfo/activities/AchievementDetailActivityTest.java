package com.pelrofen.camcard.cardinfo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.data.ECardAchievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A card's achievements, opened from the card view's achievement panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class AchievementDetailActivityTest {

    /** An achievement with a link shows a worded link under its description, which opens the page. */
    @Test
    public void anAchievementsLinkOpensItsPage() {
        ArrayList<ECardAchievement> list = new ArrayList<>();
        list.add(new ECardAchievement("a1", "Analytical Engine", "https://example.org/engine", "A general-purpose computer.", null, null));
        // as the card view's achievement panel (AchievementClickListener) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AchievementDetailActivity.class)
                .putExtra("activity.achievement", list);
        AchievementDetailActivity activity = Robolectric.buildActivity(AchievementDetailActivity.class, intent).setup().visible().get();
        TextView link = activity.findViewById(R.id.tv_collapsible_url_btn);
        assertTrue(link.isShown());
        assertEquals(activity.getString(R.string.open_link), link.getText().toString());
        link.performClick();
        assertEquals("https://example.org/engine", shadowOf(activity).getNextStartedActivity().getStringExtra("targeturl"));
    }
}
