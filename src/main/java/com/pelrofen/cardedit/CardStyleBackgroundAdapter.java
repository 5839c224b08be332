/*
 * Shows the background choices for a card in a RecyclerView from a list that callers fill through
 * getBackgrounds. Each row loads its image untransformed with Glide and marks it selected when
 * is_user_chosen is "1". The "self_bg" row has a special case: with no url it clears the image and
 * shows an add mark. Clicks go to a BackgroundClickListener that receives the adapter, the holder
 * and the bound item.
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
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.data.cardstyle.CardStyleBackground;
import com.pelrofen.view.RoundRectImageView;

import java.util.ArrayList;

public class CardStyleBackgroundAdapter extends RecyclerView.Adapter
{
    private ArrayList<CardStyleBackground> backgrounds = new ArrayList<>();
    StyleSelectListener listener;
    private Activity activity;

    public CardStyleBackgroundAdapter(Activity activity, StyleSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Callers receive the live list and must notify the adapter after changing it.
     */
    public final ArrayList<CardStyleBackground> getBackgrounds()
    {
        return backgrounds;
    }

    @Override
    public final int getItemCount()
    {
        return backgrounds.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position)
    {
        final CardBackgroundHolder backgroundHolder = (CardBackgroundHolder)holder;
        try {
            final CardStyleBackground bg = backgrounds.get(position);
            // A null entry binds nothing, so the holder keeps the content and click listener from
            // its last bind.
            if (bg != null) {
                CardStyleBackground background = backgrounds.get(position);
                if ("self_bg".equals(background.getBg_key())) {
                    String url;
                    // The image url for self_bg is bg_url when present, otherwise bg_sample_url.
                    if (TextUtils.isEmpty(background.getBg_url())) {
                        url = background.getBg_sample_url();
                    } else {
                        url = background.getBg_url();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        Glide.with(this.activity).load(url).dontTransform().into(backgroundHolder.image);
                        backgroundHolder.selectedMark.setVisibility("1".equals(background.getIs_user_chosen()) ? View.VISIBLE : View.GONE);
                        backgroundHolder.addMark.setVisibility(View.GONE);
                    } else {
                        // Clearing cancels any pending load and blanks the image, so a recycled
                        // holder shows no picture from another row. The add mark replaces the
                        // selection mark.
                        Glide.with(this.activity).clear(backgroundHolder.image);
                        backgroundHolder.selectedMark.setVisibility(View.GONE);
                        backgroundHolder.addMark.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The add mark is hidden for ordinary rows because holders are reused across
                    // self_bg and other rows.
                    backgroundHolder.addMark.setVisibility(View.GONE);
                    Glide.with(this.activity).load(background.getBg_sample_url()).dontTransform().into(backgroundHolder.image);
                    backgroundHolder.selectedMark.setVisibility("1".equals(background.getIs_user_chosen()) ? View.VISIBLE : View.GONE);
                }
                // The listener gets the item object itself rather than its position.
                backgroundHolder.root.setOnClickListener(new BackgroundClickListener(this, backgroundHolder, bg));
            }
        } catch (Exception e) {
            // Binding failures go to Crashlytics, with the class name as the log line.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("com.pelrofen.cardedit.CardStyleBackgroundAdapter"); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.view_card_style_background, viewGroup, false);
        return new CardBackgroundHolder(view);
    }

    /**
     * The holder is an inner, non-static class, so each instance keeps a reference to its adapter.
     */
    public class CardBackgroundHolder extends RecyclerView.ViewHolder
    {
        private ImageView addMark;
        private RoundRectImageView image;
        private RelativeLayout root;
        private ImageView selectedMark;

        public CardBackgroundHolder(@NonNull View itemView)
        {
            super(itemView);
            this.root = itemView.findViewById(R.id.rl_root);
            this.image = itemView.findViewById(R.id.rriv_card_background);
            this.selectedMark = itemView.findViewById(R.id.iv_selected);
            this.addMark = itemView.findViewById(R.id.iv_background_add);
        }
    }
}
