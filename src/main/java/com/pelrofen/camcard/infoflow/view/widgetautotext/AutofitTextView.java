/*
 * A TextView that keeps its text shrunk to fit by attaching an AutofitHelper in each constructor.
 * It forwards line-limit and text-size changes to the helper, so the helper's limit and upper
 * bound follow what callers set.
 */
package com.pelrofen.camcard.infoflow.view.widgetautotext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutofitTextView extends TextView implements AutofitHelper.OnSizeChangeListener {
	private AutofitHelper autofitHelper;

	public AutofitTextView(Context context) {
        super(context);
        initAutofit(null, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutofit(attrs, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutofit(attrs, defStyle);
    }
    
    /**
     * Runs after super, so any override called during the superclass constructor sees a null
     * helper, and the null checks below skip it.
     */
    private void initAutofit(AttributeSet set, int defStyle) {
		AutofitHelper helper = AutofitHelper.create(this, set, defStyle);
		helper.addSizeListener(this);
		autofitHelper = helper;
	}

	@Override
	public void onSizeChange(float newSize, float oldSize) {
	}

	@Override
	public void setLines(int lines) {
		super.setLines(lines);

		if (autofitHelper != null) {
			autofitHelper.setMaxLines(lines);
		}
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);

		if (autofitHelper != null) {
			autofitHelper.setMaxLines(maxlines);
		}
	}

	@Override
	public void setTextSize(int unit, float size) {
		// The helper stores this size as the new upper bound, and it ignores the calls that its
		// own fitting makes back into this method.
		super.setTextSize(unit, size);

		if (autofitHelper != null) {
			autofitHelper.setRawTextSize(unit, size);
		}
	}
	
}
