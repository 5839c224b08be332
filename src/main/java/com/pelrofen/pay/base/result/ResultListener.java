/*
 * Receives activity and permission results, keyed by the request code passed when each was
 * started.
 */
package com.pelrofen.pay.base.result;

import android.content.Intent;

public interface ResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);
}
