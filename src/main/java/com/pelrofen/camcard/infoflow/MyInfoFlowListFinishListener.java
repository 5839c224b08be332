/*
 * Dialog button handler that closes the owning MyInfoFlowList by calling its finish(), whichever
 * button was pressed.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

class MyInfoFlowListFinishListener implements DialogInterface.OnClickListener{

    final MyInfoFlowList list;

    MyInfoFlowListFinishListener(MyInfoFlowList list){
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        list.finish();
    }
}
