/*
 * Pager adapter for exactly two tool pages. Each page is a new ToolsBaseItemFragment that learns
 * its page index from its arguments. The adapter keeps a reference to the most recently created
 * fragment for each page.
 */
package com.pelrofen.camcard.mycard;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelrofen.camcard.mycard.fragment.ToolsBaseItemFragment;

public class ToolFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Replaced each time getItem runs for position 0, so it holds only the latest instance.
     */
    ToolsBaseItemFragment firstFragment;
    ToolsBaseItemFragment secondFragment;
    public ToolFragmentAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @NonNull
    @Override
    public final Fragment getItem(int position) {
        if (position == 0) {
            firstFragment = new ToolsBaseItemFragment();
            Bundle args = new Bundle();
            // FRAGMENT_INDEX tells the shared fragment class whether it is page 0 or page 1.
            args.putInt("FRAGMENT_INDEX", position);
            firstFragment.setArguments(args);
            return firstFragment;
        }
        else {
            // Any position other than 0 lands here, though getCount limits positions to 0 and 1.
            secondFragment = new ToolsBaseItemFragment();
            Bundle args = new Bundle();
            args.putInt("FRAGMENT_INDEX", position);
            secondFragment.setArguments(args);
            return secondFragment;
        }
    }
}
