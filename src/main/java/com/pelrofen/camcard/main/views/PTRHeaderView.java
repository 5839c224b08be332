/*
 * Header for a pull-to-refresh PtrFrameLayout that reports sync progress. The frame drives it
 * through the PtrUIHandler callbacks, which change the title, show the ProgressWheel only while a
 * refresh runs, and show or hide a summary line with the last sync time. summaryEnabled links the
 * callbacks to updateSyncSummary: prepare and reset turn it on, and begin turns it off, so the
 * summary is hidden during a sync. The last sync time is read from the default SharedPreferences
 * under "last_sync_time".
 */
package com.pelrofen.camcard.main.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.view.ProgressWheel;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PTRHeaderView extends FrameLayout implements PtrUIHandler
{
	
	private TextView titleView;
	
	private TextView summaryView;
	
	private ProgressWheel progressWheel;

    /**
     * Decides whether updateSyncSummary shows the last sync time or hides the summary line.
     */
    private boolean summaryEnabled;
    
    private SharedPreferences preferences = null;
    
    private Context context = null;
    
    public PTRHeaderView(Context context)
    {
        super(context);
        initView(context);
        
    }
    
    public PTRHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }
    
    public PTRHeaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    /**
     * The text holds only until the next frame callback sets its own title.
     */
    public void setTitleText(CharSequence title){
    	titleView.setText(title);
    }
    
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame)
    {
    	// The summary is not touched here, so it stays hidden from onUIRefreshBegin until
    	// onUIReset.
    	progressWheel.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(
                R.string.c_ts_sync_complete));
    }
    
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch,
            byte status, PtrIndicator mPtrIndicator)
    {
        // Comparing the last and current Y with the refresh offset finds a crossing in either
        // direction. For example, with offset 100, last 120 and current 90, the title shows
        // c_pull_to_sync.
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = mPtrIndicator.getCurrentPosY();
        final int lastPos = mPtrIndicator.getLastPosY();
        
        switch (status)
        {
	        case PtrFrameLayout.PTR_STATUS_PREPARE:
	            // The title changes only while isUnderTouch is true and the position crosses
	            // mOffsetToRefresh between two updates. Moving below it shows c_pull_to_sync;
	            // moving above it shows c_pull_sync unless the frame refreshes on pull.
	            if((currentPos < mOffsetToRefresh) && (lastPos >= mOffsetToRefresh)){
	            	if(isUnderTouch){
                        titleView
                                .setVisibility(View.VISIBLE);
                        titleView
                                .setText(R.string.c_pull_to_sync);
	            	}
	            } else if ((currentPos > mOffsetToRefresh) && (lastPos <= mOffsetToRefresh)) {
                    if(isUnderTouch){
	                    if (!frame.isPullToRefresh()) {
	                        titleView
	                                .setVisibility(View.VISIBLE);
	                        titleView
	                                .setText(R.string.c_pull_sync);
	                    } 
                    }
                }
	            break; 
	            default:
	            
        }
    }
    
    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame)
    {
        // Set before the update so that the last sync time shows as soon as the pull starts.
        summaryEnabled = true;
        updateSyncSummary();
    	progressWheel.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.c_pull_to_sync);
        
    }
    
    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame)
    {
        // Cleared first so that the later updateSyncSummary hides the summary while the sync runs.
        summaryEnabled = false;
    	progressWheel.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.c_msg_syncing);
        updateSyncSummary();
    }
    
    @Override
    public void onUIReset(PtrFrameLayout frame)
    {

        // The title is left as the last callback set it; only the wheel and the summary change.
        progressWheel.setVisibility(View.INVISIBLE);
        summaryEnabled = true;
        updateSyncSummary();
        
    }
    
    private void initView(Context context)
    {
        this.context = context;
    	preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Inflates into this frame, so the layout must contain the three ids, with a ProgressWheel
        // at pg_ptr_header, or the later casts and calls fail.
        View v = View.inflate(getContext(), R.layout.ptr_header_view, this);
        titleView = (TextView) v.findViewById(R.id.tv_title_ptr_header);
        summaryView = (TextView) v.findViewById(R.id.tv_summary_ptr_header);
        progressWheel = (ProgressWheel) v.findViewById(R.id.pg_ptr_header);
        progressWheel.setVisibility(View.INVISIBLE);
        
        
    }
    
    private void updateSyncSummary(){
        if (summaryEnabled) {
            // 0 is the default when no time has been stored, and it means no sync has been made.
            long lastTime = preferences.getLong(
                    "last_sync_time", 0);
            Date date = new Date(lastTime);
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");
            String last_sync_time = "";
    
            if (lastTime == 0) {
            	last_sync_time = "";  // 从未同步过
            } else {
            	// The time is formatted in the default locale and time zone and placed into the
            	// sumary_last_sync_time string.
            	last_sync_time = this.context.getString(R.string.sumary_last_sync_time, formatter.format(date));
            }
            // An empty result hides the line instead of showing a blank row.
            if (TextUtils.isEmpty(last_sync_time)) {
                summaryView.setVisibility(View.GONE);
            } else {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(last_sync_time);
            }
        } else {
            summaryView.setVisibility(View.GONE);
        }
    }


}
