/*
 * Adapts an array of items to list rows, hiding each row's divider on the final position only.
 * getView inflates a row once, caches its text and divider views in an ItemHolder set as the view
 * tag, and reuses them when a row is recycled.
 */
package com.pelrofen.camcard.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelrofen.BCRLite.R;

/**
 * Array adapter that shows a divider under every item except the last one.
 */
public class DividerListAdapter<String> extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    private String[] items;
    private int layoutRes;

    public DividerListAdapter(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);
        layoutRes = resource;
        items = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            itemHolder = new ItemHolder(convertView, null);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        String item = getItem(position);
        itemHolder.text.setText("" + item);
        // Both branches matter because a recycled row keeps its old visibility: with three items,
        // the row used for position 2 hides its divider and must show it again when reused for
        // position 0.
        if (position == items.length - 1) {
            itemHolder.divider.setVisibility(View.GONE);
        } else {
            itemHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ItemHolder {
        private TextView text;
        private View divider;

        ItemHolder(View view, EmptyMarker emptyMarker) {
            text = (TextView) view.findViewById(R.id.item_text);
            divider = view.findViewById(R.id.item_devider);
        }
    }
}
