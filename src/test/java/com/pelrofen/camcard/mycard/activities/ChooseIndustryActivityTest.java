package com.pelrofen.camcard.mycard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Choosing my card's industry: the picker lists the bundled industries with the current one checked,
 * a row opens its sub-industries, and a tap answers with the chosen code (an "other" entry with its
 * parent's name).
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseIndustryActivityTest {

    @Test
    public void pickingASubIndustryAnswersItsCode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseIndustryActivity.class)
                .putExtra("EXTRA_INDUSTYR_CODE", "0201");
        Activity activity = Robolectric.buildActivity(ChooseIndustryActivity.class, intent).setup().get();
        ListView levelOne = activity.findViewById(R.id.lv_industry_level_one_list);
        for (int i = 0; i < 1250 && levelOne.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the header row, then the industries, the current one's parent checked
        assertEquals(5, levelOne.getAdapter().getCount());
        assertEquals(2, levelOne.getCheckedItemPosition());

        levelOne.performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView levelTwo = activity.findViewById(R.id.lv_industry_level_two_list);
        assertEquals("Finance", activity.getTitle().toString());
        assertEquals("Banking", levelTwo.getAdapter().getItem(0).toString());
        assertEquals(0, levelTwo.getCheckedItemPosition());

        levelTwo.performItemClick(null, 2, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("0299", result.getStringExtra("EXTRA_INDUSTYR_CODE"));
        assertEquals("Finance", result.getStringExtra("EXTRA_INDUSTYR_NAME"));
        assertEquals(true, activity.isFinishing());
    }
}
