/*
 * Single-method callback through which result data meant for the WebView is delivered.
 */
package com.pelrofen.jsjson;

/**
 * 接收发往WebView的回调数据
 */
public interface CallWebCallback {

    void onCallWebData(CallWebData webData);
}
