package com.pelrofen.view.countdownview;

import android.content.Context;
import android.util.AttributeSet;

/** The countdown of the VIP discount dialog; it counts as CountDownView does. */
public class SingleDigitCountDownView extends CountDownView {

    public SingleDigitCountDownView(Context context) {
        super(context);
    }

    public SingleDigitCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
