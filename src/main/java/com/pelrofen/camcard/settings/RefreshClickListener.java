/*
 * Debounced click handler that starts an asynchronous balance reload through
 * CloudSettingDelegate.loadBalanceAsync.
 */
package com.pelrofen.camcard.settings;

import android.view.View;

import com.pelrofen.view.DebouncedClickListener;

class RefreshClickListener extends DebouncedClickListener {
    final CloudSettingDelegate delegate;

    RefreshClickListener(CloudSettingDelegate cloudSettingDelegate) {
        delegate = cloudSettingDelegate;
    }

    @Override
    public void onDebouncedClick(View view) {
        delegate.loadBalanceAsync();
    }
}
