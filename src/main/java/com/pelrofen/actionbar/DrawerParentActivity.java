/*
 * Activity that, in onPostCreate, moves the decor view's first child into drawerLayout and adds
 * inflated right and left drawer layouts beside it; while both private drawer ids stay -1, it
 * leaves the hierarchy alone. Status and navigation bar heights read from internal platform dimens
 * decide the drawers' margins. Once sizeWindow is called, the window size is recomputed on each
 * configuration change.
 */
package com.pelrofen.actionbar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;

public class DrawerParentActivity extends AppCompatActivity{
	private DrawerLayout drawerLayout;


	boolean windowSized =false;
	private int leftDrawerLayoutId = -1;
	private int rightDrawerLayoutId = -1;

	private int leftDrawerWidth = -1;
	private int rightDrawerWidth = -1;


	/**
	 * Landscape gives half the display width and portrait the full width; any other orientation
	 * leaves -1, which is MATCH_PARENT. The height is always MATCH_PARENT.
	 */
	public void sizeWindow(Window W){
		windowSized = true;

		int width = -1;
		if(this.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE) {
			width = W.getWindowManager().getDefaultDisplay().getWidth()/2;
		} else{
			if(this.getResources().getConfiguration().orientation ==
					Configuration.ORIENTATION_PORTRAIT){
				width= W.getWindowManager().getDefaultDisplay().getWidth();
			}
		}
		WindowManager.LayoutParams params = W.getAttributes();
		params.width = width;
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		params.height =WindowManager.LayoutParams.MATCH_PARENT;
		W.setAttributes(params);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(windowSized){
            sizeWindow(getWindow());
        }
    }

    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (leftDrawerLayoutId == -1 && rightDrawerLayoutId == -1) {
			return;
		}

		ViewGroup decorView = ((ViewGroup) getWindow().getDecorView());
		// The first decor child must be a ViewGroup, or this cast throws.
		ViewGroup rootContent = (ViewGroup)decorView.getChildAt(0);
		decorView.removeView(rootContent);

		ViewGroup newRoot = drawerLayout;



		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch(Exception e1) {
			e1.printStackTrace();
		}

		// -1 marks a navigation bar height not yet found: in landscape the landscape dimen is
		// tried first, and if it is not read, the portrait dimen is used.
		int navBarHeight = -1;
		if(this.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("navigation_bar_height_landscape");
				navBarHeight = Integer.parseInt(field.get(obj).toString());
				navBarHeight = getResources().getDimensionPixelSize(navBarHeight);
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		}

		if(navBarHeight == -1) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("navigation_bar_height");
				navBarHeight = Integer.parseInt(field.get(obj).toString());
				navBarHeight = getResources().getDimensionPixelSize(navBarHeight);
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		}


		// If every lookup fails, the status height is 0 and the navigation height -1, so they
		// differ and the status bar margins apply.
		boolean sameHeight = (statusBarHeight==navBarHeight);

		// The content is added first, then the right drawer, then the left.
		newRoot.addView(rootContent); // attach origin to new root

		if(rightDrawerLayoutId != -1){
			// Drawers are WRAP_CONTENT wide unless their width field is positive, and MATCH_PARENT
			// tall.
			DrawerLayout.LayoutParams rightLp = new DrawerLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1);
			// Example: status 72 and navigation 144 give topMargin 72; the right drawer also gets
			// bottomMargin -72, but only when rightDrawerWidth is set, while the left drawer gets
			// it whenever the heights differ.
			if(sameHeight){
				rightLp.topMargin=0;
			}else{
				rightLp.topMargin = statusBarHeight;
			}
			View rightLayout = View.inflate(this,rightDrawerLayoutId,null);
			rightLp.gravity =(Gravity.RIGHT);
			if(rightDrawerWidth>0){
				rightLp.width = rightDrawerWidth;
				rightLp.bottomMargin=-statusBarHeight;
			}
			rightLayout.setLayoutParams(rightLp);
			newRoot.addView(rightLayout);
		}
		if(leftDrawerLayoutId != -1) {
			DrawerLayout.LayoutParams leftLp = new DrawerLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1);
			if(sameHeight){
				leftLp.topMargin=0;
			}else{
				leftLp.topMargin = statusBarHeight;
				leftLp.bottomMargin=-statusBarHeight;
			}

			View leftLayout = View.inflate(this, leftDrawerLayoutId, null);
			leftLp.gravity =(Gravity.LEFT);
			if(leftDrawerWidth>0){
				leftLp.width = leftDrawerWidth;
			}
			leftLayout.setLayoutParams(leftLp);
			newRoot.addView(leftLayout);
		}

		decorView.addView(newRoot); // attach new root to decor view
	}

}
