package com.pelrofen.camcard.main.fragments;

import android.view.View;

import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.sync.SyncService;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pulling the card holder down from its top syncs the cards; the sync result closes the header
 * (handler message 4 or 8). With no account there is nothing to sync and it closes at once.
 */
class PullRefreshHandler implements PtrHandler {
    final PeopleFragment fragment;

    PullRefreshHandler(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, fragment.lv, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (!Util.isNotLoggedIn(fragment.getActivity())) {
            SyncService.startSyncService(fragment.getActivity(), "com.pelrofen.camcard_SYNC_MANUNAL");
        } else {
            frame.refreshComplete();
        }
    }
}
