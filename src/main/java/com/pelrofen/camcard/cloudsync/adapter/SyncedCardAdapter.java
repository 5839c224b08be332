/*
 * RecyclerView adapter that shows SyncedCardData rows with name, object, company and title, hiding
 * each text view whose value is empty. It owns its list: setCards replaces the contents, addCards
 * appends, and clearCards empties it, each followed by a full notifyDataSetChanged. Row taps go
 * through SyncedCardClickListener with the bound position. That listener is attached only if an
 * OnCardClickListener is set when the row is bound.
 */
package com.pelrofen.camcard.cloudsync.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cloudsync.entity.SyncedCardData;

import java.util.ArrayList;
import java.util.List;

public class SyncedCardAdapter extends RecyclerView.Adapter<SyncedCardAdapter.SyncedCardViewHolder> {
    /**
     * Never reassigned, so it is never null; null lists passed to setCards or addCards are ignored
     * rather than clearing it.
     */
    private List<SyncedCardData> cards = new ArrayList<>();
    private Context context;
    /**
     * When this is null, rows are bound without a click handler.
     */
    OnCardClickListener itemClickListener;

    public interface OnCardClickListener {
        void onCardClick(View view, int position);
    }

    public SyncedCardAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is a no-op, so this cannot be used to clear; clearCards does that.
     */
    public void setCards(List<SyncedCardData> list) {
        if (list != null) {
            this.cards.clear();
            this.cards.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    /**
     * Returns null instead of throwing for indexes at or past the end; a negative index still
     * reaches List.get and throws.
     */
    public SyncedCardData getCard(int i) {
        if (i < this.cards.size()) {
            return this.cards.get(i);
        }
        return null;
    }

    @Override
    public SyncedCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The holder gets a null listener argument, which its constructor never uses.
        return new SyncedCardViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_salesforce_synced_card, viewGroup, false), null);
    }

    public void addCards(List<SyncedCardData> list) {
        if (list != null) {
            this.cards.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clearCards() {
        if (this.cards != null) {
            this.cards.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(SyncedCardViewHolder syncedCardViewHolder, int i) {
        // A null element skips all text binding but can still get the click handler, so a recycled
        // row keeps its previous text.
        SyncedCardData syncedCardData = this.cards.get(i);
        if (syncedCardData != null) {
            if (!TextUtils.isEmpty(syncedCardData.getName())) {
                syncedCardViewHolder.nameText.setText(syncedCardData.getName());
                syncedCardViewHolder.nameText.setVisibility(View.VISIBLE);
            } else {
                syncedCardViewHolder.nameText.setText("");
                syncedCardViewHolder.nameText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(syncedCardData.getObject())) {
                syncedCardViewHolder.objectText.setText(syncedCardData.getObject());
                syncedCardViewHolder.objectText.setVisibility(View.VISIBLE);
            } else {
                syncedCardViewHolder.objectText.setText("");
                syncedCardViewHolder.objectText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(syncedCardData.getCompany())) {
                syncedCardViewHolder.companyText.setText(syncedCardData.getCompany());
                syncedCardViewHolder.companyText.setVisibility(View.VISIBLE);
            } else {
                syncedCardViewHolder.companyText.setText("");
                syncedCardViewHolder.companyText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(syncedCardData.getTitle())) {
                syncedCardViewHolder.titleText.setText(syncedCardData.getTitle());
                syncedCardViewHolder.titleText.setVisibility(View.VISIBLE);
            } else {
                syncedCardViewHolder.titleText.setText("");
                syncedCardViewHolder.titleText.setVisibility(View.GONE);
            }
            // The bottom divider is hidden for the last row only.
            if (i == getItemCount() - 1) {
                syncedCardViewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                syncedCardViewHolder.bottomLine.setVisibility(View.VISIBLE);
            }
        }
        // The listener captures the position at bind time. A view bound while no listener is set
        // keeps any handler from an earlier bind.
        if (this.itemClickListener != null) {
            syncedCardViewHolder.itemLayout.setOnClickListener(new SyncedCardClickListener(this, i));
        }
    }

    public void setOnCardClickListener(OnCardClickListener onCardClickListener) {
        this.itemClickListener = onCardClickListener;
    }

    /**
     * Looks up the row's views once; the second constructor argument is not stored.
     */
    class SyncedCardViewHolder extends RecyclerView.ViewHolder {
        View bottomLine;
        TextView companyText;
        View itemLayout;
        TextView nameText;
        TextView objectText;
        TextView titleText;

        SyncedCardViewHolder(View view, SyncedCardClickListener syncedCardClickListener) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.synced_card_name);
            this.objectText = (TextView) view.findViewById(R.id.synced_card_object);
            this.companyText = (TextView) view.findViewById(R.id.synced_card_company);
            this.titleText = (TextView) view.findViewById(R.id.synced_card_title);
            this.bottomLine = view.findViewById(R.id.bottom_line);
            this.itemLayout = view.findViewById(R.id.item_layout);
        }
    }
}
