/*
 * A ListView that adds checkable multi-selection over a cursor adapter. setCursorAdapter wraps the
 * given SimpleCursorAdapter in CheckableCursorAdapter and resets the shared SelectionState and
 * uncheckedIds list, which the selection methods then read and change by adapter position and row
 * id. Item clicks go through CheckableItemClickListener, and touches pass first through a
 * GestureDetector, both given this view. Calls that touch uncheckedIds or the adapter need a
 * non-null adapter set first.
 */
package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.DrawableIds;

import java.util.ArrayList;

public class MulSelectListView extends ListView {

	Logger logger = LoggerFactory.getLogger(MulSelectListView.class.getSimpleName());
	/**
	 * Holds the checked rows, each carrying its row id; created by setCursorAdapter or setMode, so
	 * methods that read it need one of those called first.
	 */
	SelectionState selectionState;
	CheckableCursorAdapter adapter;
	ViewMode mode;
	AdapterView.OnItemClickListener itemClickListener;
	Bitmap checkedBitmap;
	Bitmap uncheckedBitmap;
	int selectionFlag = 0;
	int flags = 0;
	/**
	 * Filled by collectUnchecked and emptied by clearCheckedItems, selectByIds and
	 * setCursorAdapter; it stays null until a non-null adapter is set.
	 */
	ArrayList uncheckedIds;//发生变化的ids
	boolean checkedAll = false;
	
	public MulSelectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState();
		this.context = context;
	}

	public MulSelectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
		this.context = context;
	}
	
	private void initState()
	{
		mode = ViewMode.NORMAL;
		checkedBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.checkbox_checked);
        uncheckedBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.checkbox_unchecked);
        flags = 0;
        checkedAll = false;
	}
	
	/**
	 * Puts every adapter row into the selection, row i paired with its id and the child view at
	 * index i, then empties uncheckedIds.
	 */
	public final void clearCheckedItems(){
		selectionState.items.clear();
		for(int i = 0; i < adapter.getCount(); ++i){
			selectionState.add(i, adapter.getItemId(i), this.getChildAt(i));
		}
		uncheckedIds.clear();
	}
	
	public final void selectPosition(int position)
	{
		super.setSelection(position);
	}
	
	/**
	 * A null adapter detaches the list and leaves selection state as it is; otherwise the cursor
	 * adapter is wrapped and any old selection and unchecked ids are dropped.
	 */
	public final void setCursorAdapter(SimpleCursorAdapter adapter)
	{
		if(null == adapter)
		{
			super.setAdapter(adapter);
			this.adapter = null;
		}
		else
		{
			this.adapter = new CheckableCursorAdapter(this, adapter);
			if(null == selectionState)
			selectionState = new SelectionState(this);
			else
			selectionState.items.clear();
			
			if(null == uncheckedIds)
				uncheckedIds = new ArrayList();
			else
				uncheckedIds.clear();			
			
			
		}
		super.setAdapter(this.adapter);
	}
	
	public final void setMode(ViewMode mode)
	{
		// Every mode change drops the current selection and redraws the visible rows.
		this.mode = mode;
		if(null == selectionState)
		{
			selectionState = new SelectionState(this);
		}
		selectionState.items.clear();
		MulSelectListView.this.invalidateViews();
	}
	
    public final void selectByIds(long[] aSelectedIds)
    {
	    int mLen = adapter.getCount();
	    selectionState.items.clear();
	    uncheckedIds.clear();
	    
		logger.debug("setSelection adapterLen="+mLen);
	    // Each id is matched to the first row with that id, then the inner loop stops; ids with no
	    // row are skipped. Example: ids {7, 3} over row ids 3, 5, 7 select position 2, then
	    // position 0.
	    for(int i= 0, l = aSelectedIds.length; i < l; ++i)
	    {
			for(int j = 0; j < mLen; ++j)
			{
			    if(adapter.getItemId(j) == aSelectedIds[i])
			    {
			    	selectionState.add(j, adapter.getItemId(j), MulSelectListView.this.getChildAt(j));
			    	logger.debug("setSelection aSelectedIds[i]="+aSelectedIds[i]);
			    	break;
			    }
			}
			
	    }
        invalidateViews();
    }
    
    /**
     * Moves every selected id into uncheckedIds, appending to what is already there, and leaves
     * the selection empty.
     */
    public final void collectUnchecked(){
    	int len = selectionState.items.size();
    	for(int i = 0; i < len; ++i){
    	   	uncheckedIds.add(Long.valueOf(selectionState.items.get(i).id));
    	}
    	
    	selectionState.items.clear();
    }
    
    public final ArrayList getUncheckedCardIds(){
    	
    	// Returns a new list even when uncheckedIds was never created, so callers get an empty
    	// list rather than null.
    	ArrayList cardIds = new ArrayList();
    	if (uncheckedIds != null){
	    	int len = uncheckedIds.size();
	    	for(int i = 0; i < len; ++i){
	    		logger.debug("getUnCheckedCardIds index="+i+" id="+uncheckedIds.get(i));
	    		cardIds.add((Long)uncheckedIds.get(i));
	    	}
    	}
    	return cardIds;
    }
    
    public final void clearSelectionState()
    {
    	if(null != selectionState)
    	selectionState.items.clear();
    }
    
    public final void enableFlag(){
    	selectionFlag = 1;
    }
    	
    
    public final boolean isCheckedAll()
    {
    	return checkedAll;
    }
    
    
    public final int getFlags()
    {
    	return flags;
    }
    public final ArrayList getSelectedNoteIds()
	{
    	// Null, not an empty list, unless the view is in MULTI_SELECT mode with at least one row
    	// selected.
    	ArrayList ids = null;
		if(mode == ViewMode.MULTI_SELECT && selectionState.items.size() > 0) {
			ids = new ArrayList();
			for(int i = 0, l = selectionState.items.size(); i < l; ++i) {
				logger.debug("getSelectedNotesIdList index="+i+" id="+ selectionState.items.get(i).id);
			    ids.add(selectionState.items.get(i).id);
			}
		}
		
		return ids;
	}
    
    public final int getSelectedCount()
    {
    	int n = 0;
    	if(null != selectionState)
    		n = selectionState.items.size();
    	return n;
    }
    
	
	public final Adapter getInnerAdapter()
	{
		return null != adapter ? adapter.getInnerAdapter() : null;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the gesture detector consumes an event, the ListView's own scrolling and click
		// handling never see it.
		boolean consumed = gestureDetector.onTouchEvent(event);
		
		return consumed ? true : super.onTouchEvent(event);
	}
	
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// The caller's listener is handed to CheckableItemClickListener together with this view,
		// and only that wrapper is registered.
		itemClickListener = new CheckableItemClickListener(this, listener);
		super.setOnItemClickListener(itemClickListener);
	}
	
	
	GestureDetector gestureDetector = new GestureDetector(new GestureListener(this));

	Context context;
 
}
