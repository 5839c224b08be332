/*
 * An item with an id and a description, built from a JSONObject through the BaseJsonObj
 * constructor, plus a dismiss flag that is changed only through setDismiss.
 */
package com.pelrofen.camcard.infoflow.entity;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class OrderedItem extends BaseJsonObj {
    public String id;
    public String desc;
    private boolean dismiss;

    public OrderedItem(JSONObject jobj) {
        super(jobj);
    }

    public String getDesc() {
        return desc;
    }


    public String getId() {
        return id;
    }

    /**
     * Compares only desc and ignores id. this.desc must be non-null or this throws
     * NullPointerException, while a null item.getDesc() just gives false.
     */
    public boolean hasSameFeature(OrderedItem item) {
        if (this.desc.equals(item.getDesc())) {
            return true;
        } else {
            return false;
        }

    }


    public boolean isDismiss() {
        return dismiss;
    }


    public void setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OrderedItem{");
        sb.append("id=").append(id);
        sb.append(", desc='").append(desc).append('\'');
        sb.append(", dismiss=").append(dismiss);
        sb.append('}');
        return sb.toString();
    }
}
