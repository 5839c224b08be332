/*
 * Lets the user swipe an assistant message away to delete it, while drag reordering stays off. A
 * swipe removes the message from the fragment's list, cancels its notification, deletes its
 * database row and reports the deletion through CloudUtil. The draw, select and clear hooks pass
 * each holder's messagePanel, not the whole item view, to the default UI util, so only that panel
 * moves.
 */
package com.pelrofen.camcard.assistant;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tianshu.message.data.AssistantMessage;

/**
 * Swipe handling for the assistant message list; a swiped message is deleted.
 */
class SwipeDeleteCallback extends ItemTouchHelper.Callback {
    final AssistantFragment fragment;

    SwipeDeleteCallback(AssistantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // Flag 1 is ItemTouchHelper.UP as the drag direction and 4 is LEFT as the swipe direction;
        // onMove returns false, so a drag never moves an item.
        return ItemTouchHelper.Callback.makeMovementFlags(1, 4);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder holder1) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        int adapterPosition = holder.getAdapterPosition();
        AssistantMessage message = fragment.messages.remove(adapterPosition);
        // removeIfEmpty runs after the list removal, so it sees the reduced size.
        fragment.removeIfEmpty();
        fragment.cancelNotification(message);
        AssistantUtil.deleteAssistantMsgById(fragment.getActivity(), message.getDBId());
        // Behavior event 120018 is sent with the message id, uuid and type read from the removed
        // message.
        CloudUtil.sendMsgBehavior(fragment.getActivity(),
                120018, message.getMsgId(),
                message.uuid, message.getMsgType());

    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Every holder in this list must be an AssistantViewHolder; any other type makes these
        // casts throw ClassCastException.
        AssistantFragment.AssistantViewHolder assistantViewHolder = (AssistantFragment.AssistantViewHolder) holder;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, assistantViewHolder.messagePanel, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        AssistantFragment.AssistantViewHolder assistantViewHolder = (AssistantFragment.AssistantViewHolder) holder;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, assistantViewHolder.messagePanel, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        // The holder is null when the swipe ends and no item is selected, so that call is skipped
        // then.
        if (holder != null) {
            AssistantFragment.AssistantViewHolder assistantViewHolder = (AssistantFragment.AssistantViewHolder) holder;
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(assistantViewHolder.messagePanel);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        AssistantFragment.AssistantViewHolder assistantViewHolder = (AssistantFragment.AssistantViewHolder) holder;
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(assistantViewHolder.messagePanel);
    }
}
