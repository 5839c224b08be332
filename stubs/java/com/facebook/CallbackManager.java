// Stand-in for the Facebook SDK's CallbackManager (the SDK is not served): hands activity results to the registered callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
