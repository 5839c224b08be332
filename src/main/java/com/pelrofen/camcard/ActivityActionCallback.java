/*
 * Holds a pending scheme action for SchemeRouter and runs it once an Activity is ready; the stored
 * type picks the handler for the stored Uri.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.net.Uri;

class ActivityActionCallback implements SchemeRouter.ActivityCallback {
    final SchemeRouter holder;
    final int type;
    final Uri uri;

    ActivityActionCallback(SchemeRouter router, int i, Uri uri) {
        this.holder = router;
        this.type = i;
        this.uri = uri;
    }

    @Override
    public void onActivityReady(Activity activity) {
        int i = this.type;
        // Type 1 opens a web URL, 2 a company search and 3 a general scheme jump; any other type
        // does nothing.
        if (i == 1) {
            this.holder.openWebUrl(activity, this.uri);
        } else if (i == 2) {
            this.holder.openCompanySearch(activity, this.uri);
        } else if (i == 3) {
            SchemeJumpHelper.handleSchemeUri(activity, this.uri);
        }
    }
}
