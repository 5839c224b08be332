/*
 * Shows a list of ThemeColorData as RecyclerView rows. Each row has a rounded swatch filled with
 * the item's parsed hex colour, a selected mark when the user chose that colour, and a VIP label
 * when the colour is VIP-only. Callers fill the list through getColorList, which returns the
 * adapter's own list, so changes made through it are what getItemCount and onBindViewHolder read.
 * Row clicks go to a ThemeColorClickListener built with this adapter, the row's holder and its
 * item. The ThemeColorListener passed in is kept in a package-visible field.
 */
package com.pelrofen.cardedit;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import callback.ThemeColorListener;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.data.cardstyle.ThemeColorData;
import com.pelrofen.view.RoundRectImageView;

import java.util.ArrayList;

public class CardThemeColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so the adapter shows no rows until items are added through getColorList.
     */
    private ArrayList<ThemeColorData> colorList = new ArrayList<>();
    ThemeColorListener themeColorListener;

    public CardThemeColorAdapter(ThemeColorListener themeColorListener) {
        this.themeColorListener = themeColorListener;
    }

    public ArrayList<ThemeColorData> getColorList() {
        return this.colorList;
    }

    @Override
    public int getItemCount() {
        return this.colorList.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so an item's id changes whenever it moves in the list.
        return i;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        CardThemeColorHolder cardThemeColorHolder = (CardThemeColorHolder) viewHolder;
        // Any failure is reported and the recycled row is cleared of its previous content. One
        // example is Color.parseColor throwing IllegalArgumentException on a malformed hex string.
        try {
            ThemeColorData themeColorData = this.colorList.get(i);
            // A null entry returns early and leaves the recycled row showing what it was last
            // bound to.
            if (themeColorData == null) {
                return;
            }
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(themeColorData.getColor_hex()));
            cardThemeColorHolder.rriv_theme_color.setImageDrawable(colorDrawable);
            // Visibility is set in both directions, so a recycled row never keeps the mark or
            // label of its previous item.
            cardThemeColorHolder.selectedImage.setVisibility(themeColorData.isUserChosen() ? View.VISIBLE : View.GONE);
            cardThemeColorHolder.iv_vip_label.setVisibility(themeColorData.isVipOnly() ? View.VISIBLE : View.GONE);
            // A new listener is attached on each bind so that it refers to the item now shown in
            // this row, not the one the row held before.
            cardThemeColorHolder.rl_root.setOnClickListener(new ThemeColorClickListener(this, cardThemeColorHolder, themeColorData));
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("CardThemeColorAdapter"); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            cardThemeColorHolder.rriv_theme_color.setImageDrawable(null);
            cardThemeColorHolder.selectedImage.setVisibility(View.GONE);
            cardThemeColorHolder.iv_vip_label.setVisibility(View.GONE);
            cardThemeColorHolder.rl_root.setOnClickListener(null);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated with attachToRoot false because RecyclerView adds the row to the
        // parent itself.
        return new CardThemeColorHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_card_theme_color, viewGroup, false));
    }

    /**
     * Looks up the row's four views once so that each bind can reuse them; the outer adapter reads
     * its private fields directly.
     */
    public class CardThemeColorHolder extends RecyclerView.ViewHolder {
        private ImageView iv_vip_label;
        private RelativeLayout rl_root;
        private RoundRectImageView rriv_theme_color;
        private ImageView selectedImage;

        public CardThemeColorHolder(@NonNull View view) {
            super(view);
            this.iv_vip_label = (ImageView) view.findViewById(R.id.iv_vip_label);
            this.rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
            this.rriv_theme_color = (RoundRectImageView) view.findViewById(R.id.rriv_theme_color);
            // The selected mark is the view with id iv_selected.
            this.selectedImage = (ImageView) view.findViewById(R.id.iv_selected);
        }
    }
}
