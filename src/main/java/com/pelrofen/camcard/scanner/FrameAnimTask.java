/*
 * Advances a ScannerActivity's ready-to-scan animation to the next of four animation resources,
 * cycling 1, 2, 3, 4, 1. It swaps the new animation into connectingImg and restarts the wrapper
 * with the new frames.
 */
package com.pelrofen.camcard.scanner;

import android.graphics.drawable.AnimationDrawable;

import com.pelrofen.BCRLite.R;

/**
 * 显示扫描中的图片
 * 每隔一段时间 扫描的动画发生改变
 */	
class FrameAnimTask implements Runnable {
	final FrameAnimationWrapper anim;
	FrameAnimTask(FrameAnimationWrapper anim){
		this.anim = anim;
	}
	
	@Override
	public void run() {
		// The wrapper must be a ScannerFrameAnimation, or this cast throws.
		ScannerFrameAnimation scannerFrameAnimation = (ScannerFrameAnimation)anim;
			int id = R.anim.ready_to_scan_frameanimation_first_half;
			
			// (i % 4) + 1 cycles the index, so 4 gives 1 and 1 gives 2.
			scannerFrameAnimation.activity.frameIndex=(scannerFrameAnimation.activity.frameIndex % 4)+1;
			if(scannerFrameAnimation.activity.frameIndex == 1){
				id = R.anim.ready_to_scan_frameanimation_first_half;
			}
			else if(scannerFrameAnimation.activity.frameIndex == 2){
				id = R.anim.ready_to_scan_frameanimation_second_half;
			} 
			else if(scannerFrameAnimation.activity.frameIndex == 3){
				id = R.anim.ready_to_scan_frameanimation_third_half;
			} 
			else if(scannerFrameAnimation.activity.frameIndex == 4){
				id = R.anim.ready_to_scan_frameanimation_fourth_half;
			}
			scannerFrameAnimation.activity.connectingImg.setBackgroundResource(id);
			scannerFrameAnimation.activity.connectingAnim.stop();
			// The new background is a new drawable, so it is read again and stored in both the
			// activity and the wrapper before start.
			scannerFrameAnimation.activity.connectingAnim = (AnimationDrawable) scannerFrameAnimation.activity.connectingImg.getBackground();
			scannerFrameAnimation.frames = scannerFrameAnimation.activity.connectingAnim;
			anim.start();
	}
	
}
