/*
 * Shows a label and detail text in a LableTextView inflated from detail_textview, and hides the
 * whole view when both are empty; its toggle button is kept hidden. After every layout pass it
 * posts a DetailLineCountRunnable onto the detail view's queue.
 */
package com.pelrofen.camcard.infoflow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class DetailTextView extends LinearLayout {

	private Context context   = null;
	private View    rootView  = null;
	LableTextView  detailView   = null;
	TextView toggleButton  = null;
	
	public DetailTextView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
	
	public DetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DetailTextView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        this.context = context;
        initViews();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	// Posting delays the runnable until the current layout pass has finished, and it runs
    	// again after each later layout.
    	detailView.post(new DetailLineCountRunnable(this));
    }
    
    private void initViews() {
        rootView = LinearLayout.inflate(context, R.layout.detail_textview, this);
        toggleButton = (TextView) rootView.findViewById(R.id.tv_collapsible_btn);
        detailView = (LableTextView) rootView.findViewById(R.id.tv_collapsible_detail);
    }
    
    /**
     * Detail text takes precedence. With only a label, the label is shown with a null detail; with
     * neither, the view is gone.
     */
    public void setDetail(String label, String detail) {
        if (!TextUtils.isEmpty(detail)) {
            setVisibility(VISIBLE);
            
            //no 'more' button should be shown.
            toggleButton.setVisibility(GONE);
            
            detailView.setLabel(label, detail);
        } else if (!TextUtils.isEmpty(label)){
        	setVisibility(VISIBLE);
            detailView.setLabel(label, null);
        } else {
            setVisibility(GONE);
        }
    }

}
