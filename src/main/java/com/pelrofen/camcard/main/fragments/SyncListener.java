/*
 * Receives sync service callbacks for PeopleFragment and passes progress and percent values to
 * updateSyncProgress, using -1 when the user is logged out. onFailed maps status codes to a
 * re-login screen or to one of several toasts posted with runOnUiThread. onProgress stamps the
 * time and sets syncing, which onSynced checks before posting the sd-card toast once.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Intent;

import app.util.AppUtils;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.settings.AccountBoxActivity;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.tsapp.sync.SyncStatus;

class SyncListener implements SyncService.SyncListener {
    final PeopleFragment fragment;
    /**
     * The time of the last onProgress call; it is 0 until the first one.
     */
    private long lastSyncTime;
    /**
     * Set by onProgress and cleared once onSynced posts its toast, so at most one toast follows
     * each onProgress.
     */
    private boolean syncing;

    public SyncListener(PeopleFragment cardListFragment) {
        fragment = cardListFragment;
        this.lastSyncTime = 0L;
        this.syncing = false;
    }

    @Override
    public void onProgress(int progress) {
        AppUtils.logStringInt("_onBegin ", progress, PeopleFragment.TAG);
        if (Util.isNotLoggedIn(fragment.getActivity())) {
            // Logged-out users always get -1 as progress, whatever the service reported.
            progress = -1;
        }
        fragment.updateSyncProgress(progress, null);
        lastSyncTime = Util.getCurrentTime();
        syncing = true;
    }

    @Override
    public void onFailed(SyncStatus syncResult) {
        Util.d(PeopleFragment.TAG, "_onEnd "
                + syncResult.getItemCount());
        // The progress view is updated with 101.0F and the status before the code is examined.
        fragment.updateSyncProgress(101.0F, syncResult);
        switch (syncResult.getItemCount()) {
            // -400 and -300 need nothing beyond the progress update.
            case -400:
            case -300:
                break;

            // these codes need the user to log in again
            case 103:
            case 206:
                Util.d(PeopleFragment.TAG, "_code login>>>>>>>>>>>>>>>>>>"
                        + syncResult.getItemCount());
                // Opens AccountBoxActivity with key_need_to_logout set to true.
                Intent i = new Intent(fragment.getActivity(), AccountBoxActivity.class);
                i.putExtra("key_need_to_logout", true);
                fragment.startActivity(i);
                break;

            case 200:
                // SyncCompleteRunnable checks visibility and refresh state itself before any toast
                // appears.
                fragment.getActivity().runOnUiThread(new SyncCompleteRunnable(this, syncResult));
                break;

            case -304:
            case -303:
            case -105:
                // Each toast group below appears only for an active sync while the fragment is
                // visible.
                if (syncResult.isActive() && fragment.isVisible()) {
                    fragment.getActivity().runOnUiThread(new SyncFailedToastRunnable(this));
                }
                break;

            case -302:
            case -301:
            case -104:
                if (syncResult.isActive() && fragment.isVisible()) {
                    fragment.getActivity().runOnUiThread(new DbFullToastRunnable(this));
                }
                break;

            case -103:
            case -102:
            case -101:
                if (syncResult.isActive() && fragment.isVisible()) {
                    fragment.getActivity().runOnUiThread(new NetworkErrorToastRunnable(this));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSynced(SyncStatus syncResult) {
        // E.g. onProgress at time 1000 sets lastSyncTime to 1000. A later onSynced whose version
        // is 1500 posts the toast and clears syncing, and further onSynced calls post nothing
        // until the next onProgress.
        if (syncing && syncResult.getVersion() > lastSyncTime) {
            fragment.getActivity().runOnUiThread(new SdcardFullToastRunnable(this));
            syncing = false;
        }
        // Logged out, the progress is -1.0F with no status; otherwise the status percent is passed
        // along with the status.
        if (Util.isNotLoggedIn(fragment.getActivity())) {
            fragment.updateSyncProgress(-1.0F, null);
        } else {
            fragment.updateSyncProgress(syncResult.getPercent(), syncResult);
        }
    }
}
