/*
 * A plain RelativeLayout subtype with no added behavior, offering the constructors used from code
 * and from XML inflation.
 */
package com.pelrofen.cardedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CardStyleView extends RelativeLayout {

    public CardStyleView(Context context) {
        super(context);
    }

    public CardStyleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

}
