/*
 * Holds a link message, its chat message id and a context. The constructor immediately starts a
 * new thread that runs LinkFetchTask on this holder.
 */
package com.pelrofen.camcard.chat.service;

import android.content.Context;

import com.pelrofen.tianshu.imhttp.LinkMsg;

public class LinkFetcher {
    LinkMsg linkMsg = null;
    String messageId = null;
    Context context = null;

    public LinkFetcher(Context context, LinkMsg msg, String id) {
        this.linkMsg = msg;
        this.messageId = id;
        this.context = context;
        (new Thread(new LinkFetchTask(this))).start();
    }
}
