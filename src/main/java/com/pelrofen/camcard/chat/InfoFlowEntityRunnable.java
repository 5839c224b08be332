/*
 * Builds a chat message from an info-flow entity with InfoFlowUtil and stores it in
 * fragment.pendingInfoFlow, then sends empty message 306 to uiHandler. Storing first means the
 * message is already set when 306 arrives.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowEntityRunnable implements Runnable {
  final ChatsDetailFragment fragment;
  final InfoFlowList.InfoFlowEntity entity;

  InfoFlowEntityRunnable(ChatsDetailFragment fragment, InfoFlowList.InfoFlowEntity entity) {
    this.fragment = fragment;
    this.entity = entity;
  }
  @Override
  public void run() {
    fragment.pendingInfoFlow = InfoFlowUtil.buildInfoFlowMsg(fragment.getActivity(), entity);
    fragment.uiHandler.sendEmptyMessage(306);
  }
}
