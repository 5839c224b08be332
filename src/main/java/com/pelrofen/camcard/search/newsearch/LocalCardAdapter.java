/*
 * Lists local search hits by position from two parallel lists, contactIds and syncCids, which must
 * keep the same length and order. Each bind clears the row, sets up its check box and tap, then
 * asks the shared ViewHolderLoader for the card's contact info, passing this adapter as the
 * ResultBinder whose bind fills in the name and company. Checked rows are tracked by contact id in
 * checkedIds, so checks survive row recycling.
 */
package com.pelrofen.camcard.search.newsearch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The local cards a search found: each row shows the card's name and company, loaded through
 * ViewHolderLoader; a tap opens the card, and in select mode a row can be checked.
 */
class LocalCardAdapter extends RecyclerView.Adapter<LocalCardAdapter.CardHolder> implements ResultBinder {

    /** Told about the rows of the list. */
    interface OnLocalCardItemListener {
    }

    final ArrayList<Long> contactIds = new ArrayList<Long>();
    final ArrayList<String> syncCids = new ArrayList<String>();
    final HashSet<Long> checkedIds = new HashSet<Long>();
    boolean selectMode;
    private final Context context;
    private final ViewHolderLoader loader;
    OnLocalCardItemListener listener;

    LocalCardAdapter(Context context) {
        this.context = context;
        // The shared loader is given the application context and a main-looper handler, not this
        // adapter's context.
        this.loader = ViewHolderLoader.getInstance(context.getApplicationContext(), new Handler(Looper.getMainLooper()));
    }

    static class CardHolder extends ViewHolderLoader.BaseViewHolder {
        final TextView nameView;
        final TextView companyView;
        final CheckBox checkBox;

        CardHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.search_card_name);
            companyView = (TextView) itemView.findViewById(R.id.search_card_company);
            checkBox = (CheckBox) itemView.findViewById(R.id.search_card_check);
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        final long contactId = contactIds.get(position);
        // Clearing the texts first keeps a recycled row from showing the previous card's name
        // until the new info arrives.
        holder.nameView.setText("");
        holder.companyView.setText("");
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(checkedIds.contains(contactId));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // remove returns false when the id was not checked, so one tap toggles:
                    // unchecked ids are added and checked ones removed.
                    if (!checkedIds.remove(contactId)) {
                        checkedIds.add(contactId);
                    }
                    holder.checkBox.setChecked(checkedIds.contains(contactId));
                } else {
                    context.startActivity(new Intent(context, CardViewFragment.Activity.class).putExtra("contact_id", contactId));
                }
            }
        });
        // The contact id, also as a string key, and the sync cid at the same position are passed
        // along; position must be valid in both lists.
        loader.load(0, contactId, holder, this, String.valueOf(contactId), syncCids.get(position), false);
    }

    @Override
    public void bind(ViewHolderLoader.BaseViewHolder holder, Util.ContactInfo info) {
        CardHolder h = (CardHolder) holder;
        // Uses displayName and falls back to name only when it is null; an empty displayName is
        // still shown.
        h.nameView.setText(info.displayName != null ? info.displayName : info.name);
        h.companyView.setText(info.company);
    }

    @Override
    public int getItemCount() {
        return contactIds.size();
    }
}
