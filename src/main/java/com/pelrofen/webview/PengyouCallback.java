package com.pelrofen.webview;

import android.app.Activity;

import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.SharedData;

import app.util2.LoadingTask;

/**
 * A page's share to WeChat ("weixin": a chat, "pengyou": Moments): the page image is downloaded
 * as the thumbnail, then the link goes to WeChat through the share module.
 */
class PengyouCallback implements LoadingTask.Callback {
    final Activity activity;
    final String img;
    final String target;
    final String title;
    final String url;
    final String summary;

    PengyouCallback(Activity activity, String img, String target, String title, String url, String summary) {
        this.activity = activity;
        this.img = img;
        this.target = target;
        this.title = title;
        this.url = url;
        this.summary = summary;
    }

    @Override
    public Object doInBackground() {
        UrlShareItem item = new UrlShareItem();
        item.thumbUrl = img;
        if (img != null) {
            new ThumbDownloadThread(item).run();
        }
        return item.thumb;
    }

    @Override
    public void onPostExecute(Object thumb) {
        SharedData data = new SharedData(title, url, (String) thumb, summary, (String) null);
        String appId = "pengyou".equals(target) ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
                : "com.tencent.mm.ui.tools.ShareImgUI";
        ISShare.share2(activity, data, ISShare.Options.get().direct(appId), null);
    }
}
