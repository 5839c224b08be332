/*
 * Fetches gray-test configuration through TempPolicy.throttledRefresh and always sends message 19
 * to the fragment's handler. The handler shows or hides the import-contacts banner.
 */
package com.pelrofen.camcard.main.fragments;

import android.os.Bundle;
import android.os.Message;

import com.pelrofen.camcard.data.GrayTestInfo;
import com.pelrofen.tmpmsg.TempPolicy;

class GrayTestInfoLoader implements Runnable {
    @SuppressWarnings("WeakerAccess")
    final PeopleFragment fragment;

    GrayTestInfoLoader(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        GrayTestInfo amserConfigRt = TempPolicy.throttledRefresh();

        Message message = Message.obtain();
        message.what = 19;
        // Without import text the message carries no bundle, which the handler reads as "hide the
        // banner".
        if (amserConfigRt.vcf_import_text != null) {
            Bundle data = new Bundle();
            data.putString("title", amserConfigRt.vcf_import_text.title);
            data.putString("content", amserConfigRt.vcf_import_text.content);
            data.putString("link", amserConfigRt.vcf_import_text.link);
            message.obj = data;
        }
        fragment.handler.sendMessage(message);
    }
}
