// Stand-in for the Twitter kit's scribe (analytics upload) settings (the kit is not served): holds
// the client name, path and user agent that a caller sets; nothing is uploaded.
package com.twitter.sdk.android.core.internal.scribe;

public class ScribeConfig {

    public final String clientName;
    public final String path;
    public final String userAgent;

    ScribeConfig(String clientName, String path, String userAgent) {
        this.clientName = clientName;
        this.path = path;
        this.userAgent = userAgent;
    }

    public static class Builder {

        private String clientName;
        private String path;
        private String userAgent;

        public Builder setClientName(String clientName) {
            this.clientName = clientName;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public ScribeConfig build() {
            return new ScribeConfig(clientName, path, userAgent);
        }
    }
}
