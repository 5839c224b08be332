/*
 * Handles info-flow list messages by their what code, reading and writing the fragment's fields
 * directly. Code 3 replaces the list with the LinkedList in msg.obj and notifies the adapter.
 * Codes 4 and 5 start or stop the refresh indicator and show or hide the refresh layout by whether
 * the list has entries. Codes 6 and 7 stop the indicator and clear the loading flag. Code 8 turns
 * the info flow off in settings and tells a callback activity that the refresh is done. Any other
 * code is ignored.
 */
package com.pelrofen.camcard.infoflow;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelrofen.camcard.infoflow.util.InfoFlowSettings;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import java.util.LinkedList;

class InfoFlowListHandler extends Handler {
    final InfoFlowListFragment fragment;

    InfoFlowListHandler(InfoFlowListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6: {
                // Code 6 clears the pending-refresh flag and calls access$4100 unless infoFlowType
                // is 1, then runs code 7's cleanup as well.
                fragment.refreshPending = false;
                if (fragment.infoFlowType != 1) {
                    InfoFlowListFragment.access$4100(fragment);
                }

                fragment.isLoading = false;
            }
            // falls through to stop the refresh indicator

            case 7: {
                if (fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(false);
                }

                fragment.isLoading = false;
            }

            break;

            case 5:
                if (fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(false);
                }

                // When the list has entries, the empty view is hidden and the layout is shown;
                // otherwise the reverse happens. emptyView may be null, so it is checked on each
                // change.
                if (fragment.infoFlowList.size() > 0) {
                    if (fragment.emptyView != null) {
                        fragment.emptyView.setVisibility(View.GONE);
                    }
                    fragment.refreshLayout.setHasContent(true);
                    fragment.refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    if (fragment.emptyView != null) {
                        fragment.emptyView.setVisibility(View.VISIBLE);
                    }
                    fragment.refreshLayout.setHasContent(false);
                    fragment.refreshLayout.setVisibility(View.GONE);
                }
                break;

            case 3:
                fragment.isLoading = false;
                // isLoading is cleared before the attachment check, so a detached fragment still
                // leaves the loading state while its list stays untouched.
                if (fragment.getActivity() == null) {
                    return;
                }
                // msg.obj must be a LinkedList, or the cast throws ClassCastException; a null obj
                // passes the cast but fails at addAll.
                LinkedList<InfoFlowList.InfoFlowEntity> list =
                        (LinkedList<InfoFlowList.InfoFlowEntity>) msg.obj;
                // The list is replaced wholesale rather than merged before the adapter redraws.
                fragment.infoFlowList.clear();
                fragment.infoFlowList.addAll(list);
                fragment.adapter.notifyDataSetChanged();

                InfoFlowListFragment.access$4100(fragment);
                ChatMediaUtils.logInfo(
                        "InfoFlowListFragment",
                        "mInfoFlowList.size()=" + fragment.infoFlowList.size());

                break;

            case 4:
                if (!fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(true);
                }

                if (fragment.infoFlowList.size() > 0) {
                    if (fragment.emptyView != null) {
                        fragment.emptyView.setVisibility(View.GONE);
                    }
                    fragment.refreshLayout.setHasContent(true);
                    fragment.refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    // Unlike code 5, an empty list leaves the empty view as it was while the
                    // layout is hidden.
                    fragment.refreshLayout.setHasContent(false);
                    fragment.refreshLayout.setVisibility(View.GONE);
                }
                break;

            case 8:
                if (fragment.getActivity() != null) {
                    // Settings change only while the fragment is attached, and the callback fires
                    // only when the activity implements InfoFlowListCallback.
                    InfoFlowSettings.getInstance().setInfoFlowEnabled(false);
                    if (fragment.getActivity() != null && (fragment.getActivity() instanceof InfoFlowListFragment.InfoFlowListCallback)) {
                        ((InfoFlowListFragment.InfoFlowListCallback) fragment.getActivity()).onRefreshDone();
                    }
                }
                break;

            default:
        }
    }
}
