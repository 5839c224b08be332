/*
 * Callback that shares a subject string from within the given Activity.
 */
package app.cloud;

import android.app.Activity;

public interface ShareHandler {
    void share(Activity activity, String shareSubject);
}
