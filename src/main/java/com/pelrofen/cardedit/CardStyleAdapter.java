/*
 * Shows card-style preview tiles in a RecyclerView in one of two modes fixed at construction:
 * styleMode 1 lists the templates passed to setTemplates, and any other value lists the
 * backgrounds that callers add to the list from getBackgrounds. Each bind loads a centre-cropped
 * preview with Glide and shows or hides the VIP, selected and add overlays from string flags,
 * where only the exact value "1" counts as set. It then attaches a StyleClickListener built from
 * this adapter and the bound position.
 */
package com.pelrofen.cardedit;

import callback.StyleSelectListener;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.data.cardstyle.CardStyleBackground;
import com.pelrofen.camcard.data.cardstyle.CardStyleTemplateData;

import java.util.ArrayList;
import java.util.List;

public class CardStyleAdapter extends RecyclerView.Adapter
{
    /**
     * getBackgrounds hands out this same list, so callers fill or change it in place, and
     * RecyclerView only shows those changes after a notify call on this adapter.
     */
    private ArrayList<CardStyleBackground> backgrounds = new ArrayList<>();
    StyleSelectListener listener;
    private List<CardStyleTemplateData> templates = new ArrayList<>();
    /**
     * Only the value 1 selects templates; 0, 2 or any other value selects backgrounds.
     */
    private int styleMode;
    private Activity activity;

    public CardStyleAdapter(Activity activity, int styleMode, StyleSelectListener listener) {
        this.activity = activity;
        this.styleMode = styleMode;
        this.listener = listener;
    }

    public final ArrayList<CardStyleBackground> getBackgrounds()
    {
        return this.backgrounds;
    }

    public final void setTemplates(List<CardStyleTemplateData> list)
    {
        // The caller's list reference is kept as is, and nothing is refreshed here.
        this.templates = list;
    }

    @Override
    public final int getItemCount()
    {
        // The count follows the mode, e.g. mode 1 with 3 templates and 5 backgrounds reports 3.
        return styleMode == 1 ? templates.size() : backgrounds.size();
    }

    @Override
    public final long getItemId(int position)
    {
        // Ids are just positions, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates StyleViewHolder.
        StyleViewHolder styleViewHolder = (StyleViewHolder)viewHolder;
        // Any exception, such as an out-of-range index, is printed and the row keeps whatever
        // state was set before it.
        try {
            RequestBuilder<?> requestBuilder;
            if (this.styleMode == 1) {
                CardStyleTemplateData template = templates.get(position);
                Glide.with(this.activity).load(template.getSample_url()).centerCrop().into(styleViewHolder.image);
                // A null or "0" flag hides the badge, because only "1" shows it.
                styleViewHolder.vipBadge.setVisibility("1".equals(template.getIs_vip_only()) ? View.VISIBLE : View.GONE);
                styleViewHolder.selectBadge.setVisibility("1".equals(template.getIs_user_chosen()) ? View.VISIBLE : View.GONE);
            } else {
                CardStyleBackground background = backgrounds.get(position);
                String url;
                // The "self_bg" entry shows its own bg_url and falls back to bg_sample_url when
                // bg_url is null or empty.
                if ("self_bg".equals(background.getBg_key())) {
                    styleViewHolder.selectBadge.setVisibility(View.GONE);
                    styleViewHolder.addBg.setVisibility("1".equals(background.getIs_user_chosen()) ? View.VISIBLE : View.GONE);
                    if (TextUtils.isEmpty(background.getBg_url())) {
                        url = background.getBg_sample_url();
                    } else {
                        url = background.getBg_url();
                    }
                    Glide.with(this.activity).load(url).centerCrop().into(styleViewHolder.image);
                    // A chosen self_bg is marked by addBg, not selectBadge. When it is not chosen
                    // and both urls are empty, the customAddBg placeholder appears, e.g. bg_url ""
                    // and bg_sample_url null give an empty url and a visible placeholder.
                    if ("1".equals(background.getIs_user_chosen())) {
                        styleViewHolder.addBg.setVisibility(View.VISIBLE);
                        styleViewHolder.customAddBg.setVisibility(View.GONE);
                    } else {
                        styleViewHolder.addBg.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(url)) {
                            styleViewHolder.customAddBg.setVisibility(View.VISIBLE);
                        } else {
                            styleViewHolder.customAddBg.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Both add overlays are hidden because a recycled holder may still carry them
                    // from an earlier self_bg row.
                    styleViewHolder.customAddBg.setVisibility(View.GONE);
                    styleViewHolder.addBg.setVisibility(View.GONE);
                    requestBuilder = Glide.with(this.activity).load(background.getBg_sample_url()).centerCrop();
                    requestBuilder.into(styleViewHolder.image);
                    // Ordinary backgrounds show selection through selectBadge, which the self_bg
                    // branch always hides.
                    styleViewHolder.selectBadge.setVisibility("1".equals(background.getIs_user_chosen()) ? View.VISIBLE : View.GONE);
                }
                styleViewHolder.vipBadge.setVisibility("1".equals(background.getIs_vip_only()) ? View.VISIBLE : View.GONE);
            }
            // A new listener is made on each bind, holding the position from that bind.
            styleViewHolder.root.setOnClickListener(new StyleClickListener(this, position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_card_style, viewGroup, false);
        return new StyleViewHolder(inflate);
    }

    /**
     * The outer adapter reads these private fields directly, which Java allows for a nested class.
     */
    static final class StyleViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout addBg;
        private RelativeLayout customAddBg;
        private RelativeLayout root;
        private ImageView image;
        private ImageView vipBadge;
        private RelativeLayout selectBadge;

        public StyleViewHolder(@NonNull View itemView)
        {
            super(itemView);
            this.customAddBg = itemView.findViewById(R.id.rl_card_style_view_custom_add_bg);
            this.addBg = itemView.findViewById(R.id.rl_card_style_view_add);
            this.root = itemView.findViewById(R.id.rl_card_style_view_root);
            this.image = itemView.findViewById(R.id.iv_card_style_view);
            this.vipBadge = itemView.findViewById(R.id.iv_card_style_vip);
            this.selectBadge = itemView.findViewById(R.id.rl_card_style_view_select);
        }
    }
}
