package com.pelrofen.camcard.infoflow.cache;

import com.pelrofen.BCRLite.R;

/**
 * Carries one finished load back to the task that requested it, together with the loaded data.
 */
class ViewUpdateRunnable implements Runnable {

final InfoFlowViewHolderLoader.LoadTask holder;
final Object data;

ViewUpdateRunnable(InfoFlowViewHolderLoader list, InfoFlowViewHolderLoader.LoadTask holder, Object data) {
this.holder = holder;
this.data = data;
}

@Override
public void run() {
    // deliver only while the view is still bound to this task
    if(holder.tag.equals(holder.holder.view.getTag(R.id.im_viewholder_id))) {
        holder.callback.bind(holder.holder, data, holder.arg);
    }
}
}
