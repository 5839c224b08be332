package com.pelrofen.camcard.mycard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrofen.camcard.R;
import com.pelrofen.view.RoundRectImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeProfileLayoutTest {

    /**
     * The me page holds frames for the share-my-card panel and the sign-in benefits, the header
     * views it fills, and the settings row with its hidden dot; the industry picker holds the
     * frame its lists go in.
     */
    @Test
    public void mePageHoldsItsPanels() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        View root = inflater.inflate(R.layout.fragment_personal_center_me, null);
        assertTrue(root.findViewById(R.id.ll_share_fragment_content) instanceof ViewGroup);
        assertTrue(root.findViewById(R.id.fragment_benifit_of_login) instanceof ViewGroup);
        assertTrue(root.findViewById(R.id.iv_round_header) instanceof RoundRectImageView);
        assertTrue(root.findViewById(R.id.tv_logout) instanceof TextView);
        View settings = root.findViewById(R.id.mycard_setting_layout);
        assertEquals(View.GONE, settings.findViewById(R.id.tv_setting_red_hot).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_scp_ccb_pannel).getVisibility());

        View picker = inflater.inflate(R.layout.activity_choose_industry, null);
        assertEquals(R.id.content_fragment, picker.getId());
        assertTrue(picker instanceof ViewGroup);
    }
}
