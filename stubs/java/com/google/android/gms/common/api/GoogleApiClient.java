// Stand-in for Google Play services' GoogleApiClient (Google sign-in is not served): never connects; an
// auto-managed client reports the missing service to its listener.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final OnConnectionFailedListener listener;

    GoogleApiClient(OnConnectionFailedListener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears of the failure at once, on the calling thread, while Play services
     * connect asynchronously and report later.
     */
    public void connect() {
        if (listener != null) {
            listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING,
                    "Google Play services are not available"));
        }
    }

    public static final class Builder {
        private OnConnectionFailedListener listener;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.listener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(listener);
        }
    }
}
