/*
 * Wraps a ListView placed as the first child and asks a listener for more rows when the user
 * swipes up past the last item. The first layout that finds the ListView appends a footer with a
 * progress bar and makes this layout its scroll listener. dispatchTouchEvent records where the
 * finger went down and where it last moved. On a finger lift or on any list scroll, shouldLoadMore
 * decides whether to set loading, show the footer and call onLoadMore. The caller must call
 * setLoading(false) when the load ends, or no further load is requested.
 */
package com.pelrofen.camcard.infoflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class LoadMoreLayout extends FrameLayout implements AbsListView.OnScrollListener{
    private ListView listView;
    private View footerView;
    private RelativeLayout footerContainer;
    private ProgressBar progressBar;
    private TextView loadMoreText;
    private boolean loading = false;
    private int touchStartY;
    private int touchLastY;
    /**
     * Device-scaled minimum travel, in pixels, that counts as an upward swipe.
     */
    private int touchSlop;
    public LoadMoreLayout(Context context) {
        this(context,null);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        
        // Inflated without a parent, so the footer is given AbsListView layout params explicitly
        // below.
        footerView = LayoutInflater.from(context).inflate(R.layout.info_flow_list_footer, null,false);
        footerContainer = (RelativeLayout) footerView.findViewById(R.id.rl_my_infoflow);
        progressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_load_progress);
        loadMoreText = (TextView) footerView.findViewById(R.id.pull_to_refresh_loadmore_text);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The footer starts hidden; only setLoading(true) shows it.
        setFooterVisibility(View.GONE);
    }
    
    
    private void setFooterVisibility(int visibily){
        footerContainer.setVisibility(visibily);
        progressBar.setVisibility(visibily);
        loadMoreText.setVisibility(visibily);
    }
    
    
    
    

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if(this.loading){
            setFooterVisibility(View.VISIBLE);
        }else{
            setFooterVisibility(View.GONE);
            // Clearing the recorded travel makes the next check fail until a new swipe, so
            // onScroll calls right after a load ends cannot start another one.
            touchStartY =  touchLastY = 0;
        }
    }
    
    
    
    
    
    private boolean shouldLoadMore(){
        if(listView!=null&&listView.getAdapter()!=null){
            // The last adapter position must be on screen; otherwise, or with no list or adapter
            // yet, nothing loads.
            if(listView.getLastVisiblePosition()!=listView.getAdapter().getCount()-1){
                //聊表无法加载更多.
                return false;
            }
        }else{
            return false;
        }
        if(loading){
            return false;
        }
        // Raw Y shrinks as the finger moves up, so this is upward travel: down at 800 and last
        // move at 760 gives 40, which passes with a slop of 24.
        if((touchStartY - touchLastY) < touchSlop){
            return false;
        }
        if(!isEnabled())
            return false;
        return true;
    }
    
    
    public interface OnLoadMoreListener{
        void onLoadMore();
    }
    
    private OnLoadMoreListener loadMoreListener;

    
    
    
    
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }




    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch(action){
        case MotionEvent.ACTION_DOWN:
            // Recorded before the children see the event, so the swipe is tracked even when the
            // ListView consumes it.
            touchStartY = (int)ev.getRawY();
            touchLastY = touchStartY;
            break;
        case MotionEvent.ACTION_MOVE:
            touchLastY = (int)ev.getRawY();
            break;
        case MotionEvent.ACTION_UP:
            // The load starts on the lift. setLoading(true) runs before the callback, so a check
            // made during the callback already sees loading set.
            if(shouldLoadMore()&&loadMoreListener!=null){
                setLoading(true);
                loadMoreListener.onLoadMore();
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    
    
    
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first child is examined, and only until a ListView is found; later layouts skip
        // this.
        if(listView==null&&getChildCount()>0){
            View child = getChildAt(0);
            if(child instanceof ListView){
                listView =(ListView) child;
                listView.addFooterView(footerView);
                // A ListView keeps a single scroll listener, so one set on it later replaces this
                // layout and stops onScroll from triggering loads.
                listView.setOnScrollListener(this);
                Log.d("View", "### 找到listview");
            }
        }
    }
    
    
    
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Also fires during flings after the finger lifts, using the travel of the last swipe,
        // which stays recorded until setLoading(false).
        if(shouldLoadMore()&&loadMoreListener!=null){
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }
}
