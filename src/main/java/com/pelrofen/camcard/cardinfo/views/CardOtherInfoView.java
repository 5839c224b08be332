/*
 * A card-detail widget that lists a card's extra fields (nickname, birthday, events and remark) as
 * label and detail rows, in that order. setInfo always clears first, and clearInfo hides the view.
 * The first row added makes it visible again, so a card with none of these fields leaves it GONE.
 * Each row is tagged with its detail text, and CardInfoCopyListener handles its long press.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.jcard.EventData;

import java.util.ArrayList;

public class CardOtherInfoView extends LinearLayout {
    Context context = null;
    private LinearLayout container = null;
    private LayoutInflater inflater = null;
    
    private OnLongClickListener itemLongClickListener = new CardInfoCopyListener(this);
    
    public CardOtherInfoView(Context context) {
        super(context);
        initView(context);
    }

    public CardOtherInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public CardOtherInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        LayoutInflater.from(context).inflate(R.layout.ll_card_other_info_view, this);
        this.container = ((LinearLayout)findViewById(R.id.field_container));
    }

    public void setInfo(String nick, String birthday, String remark, ArrayList<EventData> events) {
        clearInfo();
        if (!TextUtils.isEmpty(nick)) {
            addInfoRow(this.container, context.getString(R.string.label_nick), nick);
        }
        if (!TextUtils.isEmpty(birthday)) {
            addInfoRow(this.container, context.getString(R.string.cc_base_10_excel_birth_day), birthday);
        }
        // events must not be null, or the loop throws NullPointerException; an empty list adds no
        // event rows.
        for (EventData event : events) {
            int subType = event.getSubType();
            // A sub type of 0 keeps the custom label.
            String label = event.getCustomLabel();
            // A non-zero sub type has a predefined label for type 11
            if (subType != 0) {
                label = Util.getTypeLabel(getResources(), 11, subType);
            }
            String dateText = event.getValue();
            addInfoRow(this.container, label, dateText);
        }
        if (!TextUtils.isEmpty(remark)) {
            addInfoRow(this.container, context.getString(R.string.cc_615_0104g), remark);
        }
    }
    
    private void addInfoRow(LinearLayout parent, String labelText, String detailText) {
        // The first row added reveals the view that clearInfo hid.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        // Inflated without a parent and attached by addView below.
        LinearLayout itemLayout = (LinearLayout) this.inflater.inflate(R.layout.ll_card_view_simple_single_item, null);
        TextView textView = (TextView)itemLayout.findViewById(R.id.tv_label);
        // An empty label or detail hides that text view, so a row can show the detail alone.
        if (TextUtils.isEmpty(labelText)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(labelText);
        }
        textView = (TextView)itemLayout.findViewById(R.id.tv_detail_1);
        if (TextUtils.isEmpty(detailText)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(detailText);
        }
        // The detail text is the value the long-press listener reads from the tag.
        itemLayout.setTag(detailText);
        itemLayout.setOnLongClickListener(itemLongClickListener);
        parent.addView(itemLayout);
    }
    
    public void clearInfo() {
        setVisibility(View.GONE);
        container.removeAllViews();
    }
}
