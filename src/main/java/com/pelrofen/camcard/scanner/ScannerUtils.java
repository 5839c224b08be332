/*
 * Static helpers for the scanner feature: debug logging, a network check and recognition of
 * scanner URLs read from QR codes. handleScannerUrl returns true and calls the match callback only
 * for a valid URL on the expected host whose next path segment is one of two accepted types.
 * Otherwise it returns false and, when the check came from a scan, shows a prompt whose dismissal
 * calls the dismiss callback.
 */
package com.pelrofen.camcard.scanner;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import com.pelrofen.BCRLite.R;

import androidx.appcompat.app.AlertDialog;
import app.util.AppUtils;
import log.Log2;
import log.Logger;

public class ScannerUtils {
    static Logger log = Log2.getLogger("Util");

    public static void logInfo(String tag, String s) {
        // Logged at debug level with no throwable.
        log.debug(tag, s, null);
    }
    
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, counts as offline.
            if (netInfo != null && netInfo.isConnected()) {
                boolean isNetworkAvailable = true;
                // A connected network of type 7 still reports false.
                if (netInfo.getType() == 7) {
                    isNetworkAvailable = false;
                }
                return isNetworkAvailable;
            } else {
                return false;
            }
        } catch (Exception e) {
            String msg = AppUtils.printStackAndBuild(e, "e=").append(e.getMessage()).toString();
            log.error("Util", msg, null);
            return false;
        }
    }

    public static boolean handleScannerUrl(String qcode, boolean triggeredByScan, Context context,
            ScannerUrlCallback scannerUrlCallback, DismissCallback dismissCallback) {
        String scannerType = null;
        if (URLUtil.isValidUrl(qcode) && qcode.contains("www.camcard.com")) {
            String[] params = qcode.split("/");
            int index = 0;
            for (String p: params) {
                if (p.equals("www.camcard.com")) {
                    break;
                }
                index++;
            }
            // Index 0 means the host was the first segment. If the host never matches a whole
            // segment, index equals the segment count and no type is read.
            if (index != 0) {
                if (params.length > index + 1) {
                    scannerType = params[index + 1];
                }
            }

            // The match is exact and case-sensitive.
            if (scannerType != null && (scannerType.equals("sc2") || scannerType.equals("tsb"))) {
                scannerUrlCallback.onScannerUrlMatched();
                return true;
            }

            // A URL with the host but a different type gets the same prompt as an invalid code;
            // only the dismiss listener class differs.
            if (triggeredByScan) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.c_please_scan_qrcode_on_scanner);
                builder.setPositiveButton(R.string.mycard_first_time_iknow, null);
                Dialog dlg = builder.create();
                dlg.show();
                // The listener is attached after show() and still fires when the dialog is later
                // dismissed.
                dlg.setOnDismissListener(new ValidUrlDismissListener(dismissCallback));
            }
        } else if (triggeredByScan) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.c_please_scan_qrcode_on_scanner);
            builder.setPositiveButton(R.string.mycard_first_time_iknow, null);
            Dialog dlg = builder.create();
            dlg.show();
            dlg.setOnDismissListener(new InvalidUrlDismissListener(dismissCallback));
        }

        return false;
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public interface ScannerUrlCallback {
        void onScannerUrlMatched();
    }

}
