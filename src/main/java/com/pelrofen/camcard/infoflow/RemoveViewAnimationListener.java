/*
 * Completes a keyword move on the order screen when its animation ends. The moving item joins the
 * other list, the animated view is removed from tbsLayout, and animating is cleared.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;
import android.view.animation.Animation;

class RemoveViewAnimationListener implements Animation.AnimationListener{
	final OrderContentActivity activity;
	final View view ;
	final int position ;
	RemoveViewAnimationListener(OrderContentActivity activity,int position, View view){
		this.activity = activity;
		this.position = position;
		this.view = view;
	}
	@Override
	public void onAnimationEnd(Animation animation){
		// Default item animators are set again on both recyclers before their adapters are
		// notified.
		activity.hotKeysRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        activity.myKeysRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // A position equal to ORDER_TYPE_MINE adds the item to hot keys; any other value adds it
        // to my keys and updates the no-mine text.
        if(position == OrderContentActivity.ORDER_TYPE_MINE){
            activity.hotKeys.add(activity.movingItem);
            activity.hotKeysAdapter.notifyDataSetChanged();
        }else{
            activity.myKeys.add(activity.movingItem);
            activity.myKeysAdapter.notifyDataSetChanged();
            if(activity.myKeys.size() == 0){
            	activity.noMineText.setVisibility(View.VISIBLE);
            }else{
            	activity.noMineText.setVisibility(View.GONE);
            }
        }
        activity.tbsLayout.removeView(view);
        activity.animating = false;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation){
		
	}
	
	@Override
	public void onAnimationStart(Animation animation){
		
	}
}
