/*
 * Passes activity and permission results from a ResultFragment on to whatever listener the owning
 * ResultHelper holds when each result arrives.
 */
package com.pelrofen.pay.base.result;

import android.content.Intent;

class ResultForwarder implements ResultListener {

    final ResultHelper helper;

    ResultForwarder(ResultHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // helper.listener is read on every call, so a listener set after the fragment was created
        // still gets results; with none set the result is dropped.
        if (helper.listener != null)
            helper.listener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (helper.listener != null)
            helper.listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
