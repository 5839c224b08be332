/*
 * A LinearLayout subclass that adds nothing beyond its protected constructor.
 */
package com.pelrofen.advancedaccount.discount;

import android.widget.LinearLayout;

public class VipFunctionViewpagerView extends LinearLayout {

    protected VipFunctionViewpagerView() {
        super(null);
    }

}
