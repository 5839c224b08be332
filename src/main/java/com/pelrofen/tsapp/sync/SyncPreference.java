/*
 * Settings entry that starts a manual sync on click and shows a spinning sync icon with a
 * sync-time summary. startAnimation, stopAnimation and updateSyncTime set flags and post messages
 * 0, 1 and 2 to a SyncPreferenceHandler bound to this preference. onBindView reapplies the saved
 * time and the syncing flag each time the view is rebound.
 */
package com.pelrofen.tsapp.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tsapp.service.ChannelService;

import log.Log2;
import log.Logger;

public class SyncPreference extends Preference {
    Logger logger = Log2.getLogger("SyncPreference");
     Animation rotateAnimation;
     ImageView syncIcon;
     String syncTime;
     TextView syncTimeView;
    /**
     * animating records that a start was already requested; syncing is the wanted state that
     * onBindView reapplies.
     */
    boolean animating = false;
    boolean syncing = false;
    Handler handler = new SyncPreferenceHandler(this);
    private View contentView;

    public SyncPreference(Context context) {
        super(context);
    }

    public SyncPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClick() {
        super.onClick();
        Context context = getContext();
        Intent i = new Intent(context, SyncService.class);
        i.setAction("com.pelrofen.camcard_SYNC_MANUNAL");
        ChannelService.startServiceSafely(context, i);
        LogAgent2.trackEvent(1125);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The first created view is cached and returned on every later call, so the preference
        // keeps one view instance.
        if (contentView == null) {
            contentView = super.onCreateView(parent);
        }
        return contentView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        syncIcon = view.findViewById(R.id.ic_sync_anim);
        syncIcon.setVisibility(View.VISIBLE);
        syncTimeView = (TextView) view.findViewById(android.R.id.summary);
        syncTimeView.setVisibility(View.VISIBLE);
        // A null syncTime leaves the summary text as the layout or preference set it.
        if (syncTime != null) syncTimeView.setText(syncTime);
        Log.e("    xxxxxxx    ", "  mSyncTime " + syncTimeView);

        // Spins from 0 to 359 degrees around the icon centre at linear speed, repeating forever
        // (-1) at 1200 ms per turn. A new animation is built on each bind.
        rotateAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1200);
        if (syncing) {
            // The animating check avoids restarting a spin that is already running.
            if (!animating) {
                syncIcon.startAnimation(rotateAnimation);
                animating = true;
            }
        } else {
            syncIcon.clearAnimation();
            animating = false;
        }
        logger.debug("onBindView");
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        logger.debug("onAttachedToHierarchy");
    }

    @Override
    protected void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        logger.debug("onPrepareForRemoval");
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        logger.debug("onAttachedToActivity");
    }

    public void stopAnimation() {
        handler.sendEmptyMessage(1);
        // The flags reset at once on the calling thread, while the icon change is only posted as
        // message 1.
        animating = false;
        syncing = false;
    }

    public void startAnimation() {
        syncing = true;
        // Only a call made while not animating posts message 0, so repeated starts queue no
        // duplicates.
        if(!animating) {
            handler.sendEmptyMessage(0);
            animating = true;
        }
    }

    public void updateSyncTime(String syncTime) {
        // The time string travels as the message obj and is not stored in syncTime here.
        handler.obtainMessage(2,syncTime).sendToTarget();
    }

}
