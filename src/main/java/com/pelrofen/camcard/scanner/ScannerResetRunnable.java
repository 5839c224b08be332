/*
 * Delayed task that hides the frame-animated scanning image, stops its animation and starts the
 * right and left scanning animations again. It reaches the activity through the listener that
 * posted it.
 */
package com.pelrofen.camcard.scanner;

import android.view.View;

class ScannerResetRunnable implements Runnable {
    final ScanAnimationListener parent;

    ScannerResetRunnable(ScanAnimationListener animListener) {
		this.parent = animListener;
	}

	@Override
	public void run() {
        parent.activity.scanningImg.setVisibility(View.INVISIBLE); // 将第一次显示的
        parent.activity.scanningAnim.stop();

        parent.activity.animateScanningRight();
        parent.activity.animateScanningLeft();
	}

}
