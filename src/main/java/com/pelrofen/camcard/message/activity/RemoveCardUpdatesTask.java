/*
 * Runnable that removes the card update for each id in a list. It skips null or empty entries and
 * does nothing when the list itself is null.
 */
package com.pelrofen.camcard.message.activity;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;

import java.util.List;

public class RemoveCardUpdatesTask implements Runnable {
    Context context;
    List<String> urls;

    public RemoveCardUpdatesTask(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public void run() {
        if (this.urls != null) {
            for (String str : this.urls) {
                if (!TextUtils.isEmpty(str)) {
                    // The application context is cast to BcrApplication, which is the type
                    // removeCardUpdate takes.
                    CardUpdateHelper.removeCardUpdate((BcrApplication) this.context.getApplicationContext(), str);
                }
            }
        }
    }
}
