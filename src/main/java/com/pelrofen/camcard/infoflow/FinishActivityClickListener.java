/*
 * Dialog button handler that finishes the MyInfoFlowList activity, whichever button index is
 * passed in.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {

    final MyInfoFlowList list;

    FinishActivityClickListener(MyInfoFlowList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.list.finish();
    }
}
