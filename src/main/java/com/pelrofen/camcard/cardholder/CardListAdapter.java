package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelrofen.camcard.ViewIds;

import java.util.List;

/**
 * IntroCardsActivity's rows: each card's name, and a delete button (tagged with the row's position)
 * that the screen's click listener hears.
 */
class CardListAdapter extends ArrayAdapter<CardItem> {
    private final IntroCardsActivity activity;

    CardListAdapter(Context context, IntroCardsActivity activity, int resource, int textViewResourceId,
                    List<CardItem> cards) {
        super(context, resource, textViewResourceId, cards);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View delete = view.findViewById(ViewIds.btn_delete);
        delete.setTag(position);
        delete.setOnClickListener(activity.clickListener);
        return view;
    }
}
