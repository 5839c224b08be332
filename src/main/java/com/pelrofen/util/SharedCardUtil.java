package com.pelrofen.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.pelrofen.share.EmailShareAction;

import java.io.File;
import java.util.ArrayList;

/**
 * Sharing cards: the channel a share link goes out on and the link's statistics parameters.
 */
public class SharedCardUtil {

    /** The channel of a shared link; its tag is the link's "from" parameter. */
    public enum SHARE_TYPE {
        QQ("qq"), WECHAT("wechat"), TIMELINE("timeline"), SMS("sms"), COPY("copy"),
        QR_CODE("qrcode"), CARD_STYLE("cardstyle"), OTHER("other");

        public final String tag;

        SHARE_TYPE(String tag) {
            this.tag = tag;
        }
    }

    /**
     * The share link with the statistics parameters appended: the channel as "from" (as the QR
     * code links carry "from=qrcode") and "self=1" when the card is the sharer's own.
     */
    public static String getShareUrl(String url, SHARE_TYPE type, boolean isMe) {
        if (url == null || url.length() == 0) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.indexOf('?') < 0 ? '?' : '&').append("from=").append(type.tag);
        if (isMe) {
            builder.append("&self=1");
        }
        return builder.toString();
    }

    /**
     * Opens a mail app with the card text and the share link (marked as the sharer's own card when
     * isMe), with the card pictures attached (through the app's file provider from Android 7 on);
     * the subject is the sender's name.
     */
    public static void shareByEmail(Context context, String content, String fromName,
            ArrayList<EmailShareAction.EmailAttachment> attachments, String url, boolean isMe) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, fromName);
        StringBuilder text = new StringBuilder(content == null ? "" : content);
        String link = getShareUrl(url, SHARE_TYPE.OTHER, isMe);
        if (link != null && link.length() > 0) {
            text.append('\n').append(link);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (attachments != null) {
            for (EmailShareAction.EmailAttachment attachment : attachments) {
                if (attachment.getPath() == null) {
                    continue;
                }
                File file = new File(attachment.getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uris.add(FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider.provider", file));
                } else {
                    uris.add(Uri.fromFile(file));
                }
            }
        }
        if (uris.isEmpty()) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (uris.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
        }
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
