package com.pelrofen.cardedit;

import android.view.View;

import com.pelrofen.camcard.data.cardstyle.ThemeColorData;

/**
 * A tap on a theme colour marks it as the chosen one (and no other), redraws the list and tells
 * the adapter's listener the colour.
 */
final class ThemeColorClickListener implements View.OnClickListener {
    final CardThemeColorAdapter adapter;
    final CardThemeColorAdapter.CardThemeColorHolder holder;
    final ThemeColorData themeColorData;

    ThemeColorClickListener(CardThemeColorAdapter adapter, CardThemeColorAdapter.CardThemeColorHolder holder,
                            ThemeColorData themeColorData) {
        this.adapter = adapter;
        this.holder = holder;
        this.themeColorData = themeColorData;
    }

    @Override
    public final void onClick(View view) {
        for (ThemeColorData data : adapter.getColorList()) {
            if (data != null) {
                data.setIs_user_chosen(data == themeColorData ? "1" : "0");
            }
        }
        adapter.notifyDataSetChanged();
        if (adapter.themeColorListener != null) {
            adapter.themeColorListener.onThemeColorSelected(themeColorData);
        }
    }
}
