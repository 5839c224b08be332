/*
 * SharedData that also carries an info-flow message; the constructor leaves that field null until
 * a caller sets it.
 */
package com.pelrofen.share;

import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.InfoFlowMsg;

public class InfoShareData extends SharedData {
    public InfoFlowMsg mShareCardMsg;

    public InfoShareData(String iconRes, String title, String content, String url) {
        super(iconRes, title, content, url);
    }
}
