/*
 * Shows one category of field types as a titled group: the category name above a FlowLayout
 * holding one icon-and-title item per FieldTypeItem, in list order. Icons and titles come from
 * PersonalInfoManager by field type, and taps go to the listener given to the FlowLayout.
 */
package com.pelrofen.cardedit.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.global.view.library.FlowLayout;
import com.pelrofen.camcard.R;
import com.pelrofen.cardedit.FieldTypeItem;
import com.pelrofen.cardedit.PersonalInfoManager;

import java.util.ArrayList;

public class FieldsCategoryLayout extends LinearLayout {

    private ArrayList<FieldTypeItem> fields = new ArrayList<>();
    private String categoryName;
    private Activity activity;

    private TextView categoryNameView;
    private FlowLayout flowLayout;
    private FlowLayout.OnTagClickListener tagClickListener;

    public FieldsCategoryLayout(FragmentActivity activity,
                                String categoryName,
                                ArrayList<FieldTypeItem> fields,
                                FlowLayout.OnTagClickListener tagClickListener) {
        super(activity);
        this.activity = activity;
        // The items are copied into this view's own list, so later changes to the caller's list do
        // not alter it; an empty list shows only the title.
        this.fields.addAll(fields);
        this.categoryName = categoryName;
        this.tagClickListener = tagClickListener;

        LayoutInflater.from(this.activity).inflate(com.pelrofen.camcardresource.R.layout.view_fields_category, this, true);
        categoryNameView = (TextView) findViewById(R.id.tv_category_name);
        flowLayout = (FlowLayout) findViewById(R.id.fl_fields);
        flowLayout.setOnTagClickListener(this.tagClickListener);

        categoryNameView.setText(this.categoryName);
        for (FieldTypeItem field : this.fields) {
            // Inflating with a null parent means the root layout_* attributes of view_info_field
            // are ignored, so the container's default layout params apply on addView.
            View item = LayoutInflater.from(this.activity).inflate(com.pelrofen.camcard.R.layout.view_info_field, null);
            // The field type is the only data attached to each item view.
            item.setTag(field.type);

            ImageView icon = (ImageView) item.findViewById(R.id.iv_field_icon);
            TextView title = (TextView) item.findViewById(R.id.tv_field_title);

            icon.setBackgroundResource(PersonalInfoManager.getContactIcon(field.type));
            title.setText(PersonalInfoManager.getFieldTitle(field.type));

            flowLayout.addView(item);
        }
    }

}
