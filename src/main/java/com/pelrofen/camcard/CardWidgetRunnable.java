/*
 * Runs in the background to gather the recognized card's fields and query the card widget service
 * with them and the account uid. The answer is stored on the fragment only when it succeeded and
 * asks to be shown. Along the way, the fragment's mobileNumber is filled with the first phone-type
 * value that passes Util.isPhoneNumber.
 */
package com.pelrofen.camcard;

import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.connection.CardWidgetInfo;
import com.pelrofen.tianshu.connection.ConnectionApi;

import java.util.ArrayList;

class CardWidgetRunnable implements Runnable {
    final ImageProcessFragment fragment;

    CardWidgetRunnable(ImageProcessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String guid = null;
        // Background priority keeps this blocking query from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // guid stays null when no user is logged in, so the query is then sent without an account
        // uid.
        if (!Util.isNotLoggedIn(fragment.getActivity())) {
            BcrApplication bcrApplication = (BcrApplication) fragment.getActivity().getApplicationContext();
            guid = bcrApplication.getCurrentAccount().getUid();
        }
        BcrApplication bcrApplication2 = (BcrApplication) fragment.getActivity().getApplicationContext();
        String name = null;
        ArrayList<String> uris = new ArrayList<String>();
        ArrayList<String> ems = new ArrayList<String>();
        ArrayList<String> telephones = new ArrayList<String>();
        // Each item's LineType picks a bucket: 0 overwrites name, so the last such item wins; 3
        // through 6 go to uris, 7 to ems and 10 to telephones, while any other type is dropped.
        for (BCREngine.ResultItem item : fragment.resultCard.getItems()) {
            switch (item.LineType) {
                case 0:
                    name = item.getContent();
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    uris.add(item.getContent());
                    break;
                case 7:
                    ems.add(item.getContent());
                    break;
                case 10:
                    String s = item.getContent();
                    telephones.add(s);
                    // Only the first value that passes the check is kept, and a mobileNumber set
                    // earlier is never replaced.
                    if (fragment.mobileNumber == null && Util.isPhoneNumber(s)) {
                        fragment.mobileNumber = s;
                    }
                    break;
            }
        }
        CardWidgetInfo info = ConnectionApi.getInstance()
                .queryCardWidget(guid,
                        name,
                        uris,
                        ems,
                        telephones);

        // getData is printed only for code 0; any other code logs the text NULL instead.
        Util.d("ImageProcessFragment", "CardWidgetInfo Code " +
                info.getCode() +
                ", data is" +
                (info.getCode() == 0 ? info.getData() : "NULL"));
        // A nonzero code leaves fragment.cardWidgetInfo as it was.
        if (info.getCode() != 0) {
            return;
        }
        if ((info.getData() != null) && (info.getData().isShow())) {
            fragment.cardWidgetInfo = info;
        }
    }
}
