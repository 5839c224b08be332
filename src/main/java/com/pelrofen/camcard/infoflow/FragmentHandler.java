/*
 * Turns numbered messages into state changes on an info-flow list fragment. Message 3 replaces the
 * entity list with the LinkedList carried in obj. Messages 4 and 5 start or stop the refresh
 * animation and choose between the list and the empty view. Message 6 marks the last page, 7 stops
 * the animation, and 8 asks the hosting activity to refresh. It reads and writes the fragment's
 * loading, hasMore and entities fields directly, and cases 4 to 7 use refreshLayout with no null
 * check.
 */
package com.pelrofen.camcard.infoflow;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;

import java.util.LinkedList;

class FragmentHandler extends Handler {
    final InfoFlowListFragment infoFlowFragment;

    /**
     * The implicit no-argument Handler constructor binds this handler to the looper of the thread
     * that creates it, and messages run there.
     */
    FragmentHandler(InfoFlowListFragment infoflowFragment) {
        infoFlowFragment = infoflowFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 3:
            // 加载数据完成
            infoFlowFragment.loading = false;
            // loading is cleared before the detached check, so a result that arrives after the
            // fragment has left its activity still ends the load but is discarded.
            if (infoFlowFragment.getActivity() == null)
                break;
            // 保存最新的数据
            LinkedList infoFlowList = (LinkedList) msg.obj;
            // The old entries are replaced as a whole rather than merged; obj must be a LinkedList
            // or the cast throws.
            infoFlowFragment.entities.clear();
            infoFlowFragment.entities.addAll(infoFlowList);
            infoFlowFragment.adapter.notifyDataSetChanged();

            infoFlowFragment.significantUpdate();
            ChatMediaUtils.logInfo("InfoFlowListFragment", "mInfoFlowList.size()=" + infoFlowFragment.entities.size());

            break;
        case 4:
            // 展示
            if (!infoFlowFragment.refreshLayout.isLoading()) {
                infoFlowFragment.refreshLayout.setLoading(true);
            }
            // With entries present, the list is shown and load-more is enabled. With none, the
            // list is hidden and load-more disabled, but unlike case 5 the empty view is left as
            // it was.
            if (infoFlowFragment.entities.size() > 0) {
                if (infoFlowFragment.emptyView != null) {
                    infoFlowFragment.emptyView.setVisibility(View.GONE);
                }
                infoFlowFragment.refreshLayout.setLoadMoreEnabled(true);
                infoFlowFragment.refreshLayout.setVisibility(View.VISIBLE);
            } else {
                infoFlowFragment.refreshLayout.setLoadMoreEnabled(false);
                infoFlowFragment.refreshLayout.setVisibility(View.GONE);
            }
            break;
        case 5:
            // 停止动画
            if (infoFlowFragment.refreshLayout.isLoading()) {
                infoFlowFragment.refreshLayout.setLoading(false);
            }
            if (infoFlowFragment.entities.size() > 0) {
                if (infoFlowFragment.emptyView != null) {
                    infoFlowFragment.emptyView.setVisibility(View.GONE);
                }
                infoFlowFragment.refreshLayout.setLoadMoreEnabled(true);
                infoFlowFragment.refreshLayout.setVisibility(View.VISIBLE);
            } else {
                if (infoFlowFragment.emptyView != null) {
                    infoFlowFragment.emptyView.setVisibility(View.VISIBLE);
                }
                infoFlowFragment.refreshLayout.setLoadMoreEnabled(false);
                infoFlowFragment.refreshLayout.setVisibility(View.GONE);
            }
            break;

        // There is no break, so after marking the last page this case goes on into case 7's steps,
        // which stop the animation.
        case 6: {
            // 最后一页
            infoFlowFragment.hasMore = false;
            // significantUpdate is skipped when listType is 1.
            if (infoFlowFragment.listType != 1) {
                infoFlowFragment.significantUpdate();
            }
            infoFlowFragment.loading = false;
        }

        case 7:
            // 停止动画
            if (infoFlowFragment.refreshLayout.isLoading()) {
                infoFlowFragment.refreshLayout.setLoading(false);
            }
            infoFlowFragment.loading = false;
            break;
        case 8:
            // 新消息
            if (infoFlowFragment.getActivity() != null) {
                // Clears the cache manager's notified flag, then asks the host activity to refresh
                // if it implements InfoFlowActionListener.
                InfoFlowCacheManager.getInstance().setNotified(false);

                if (infoFlowFragment.getActivity() != null && infoFlowFragment.getActivity() instanceof InfoFlowListFragment.InfoFlowActionListener) {
                    ((InfoFlowListFragment.InfoFlowActionListener) infoFlowFragment.getActivity()).onHostRefresh();
                }
            }
            break;

        }
    }
}
