/*
 * When the rating dialog is dismissed and the rate button has not set the shared clicked flag,
 * logs two close actions; it then always clears that flag for the next dialog.
 */
package com.pelrofen.util;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

final class CommentGuideDismissListener implements DialogInterface.OnDismissListener
{
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if(!CommentGuideUtil.commentClicked)
        {
            LogAgent.action("CCCommentGuide", "close", null);
            LogAgent.action("OS_Others", "review_close", null);
        }
        CommentGuideUtil.commentClicked = false;
    }
}
