package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * The rows of the card search's field chooser (name, company, phone and so on): each row shows
 * its label with the field's icon beside it, and the field searched now is checked.
 */
class SearchTypeAdapter extends ArrayAdapter<String> {
    private final int textViewId;
    private String[] labels;
    private int[] icons;
    private int checkedType = -1;

    SearchTypeAdapter(Context context, int layout, int textViewId, String[] labels) {
        super(context, layout, textViewId, labels);
        this.textViewId = textViewId;
        this.labels = labels;
    }

    void setLabels(String[] labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    void setIcons(int[] icons) {
        this.icons = icons;
    }

    void setCheckedType(int type) {
        this.checkedType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(textViewId);
        if (labels != null && position < labels.length) {
            text.setText(labels[position]);
        }
        int icon = icons != null && position < icons.length ? icons[position] : 0;
        text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        if (text instanceof Checkable) {
            ((Checkable) text).setChecked(position == checkedType);
        }
        return view;
    }
}
