/*
 * Handles the rate button: it sets the shared clicked flag, logs two go-to-review actions, opens a
 * store page for the app and then dismisses the dialog.
 */
package com.pelrofen.util;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.logagent.LogAgent;

final class CommentGuideRateListener implements View.OnClickListener
{
    final Context context;
    final AlertDialog dialog;
    
    CommentGuideRateListener(Context context, AlertDialog dialog)
    {
        this.context = context;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        // Set before dismiss() so the dismiss listener sees it and skips its close logging.
        CommentGuideUtil.commentClicked = true;
        LogAgent.action("CCCommentGuide", "to_comment", null);
        LogAgent.action("OS_Others", "review_go", null);
        
        CommentGuideUtil.openMarketComment(context);
        dialog.dismiss();
    }
}
