/*
 * Copies a share link built from the shared URL to the clipboard, confirms with a toast and
 * returns no intent. isMe is passed to SharedCardUtil.getShareUrl together with the COPY type.
 */
package com.pelrofen.share;

import com.pelrofen.camcard.R;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.util.SharedCardUtil;

public class CopyShare extends ShareAction {

    private boolean isMe;

    public CopyShare(Context context, boolean isMe) {
        super(context.getString(R.string.web_a_label_menu_copy_link), R.drawable.copy_link);
        this.isMe = isMe;
    }

    public static final String CLASS_COPY_LINK = "share_copy_link";

    @Override
    public String getAppId() {
        return CLASS_COPY_LINK;
    }

    @Override
    public Intent share(Context context, SharedData sharedData) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service the copy is skipped.
        if (clipboardManager != null) {
            clipboardManager.setText(SharedCardUtil.getShareUrl(sharedData.url, SharedCardUtil.SHARE_TYPE.COPY, isMe));
        }
        // The toast is shown whether or not a clipboard service was found.
        Toast.makeText(context.getApplicationContext(), R.string.c_msg_copy_sucess, Toast.LENGTH_SHORT)
                .show();
        return null;
    }

}
