/*
 * Defers finding or creating the ResultFragment until the first call asks for it, then keeps that
 * same instance for every later call from ResultHelper.
 */
package com.pelrofen.pay.base.result;

import androidx.fragment.app.FragmentManager;

class LazyResultFragment implements ResultHelper.LazyHolder<ResultFragment> {

    final ResultHelper helper;
    final FragmentManager manager;
    private ResultFragment fragment;

    LazyResultFragment(ResultHelper helper, FragmentManager manager) {
        this.helper = helper;
        this.manager = manager;
    }

    @Override
    public synchronized ResultFragment getFragment() {
        // Synchronized, so concurrent first calls resolve the fragment only once and every later
        // call returns the cached instance.
        if (fragment == null) fragment = helper.findOrCreateFragment(manager);
        return fragment;
    }
}
