/*
 * Holds what a shared web page needs and copies it to and from a Bundle: page url, title,
 * description, a local thumbnail path (thumb) and its remote source (thumbUrl).
 * parseFromHtmlString fills an item from values read off the page and resolves the thumbnail
 * source through WebViewUtils. It then calls saveThumbToFile, which decides whether a new
 * thumbnail file is needed. If so, it clears the old file and either starts a ThumbDownloadThread
 * or marks the item for a page snapshot. The flags mIsThumbOK, mIsNeedSnapshot and
 * mIsWebviewLoadFinish carry that state between calls, and setThumbOK is how outside code marks
 * the file as ready.
 */
package com.pelrofen.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import app.util.AppUtils;

import com.pelrofen.log.Logger;

import java.io.File;
import java.io.Serializable;

/**
 * 使用webview时请求分享的参数实体类，提供从网页参数生成分享数据以及与Bundle互相转换的方法
 */
public class UrlShareItem implements Serializable {

    private static final String TAG = "UrlShareItem";
    /**
     * Bundle keys shared by toIMShareBundle and parseFromIMShareBundle; the round trip only works
     * while both use the same keys.
     */
    private static final String EXTRA_SHARE_TO_IM_URL = "web_url";
    private static final String EXTRA_SHARE_TO_IM_TITLE = "web_title";
    private static final String EXTRA_SHARE_TO_IM_DESCRIPTION = "web_description";
    private static final String EXTRA_SHARE_TO_IM_THUMB = "web_thumb";

    public static final String ACTION_CC_SHARE_TO_IM = "com.pelrofen.camcard.ACTION_SHARE_TO_CONTACT";
    public static final String ACTION_CC_SHARE_TO_INFOFLOW = "com.pelrofen.camcard.ACTION_SHARE_TO_INFOFLOW";


    /**
     * 分享到通讯录
     */
    public static final int typeContact = 0;
    /**
     * 分享资讯
     */
    public static final int typeInfoFlow = 1;


    public String url;
    public String title;
    public String description;
    public String thumb;
    /**
     * thumb is a file path, while thumbUrl is where the image comes from; saveThumbToFile derives
     * thumb from thumbUrl.
     */
    public String thumbUrl;
    private boolean mIsWebviewLoadFinish = false;
    private boolean mIsNeedSnapshot = false;
    /**
     * Reset whenever the derived file path changes, so a new thumbnail source always leads to a
     * new fetch.
     */
    private boolean mIsThumbOK = false;


    public static void parseFromHtmlString(final WebView webView,
                                           final String url, String title
            , String description, String thumb, final UrlShareItem item) {
        if (item == null) {
            Logger.info(TAG, "pareseFromHtmlString illegal argurement "
                    + item + ", title = " + title);
            return;
        }
        // Inline data: images are dropped, so the icon URL is worked out as if the page gave no
        // thumbnail.
        if (thumb != null && thumb.startsWith("data:image")) {
            thumb = null;
        }
        long begin = System.currentTimeMillis();
        item.url = url;
        item.title = title;
        item.description = description;
        // The final source comes from calculateIconUrl, given the page URL and the possibly
        // cleared thumb.
        thumb = WebViewUtils.calculateIconUrl(item.url, thumb);
        item.thumbUrl = thumb;
        saveThumbToFile(item, webView);
        long end = System.currentTimeMillis();
        Logger.info(TAG
                , AppUtils.newBuilderOf("url = ").append(item.url).append(", title = ")
                        .append(item.title).append(", des = ")
                        .append(item.description).append(", thumb = ")
                        .append(item.thumbUrl).append("; isLoadfinish = ")
                        .append(" cost ")
                        .append((end - begin)).toString());

    }

    public void getWebSnapshotAsThumb(WebView webView) {
    }

    /**
     * Example: on the first call thumb is null and the target path is P, so TextUtils.equals(null,
     * P) is false and the flag is cleared. Then thumb becomes P, any file at P is deleted and a
     * download starts. On a later call with the same thumbUrl after setThumbOK(true), thumb
     * already equals P, the flag stays true and nothing happens.
     */
    private static void saveThumbToFile(final UrlShareItem item, final WebView webView) {
        String targetThumb = WebViewUtils.getThumbPath(item.thumbUrl);
        if (!TextUtils.equals(item.thumb, targetThumb)) {
            item.mIsThumbOK = false;
        }
        if (!item.mIsThumbOK) {
            item.thumb = targetThumb;
            // A null path from getThumbPath stops here, with thumb left null.
            if (item.thumb == null) {
                Logger.info(TAG, "error thumb file path; return");
                return;
            }
            File file = new File(item.thumb);
            // Any file at the path is removed first, so the path stays empty until the new
            // thumbnail is written.
            if (file.exists()) {
                file.delete();
            }
            if (!TextUtils.isEmpty(item.thumbUrl)) {
                downloadIcon(item);
            } else {
                // With no source URL the item falls back to a snapshot. The snapshot is taken at
                // once only if the page has finished loading; otherwise only mIsNeedSnapshot is
                // set.
                item.mIsNeedSnapshot = true;
                if (item.mIsWebviewLoadFinish) {
                    item.getWebSnapshotAsThumb(webView);
                }
                Logger.info(TAG, AppUtils.newBuilderOf("saveThumbToFile use snapshot item.mIsNeedSnapshot = ")
                        .append(item.mIsNeedSnapshot).toString());
            }

        }
    }


    private static void downloadIcon(final UrlShareItem item) {
        // A null source or a thumbnail already marked OK skips the download.
        if (item == null
                || item.thumbUrl == null || item.mIsThumbOK) {
            Logger.info(TAG, "downLoadIcon() not execute by illegal arguement");
            return;
        }

        // The download runs on its own thread, so parseFromHtmlString returns before the file
        // exists.
        new ThumbDownloadThread(item).start();
    }

    /**
     * Null extras give an item whose fields are all null. thumbUrl and the flags are never
     * restored from a Bundle.
     */
    public static UrlShareItem parseFromIMShareBundle(Bundle extras) {
        UrlShareItem item = new UrlShareItem();
        if (extras != null) {
            item.url = extras.getString(EXTRA_SHARE_TO_IM_URL);
            item.description = extras.getString(EXTRA_SHARE_TO_IM_DESCRIPTION);
            item.title = extras.getString(EXTRA_SHARE_TO_IM_TITLE);
            item.thumb = extras.getString(EXTRA_SHARE_TO_IM_THUMB);
        }
        return item;
    }

    /**
     * Carries only title, url, description and the local thumb path; thumbUrl and the flags are
     * left out.
     */
    public Bundle toIMShareBundle() {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_SHARE_TO_IM_TITLE, title);
        extras.putString(EXTRA_SHARE_TO_IM_URL, url);
        extras.putString(EXTRA_SHARE_TO_IM_DESCRIPTION, description);
        extras.putString(EXTRA_SHARE_TO_IM_THUMB, thumb);
        return extras;
    }

    public void setThumbOK(boolean ok) {
        mIsThumbOK = ok;
    }

}
