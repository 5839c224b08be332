/*
 * Adapter for the banner card strip. Each item pairs an image resource with a title and is shown
 * in a card whose width is set when its holder is created. The card's margins are recomputed on
 * every bind from its position among all items, using ItemSpacingHelper for both.
 */
package com.pelrofen.advancedaccount.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.privilege.IntPair;

import java.util.ArrayList;
import java.util.List;

public class VipBannerAdapter extends RecyclerView.Adapter<VipBannerAdapter.BannerHolder> {
    private List<IntPair> items = new ArrayList<>();
    private ItemSpacingHelper spacingHelper = new ItemSpacingHelper();

    /**
     * The adapter keeps a reference to the caller's list, so changes the caller makes to it show
     * through here.
     */
    public VipBannerAdapter(List<IntPair> items, Context context) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull BannerHolder holder, int position) {
        // Margins are redone on each bind because a recycled view can move between first, inner
        // and last positions.
        spacingHelper.applyMargins(holder.itemView, position, getItemCount());
        holder.title.setText(items.get(position).second);
        holder.icon.setImageResource(items.get(position).first);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_vip_privilege,
                                                                  parent, false);
        // Width comes from the parent's measured width at creation and is not redone on bind.
        spacingHelper.applyItemWidth(parent, v);
        return new BannerHolder(v);
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_vip_guide_banner_hint);
            title = (TextView) itemView.findViewById(R.id.tv_vip_guide_banner_hint);
        }
    }
}
