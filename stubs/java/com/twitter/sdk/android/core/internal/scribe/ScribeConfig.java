// Stand-in for the Twitter kit's scribe (analytics upload) settings (the kit is not served): nothing is uploaded,
// so the client name, path and user agent that a caller sets are not kept.
package com.twitter.sdk.android.core.internal.scribe;

public class ScribeConfig {

    public static class Builder {

        public Builder setClientName(String clientName) {
            return this;
        }

        public Builder setPath(String path) {
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            return this;
        }

        public ScribeConfig build() {
            return new ScribeConfig();
        }
    }
}
