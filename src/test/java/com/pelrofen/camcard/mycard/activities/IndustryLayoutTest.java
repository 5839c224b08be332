/*
 * Inflates the industry picker's layouts and checks that the ids the picker looks up exist and
 * have the expected view types. Both levels' lists are ListViews. A level-two row is bound by a
 * plain ArrayAdapter through its tv_title text view. The summary field sits inside the
 * hot-industry panel of the header.
 */
package com.pelrofen.camcard.mycard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.camcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndustryLayoutTest {

    /**
     * The industry picker's lists are ListViews; a second-level row shows its name through an
     * ArrayAdapter; the header holds the relevant industries' title and summary in its panel.
     */
    @Test
    public void industryListsAndRows() {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        View one = inflater.inflate(R.layout.fragment_industry_level_one_list, null);
        assertTrue(one.findViewById(R.id.lv_industry_level_one_list) instanceof ListView);
        View two = inflater.inflate(R.layout.fragment_industry_level_two_list, null);
        assertTrue(two.findViewById(R.id.lv_industry_level_two_list) instanceof ListView);

        // The adapter is told to put each string into tv_title. getView with no view to reuse
        // inflates a new row from industry_item_level_two.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.industry_item_level_two,
                R.id.tv_title, new String[] {"Software"});
        View row = adapter.getView(0, null, null);
        assertEquals("Software", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        View item = inflater.inflate(R.layout.industry_item, null);
        assertTrue(item.findViewById(R.id.tv_summary) instanceof TextView);
        View header = inflater.inflate(R.layout.panel_relevent_industry, null);
        View panel = header.findViewById(R.id.panel_hot_industry);
        // The summary is looked up inside panel_hot_industry rather than on the whole header, so
        // it must sit within that panel.
        assertTrue(panel.findViewById(R.id.tv_summary) instanceof TextView);
        assertTrue(header.findViewById(R.id.view_top_line) != null);
    }
}
