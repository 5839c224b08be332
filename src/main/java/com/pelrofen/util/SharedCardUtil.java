package com.pelrofen.util;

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
}
