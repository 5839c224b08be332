/*
 * Callback receiving either a Bundle or a timeout, each tagged with a connection id.
 */
package app.callback;

import android.os.Bundle;

public interface BundleListener {
    void onBundle(int connId, Bundle bundle);

    void onTimeout(int connId);
}
