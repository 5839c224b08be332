/*
 * Runs each screen step on the handler's own thread by switching on msg.what, and reads or writes
 * the fragment's views, flags and lists directly. Messages come from other classes of this
 * package, such as 9 and 13 from RequestDialogCallback, and from the nearby data manager that
 * LocationUpdateRunnable connects with this handler. Any of the four search codes starts at most
 * one FindUserRunnable thread at a time, guarded by isFinding and isFindRunning.
 */
package com.pelrofen.camcard.cardexchange.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.cardexchange.data.ExchangeApi;

import java.util.List;

/**
 * The nearby exchange screen's steps on the main thread: searching (1), no network (3), search
 * now (4), stopped (5), people found (7), list refresh (9), exchange not possible (11), a row's
 * progress shown (12) or its button back (13), statuses fetched (19), and the exchange channel's
 * connection (9103) and changes of the area (9100, 9101), which search too.
 */
class NearbyUiHandler extends Handler {
    final NearbyExchangeFragment fragment;

    NearbyUiHandler(NearbyExchangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the fragment has left its activity are dropped, because the
        // views below belong to that screen and starting a search needs getActivity().
        if (fragment.getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                fragment.failedLayout.setVisibility(View.GONE);
                fragment.tipsTextView.setText(R.string.c_text_nearby_searching);
                break;
            case 3:
                fragment.failedLayout.setVisibility(View.VISIBLE);
                fragment.failedTextView.setText(R.string.c_global_toast_network_error);
                break;
            case 4:
            case 9103:
            case 9100:
            case 9101:
                // A search runs only while isFinding is set, and isFindRunning keeps a second
                // thread from starting while one is under way, since several of these codes can
                // arrive close together.
                if (fragment.isFinding && !fragment.isFindRunning) {
                    fragment.isFindRunning = true;
                    new Thread(fragment.new FindUserRunnable(fragment.getActivity().getApplicationContext())).start();
                }
                break;
            case 5:
                // Leaving the nearby area is a network call, so it runs on a thread of its own
                // instead of on this one.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ExchangeApi.leaveNearby();
                    }
                }).start();
                break;
            case 7:
                // New people go to the front, and anyone already listed (equal by contains) is
                // skipped, so repeated results add no duplicates. Example: list [A] and result [B,
                // A, C] give [B, A], then [C, B, A].
                for (NearByUserEntity user : (List<NearByUserEntity>) msg.obj) {
                    if (!fragment.nearbyUsers.contains(user)) {
                        fragment.nearbyUsers.addFirst(user);
                    }
                }
                // Once anyone is found, the own-card picture gives way to the list, and the count
                // shows the whole list's size, not just this batch's.
                fragment.myCardImage.setVisibility(View.GONE);
                fragment.userListView.setVisibility(View.VISIBLE);
                fragment.tipsCountTextView.setText(String.valueOf(fragment.nearbyUsers.size()));
                fragment.userAdapter.notifyDataSetChanged();
                break;
            case 9:
                fragment.userAdapter.notifyDataSetChanged();
                break;
            case 11:
                fragment.failedLayout.setVisibility(View.VISIBLE);
                fragment.failedTextView.setText(R.string.c_tips_exchange_not_upload);
                break;
            case 12: {
                // msg.obj is the row's ExchangeActionHolder; 12 swaps its button for the progress
                // wheel while a request is under way, and 13 undoes that.
                NearbyExchangeFragment.ExchangeActionHolder holder = (NearbyExchangeFragment.ExchangeActionHolder) msg.obj;
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.button.setVisibility(View.GONE);
                break;
            }
            case 13: {
                NearbyExchangeFragment.ExchangeActionHolder holder = (NearbyExchangeFragment.ExchangeActionHolder) msg.obj;
                holder.progressWheel.setVisibility(View.GONE);
                holder.button.setVisibility(View.VISIBLE);
                // The person's status may have changed before 13 was sent (RequestDialogCallback
                // resets it to 0), so the whole list is redrawn.
                fragment.userAdapter.notifyDataSetChanged();
                break;
            }
            case 19:
                // Merges the fetched exchangeStatusList into the listed people before the redraw.
                CardExchangeUtil.updateExchangeStatus(fragment.nearbyUsers, fragment.exchangeStatusList);
                fragment.userAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
