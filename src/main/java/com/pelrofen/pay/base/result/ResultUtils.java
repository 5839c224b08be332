/*
 * Static helper for permission results; handlePermissionResult takes a listener and the result
 * arrays and returns nothing.
 */
package com.pelrofen.pay.base.result;

public final class ResultUtils {

    public static void handlePermissionResult(ResultListener listener,
                                              int requestCode, String[] permissions, int[] grantResults){
    }
}
