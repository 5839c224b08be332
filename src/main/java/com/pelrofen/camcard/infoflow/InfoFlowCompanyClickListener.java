/*
 * Handles a tap on an info flow item's related-company view. Without a network connection it only
 * shows a toast. Otherwise it reads the company ids and the entity from the view's tags. It opens
 * a related-companies list for several ids or the single company's info for one, then reports
 * event 120021 for list type 1.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import app.util.AppUtils;

class InfoFlowCompanyClickListener implements View.OnClickListener {
    final InfoFlowListFragment.InfoFlowAdapter holder;

    InfoFlowCompanyClickListener(InfoFlowListFragment.InfoFlowAdapter infoFlowAdapter) {
        this.holder = infoFlowAdapter;
    }

    @Override
    public void onClick(View v) {
        if (!ChatMediaUtils.isNetworkAvailable(this.holder.getContext())) {
            AppUtils.showFragmentToast(this.holder.fragment, R.string.c_global_toast_network_error, 0);
            return;
        }
        // The id array is a keyed tag stored under the view's own id, while the entity is the
        // view's plain tag. Both must be set when the item is bound.
        String[] ids = (String[]) v.getTag(v.getId());
        // A null or empty id array does nothing at all, including the event report.
        if (ids != null && ids.length != 0) {
            InfoFlowList.InfoFlowEntity infoFlowEntity = (InfoFlowList.InfoFlowEntity) v.getTag();
            if (ids.length > 1) {
                Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(this.holder.fragment.getActivity(), Const.Enum_Jump_Intent.RELATED_COMPANES);
                intent.putExtra("EXTRA_COMPANY_IDS", ids);
                this.holder.fragment.startActivity(intent);
            } else {
                // A single id opens that company directly, named by the entity's related company
                // name, with source tag info_cl. The cast requires the host activity to be an
                // AppCompatActivity.
                ChatCallbackHolder.getInstance().getCallbacks().showCompanyInfo((AppCompatActivity) this.holder.fragment.getActivity(), infoFlowEntity.getRelatedCompanyName(), ids[0], "info_cl");
            }
            if (this.holder.fragment.listType == 1) {
                InfoFlowUtil.reportInfoFlowEvent(this.holder.fragment.getActivity(), 120021, infoFlowEntity);
            }
        }
    }
}
