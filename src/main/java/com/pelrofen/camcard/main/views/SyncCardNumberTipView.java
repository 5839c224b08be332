/*
 * Banner that shows how many cards are still to be downloaded during a cloud sync, with a spinning
 * loading icon. updateFromSyncState decides from a SyncStatus whether to show it or hide it, and
 * hide and dismiss stop the spin and collapse the view. The inflated layout must contain
 * sync_image_loading and sync_tip_text.
 */
package com.pelrofen.camcard.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TransferInfo;
import com.pelrofen.tianshu.filesync.SyncProgress;
import com.pelrofen.tsapp.sync.SyncStatus;

public class SyncCardNumberTipView extends LinearLayout {

    private TextView tipText;
    
    private ImageView loadingIcon;
    
	public SyncCardNumberTipView(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public SyncCardNumberTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	public SyncCardNumberTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaches the layout to this view, so the lookups below search its children.
		View contentView = inflater.inflate(R.layout.layout_card_sync_numbre_tip, this, true);
		// 1.初始化view
		loadingIcon = (ImageView) contentView.findViewById(R.id.sync_image_loading);
		tipText = (TextView) contentView.findViewById(R.id.sync_tip_text);
	}
	
	public void dismiss() {
		hide();
	}
	
	public void hide() {
		// Stops the rotation before collapsing; a view that is already GONE is left alone.
		if (getVisibility() != View.GONE) {
			loadingIcon.clearAnimation();
			setVisibility(View.GONE);
		}
	}
	/**
	 * Set in each constructor before initViews, and used to format the tip text.
	 */
	private Context context;
	public void updateFromSyncState(SyncStatus status) {
		// A null status, or missing card info or state, leaves the banner as it was.
		if (status != null && status.getCardInfo() != null && status.getCardState() != null) {
			TransferInfo tInfo = status.getCardInfo();
			SyncProgress progress = status.getCardState();
			// Hides when the offset is below 50 or when nothing has been skipped.
			if (tInfo.getOffset() < 50 || progress.skippedCount <= 0) {
				hide();
				return;
			}
			// With offset 120 and 30 skipped, the tip shows 90; with 120 or more skipped the
			// result is 0 or less, and the banner hides.
			int restCard = tInfo.getOffset() - progress.skippedCount;
			if (restCard > 0) {
				// 1.update text tip
	            String text = context.getString(R.string.cc_base_4_1_download_card_tip, Integer.valueOf(restCard));
	            tipText.setText(text);
	            // The spin starts only when the banner changes to visible, so repeated updates
	            // change the text without restarting it, and the trace is logged once each time
	            // the banner is shown.
	            if (getVisibility() != View.VISIBLE) {
		            // 2.show and update
	            	LogAgent.trace("OS_CH", "show_sync_from_cloud", null);
	            	setVisibility(View.VISIBLE);
	            	// Turns about the icon's center once every 700 ms at a steady speed, repeating
	            	// until hide clears it.
	            	RotateAnimation animation = new RotateAnimation(0f, 360f,
	            			Animation.RELATIVE_TO_SELF, 0.5f,
	            			Animation.RELATIVE_TO_SELF, 0.5f);
	            	animation.setDuration(700);
	            	animation.setFillAfter(true);
	            	animation.setRepeatMode(Animation.RESTART);
	            	animation.setInterpolator(new LinearInterpolator());
	            	animation.setRepeatCount(Animation.INFINITE);
	            	loadingIcon.startAnimation(animation);
	            }
			} else {
				hide();
            }
        }
    }
}
