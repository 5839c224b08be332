/*
 * Runnable that, when run, gives the given CardFragment a LocationMarker built from its activity's
 * application context.
 */
package com.pelrofen.camcard.capture;

import com.pelrofen.util.LocationMarker;

/**
 * 用 Application 的 Context 创建 fragment 的 LocationMarker
 */
class ApplicationUtilInitializer implements Runnable {

    final CardFragment fragment;
    ApplicationUtilInitializer(CardFragment cardFragment) {
        fragment = cardFragment;
    }

    @Override
    public void run() {
        // Needs the fragment attached, since getActivity() is null otherwise.
        fragment.locationMarker = new LocationMarker(fragment.getActivity().getApplicationContext());
    }
}
