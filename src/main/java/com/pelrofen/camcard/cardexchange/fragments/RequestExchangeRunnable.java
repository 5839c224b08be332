package com.pelrofen.camcard.cardexchange.fragments;

/** Opens the exchange request dialog for a person in the list, on the main thread. */
class RequestExchangeRunnable implements Runnable {
    final NearbyExchangeFragment fragment;
    final NearbyExchangeFragment.ExchangeActionHolder holder;

    RequestExchangeRunnable(NearbyExchangeFragment fragment, NearbyExchangeFragment.ExchangeActionHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    @Override
    public void run() {
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.getActivity() != null) {
                    NearbyExchangeFragment.showRequestExchangeDialog(fragment, holder);
                }
            }
        });
    }
}
