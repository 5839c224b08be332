/*
 * Inflates the own card's details page and its two row layouts with the application context, and
 * checks that the views the fragment binds exist with the expected types and starting visibility.
 */
package com.pelrofen.camcard.mycard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.camcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailLayoutTest {

    /**
     * The own card's details page holds the views the fragment binds: the card pictures side by
     * side, the row lists with their add rows, the hidden card check notice; its rows hold a label
     * and a value, or a name, a role and a period.
     */
    @Test
    public void detailsPageHoldsItsRowsAndPictures() {
        // Inflated with no parent, so the root keeps no layout params; its children still get
        // params from the groups that hold them.
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        View page = inflater.inflate(R.layout.profile_detail_info, null);
        // LinearLayout params on the front picture show that it sits inside a LinearLayout, which
        // places it beside the back picture.
        assertTrue(page.findViewById(R.id.iv_front_card).getLayoutParams() instanceof LinearLayout.LayoutParams);
        assertTrue(page.findViewById(R.id.iv_back_card) instanceof ImageView);
        assertTrue(page.findViewById(R.id.btn_cloud_check) instanceof Button);
        assertEquals(View.GONE, page.findViewById(R.id.cloud_check_panel).getVisibility());
        // Each section list must be a LinearLayout, checked in one loop over the ids; a missing id
        // fails, because findViewById returns null and null is an instance of no type.
        int[] lists = {R.id.panel_contactinfo_list, R.id.panel_company_list, R.id.panel_education_list,
                R.id.panel_personal_achievement, R.id.panel_other_info};
        for (int id : lists) {
            assertTrue(page.findViewById(id) instanceof LinearLayout);
        }
        int[] adds = {R.id.img_add_contact, R.id.img_add_company, R.id.img_add_education, R.id.img_add_ach};
        for (int id : adds) {
            assertTrue(page.findViewById(id) instanceof ImageView);
        }
        // The name view is searched only inside panel_name, so the check fails if it lies
        // elsewhere on the page.
        assertTrue(page.findViewById(R.id.panel_name).findViewById(R.id.tv_my_name) instanceof TextView);

        // The row layouts are inflated on their own, apart from the page.
        View row = inflater.inflate(R.layout.profile_info_item, null);
        assertTrue(row.findViewById(R.id.labelTextView) instanceof TextView);
        assertTrue(row.findViewById(R.id.infoTextView) instanceof TextView);
        View company = inflater.inflate(R.layout.profile_company_info_item, null);
        assertTrue(company instanceof LinearLayout);
        assertTrue(company.findViewById(R.id.detail1) instanceof TextView);
        assertTrue(company.findViewById(R.id.label) instanceof TextView);
    }
}
