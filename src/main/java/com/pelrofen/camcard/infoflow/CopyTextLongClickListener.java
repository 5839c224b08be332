/*
 * On a long press of a feed item, finds its entity in the fragment's entity list. When the text is
 * non-empty, it shows a one-item copy dialog whose choice CopyTextClickListener handles.
 */
package com.pelrofen.camcard.infoflow;

import android.text.TextUtils;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import androidx.appcompat.app.AlertDialog;

class CopyTextLongClickListener implements View.OnLongClickListener {

    final InfoFlowListFragment.InfoFlowAdapter itemHolder;

    CopyTextLongClickListener(InfoFlowListFragment.InfoFlowAdapter adapter) {
        this.itemHolder = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        // The view must carry an Integer position under infoflow_position_tag, and that position
        // indexes the fragment's entities list.
        int position = (Integer) view.getTag(R.id.infoflow_position_tag);
        String content = ((InfoFlowList.InfoFlowEntity) this.itemHolder.fragment.entities.get(position)).getContent();
        if (!TextUtils.isEmpty(content)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.itemHolder.fragment.getActivity());
            String[] items = new String[]{this.itemHolder.fragment.getString(R.string.c_im_chat_more_copy)};
            builder.setItems(items, new CopyTextClickListener(this, content));
            builder.create().show();
            // Returning true consumes the long press, while empty text returns false so the press
            // is not consumed.
            return true;
        } else {
            return false;
        }
    }
}
