package com.pelrofen.camcard.microwebsite.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Shares the micro site's link through WeChat: to a chat, or with true to the moments. The title
 * is the card's name, the description its company and title.
 */
class WeixinShareTask extends AsyncTask<Boolean, Void, Boolean> {
    final MicroWebsiteFragment fragment;

    WeixinShareTask(MicroWebsiteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Boolean... moments) {
        if (fragment.weixinApi == null || TextUtils.isEmpty(fragment.url)) {
            return false;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = fragment.url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = fragment.name;
        msg.description = TextUtils.isEmpty(fragment.title) ? fragment.company
                : fragment.company + " " + fragment.title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = moments.length > 0 && moments[0] ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        return fragment.weixinApi.sendReq(req);
    }
}
