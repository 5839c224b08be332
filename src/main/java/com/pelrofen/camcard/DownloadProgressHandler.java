/*
 * Handler, bound to the thread that creates it, that shows download progress in a
 * DownLoadingActivity: what 100 carries bytes so far in arg1 and the total in arg2.
 */
package com.pelrofen.camcard;

import android.os.Handler;
import android.os.Message;

class DownloadProgressHandler extends Handler {
    final DownLoadingActivity activity;

    DownloadProgressHandler(DownLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                int currentsize = msg.arg1;
                int totalsize = msg.arg2;


                // Both sizes must be positive, which also keeps the percent from dividing by zero.
                if (currentsize > 0 && totalsize > 0) {
                    activity.progressBar.setMax(totalsize);
                    activity.progressBar.setProgress(currentsize);
                    activity.sizeText.setText(currentsize / 1000 + "/" + totalsize / 1000 + "K");
                    // 100L keeps the product in long so large sizes cannot overflow int: 1500000
                    // of 3000000 shows 1500/3000K and 50%.
                    activity.percentText.setText(currentsize * 100L
                            / totalsize + "%");
                }
                break;
            }
            default:
                break;
        }
    }
}
