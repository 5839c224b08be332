/*
 * Builds one labeled section of the card-update comparison screen for a single field. It creates
 * one row for each new value and then one for each old value. Image types 12, 13 and 15 get
 * UpdateImageItem rows and all others UpdateTextItem rows. After createView, the screen asks the
 * group for rows by their selected flag, collects checked data, or sets check states in bulk.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateItemGroup {
    public String label;
    public int type;
    
    public boolean isDelete = false;
    public ItemChangeListener listener = null;
    
    /**
     * Raw lists whose elements are handed to the rows as-is, so for image types they must be
     * ImageSource, or PhotoData for type 15.
     */
    List newItems;
    List oldItems;
    private Context context;
    private ViewGroup rootView;
    private LinearLayout itemLayout;
    /**
     * Filled only by createView, with all new-value rows first and then all old-value rows.
     */
    private List<UpdateItem> items = new ArrayList<UpdateItem>();
    TextView labelView;
    long itemId;
    
    /**
     * Either list may be null.
     */
    public UpdateItemGroup(long itemId_, String label, int itemType, List newValues, List oldValues, boolean isDelete,
                           ItemChangeListener itemchangeListener) {
        // itemId, type, isDelete and listener are passed to every row created later.
        itemId = itemId_;
        this.label = label;
        type = itemType;
        newItems = newValues;
        oldItems = oldValues;
        this.isDelete = isDelete;
        listener = itemchangeListener;
    }
    
    public View createView(Context context, ViewGroup parent) {
        this.context = context;
        // Rows are built only on the first call; later calls re-add the same rootView, which must
        // first be removed from its old parent.
        if (rootView == null) {
            rootView = (ViewGroup) View.inflate(context, R.layout.update_item_view, null);
            
            itemLayout = (LinearLayout) rootView.findViewById(R.id.update_item);
            labelView = (TextView) rootView.findViewById(R.id.item_label);
            Log.i("UpdateItemEntity", "labelText=" + labelView);
            labelView.setText(label);
            if (newItems != null) {
                for (int i = 0; i < newItems.size(); i++) {
                    Object obj = newItems.get(i);
                    // New image rows start unchecked with selected false, unless there are no old
                    // values, in which case they start checked.
                    if (type == 12 || type == 13 || type == 15) {
                        UpdateImageItem imageItem =
                                new UpdateImageItem(itemId, type, oldItems == null, false, isDelete, obj, null, listener);
                        items.add(imageItem);
                        imageItem.createView(this.context, itemLayout);
                    } else {
                        // New text rows get false for both of their flag arguments, and old ones
                        // below get true for both.
                        UpdateTextItem item = new UpdateTextItem(itemId, type, obj, false, false, isDelete, listener);
                        items.add(item);
                        item.createView(this.context, itemLayout);
                    }
                    
                }
            }
            if (oldItems != null) {
                for (int i = 0; i < oldItems.size(); i++) {
                    Object obj1 = oldItems.get(i);
                    if (type == 12 || type == 13 || type == 15) {
                        // Old image rows always start checked and with selected true.
                        UpdateImageItem imageItem = new UpdateImageItem(itemId, type, true, true, isDelete, obj1, null, listener);
                        items.add(imageItem);
                        imageItem.createView(this.context, itemLayout);
                    } else {
                        UpdateTextItem textItem = new UpdateTextItem(itemId, type, obj1, true, true, isDelete, listener);
                        items.add(textItem);
                        textItem.createView(this.context, itemLayout);
                    }
                    
                }
            }
        }
        parent.addView(rootView);
        // Returns the parent it was added to, not the group's own view.
        return parent;
    }
    
    /**
     * Despite the name, returns the first row whose selected flag is set (with createView, the
     * first old-value row) without looking at checkboxes, or null if none.
     */
    public UpdateItem getCheckedItem() {
        UpdateItem item;
        Iterator iterator = items.iterator();
        do
            if (!iterator.hasNext())
                return null;
        while (!(item = (UpdateItem) iterator.next()).selected);
        return item;
    }
    
    /**
     * Returns the first row with selected false (with createView, the first new-value row), or
     * null if none.
     */
    public UpdateItem getUncheckedItem() {
        UpdateItem item;
        Iterator iterator = items.iterator();
        do
            if (!iterator.hasNext())
                return null;
        while ((item = (UpdateItem) iterator.next()).selected);
        return item;
    }
    
    /**
     * Collects getData() from every row whose isChecked() is true, in row order. For example, one
     * unchecked new row and one checked old row give a one-element list with the old value. Before
     * createView it returns an empty list.
     */
    public List getCheckedData() {
        List dataList = new ArrayList();
        Iterator iterator = items.iterator();
        do {
            if (!iterator.hasNext())
                break;
            UpdateItem item = (UpdateItem) iterator.next();
            // Logging only, for avatar rows.
            if (item.type == 15) {
                Log.i("UpdateItemEntity", "item.isCheck()=" + item.isChecked() + " isDelete=" + isDelete + "  item.getData()="
                        + item.getData());
            }
            if (item.isChecked()) {
                dataList.add(item.getData());
            }
            
        } while (true);
        return dataList;
    }
    
    /**
     * Rows whose selected flag differs from isComparison get the opposite of isCheck, and matching
     * rows are left alone. For example, (true, true) unchecks every row with selected false. For
     * image rows this uses setChecked, so no change listener is notified.
     */
    public void setAllChecked(boolean isComparison, boolean isCheck) {
        UpdateItem item;
        for (Iterator ic = items.iterator(); ic.hasNext(); ) {
            item = (UpdateItem) ic.next();
            if (item.selected != isComparison) {
                item.setChecked(!isCheck);
            }
        }
    }
    
}
