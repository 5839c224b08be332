/*
 * Binds a list of PostalData to contact rows, each with a blue position icon and the action icon
 * hidden. The label and detail text are built by Util from each address.
 */
package com.pelrofen.camcard.cardinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.jcard.PostalData;

import java.util.ArrayList;

public class PostalDataAdapter extends ArrayAdapter<PostalData> {
    private ArrayList<PostalData> postalDataList;
    private Context context;

    public PostalDataAdapter(Context context, int textViewResourceId,
                             ArrayList<PostalData> postalDataList) {
        super(context, textViewResourceId, postalDataList);
        this.postalDataList = postalDataList;
        this.context = context;
    }

    /**
     * The count comes from the list given to the constructor.
     */
    @Override
    public int getCount() {
        return postalDataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row for every position; convertView is not used, so each call returns a
        // fresh view.
        View v = View.inflate(context, R.layout.ll_card_contact_single_item,
                null);
        View btnMap = v.findViewById(R.id.img_action);
        btnMap.setVisibility(View.GONE);
        ImageView imageView = (ImageView) v.findViewById(R.id.img_item_icon);
        imageView.setImageResource(R.drawable.icon_position_blue);
        PostalData postalData = postalDataList.get(position);
        String label = Util.getPostalLabel(context, postalData);
        String detail = Util.getPostalDetail(context, postalData);
        TextView tvDetail = (TextView) v.findViewById(R.id.tv_detail);
        tvDetail.setText(detail);
        TextView tvLabel = (TextView) v.findViewById(R.id.tv_label);
        tvLabel.setText(label);
        return v;
    }
}
