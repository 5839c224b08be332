/*
 * Opens the related companies of an info-flow entry when their view is tapped. The view carries
 * two tags: the company ids, stored under the view's own id as key, and the entry, stored as its
 * plain tag. The number of ids decides between a list screen and a direct chat page.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class RelatedCompanyClickListener implements View.OnClickListener {

    final InfoFlowDetailInfoActivity activity;

    RelatedCompanyClickListener(InfoFlowDetailInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without a network only a toast is shown, and no event is reported.
        if(!ChatMediaUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.c_global_toast_network_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        String[] companyIds = (String[]) v.getTag(v.getId());
        // A null or empty id array ends the tap with no feedback.
        if (companyIds == null || companyIds.length == 0) {
            return;
        }
        
        InfoFlowList.InfoFlowEntity entity = (InfoFlowList.InfoFlowEntity) v.getTag();
        // Two or more ids, for example two, open the related-companies screen with all of them.
        // Exactly one id opens a chat page named after the activity's own entry rather than the
        // tagged one.
        if (companyIds.length > 1) {
            ChatCallbackHolder.ChatCallbacks appKey = ChatCallbackHolder.getInstance().getCallbacks();
            Intent intent = appKey.getJumpIntent(activity, Const.Enum_Jump_Intent.RELATED_COMPANES);
            intent.putExtra("EXTRA_COMPANY_IDS", companyIds);
            activity.startActivity(intent);
        } else {
            ChatCallbackHolder.ChatCallbacks appKey = ChatCallbackHolder.getInstance()
                    .getCallbacks();
            appKey.openChatPageWithExtras(activity, activity.entity.getRelatedCompanyName(),
                    companyIds[0], "info_cl");
        }

        // Reported only after one of the two screens has been started.
        InfoFlowUtil.reportInfoFlowEvent(activity, 120027, entity);
    }

}
