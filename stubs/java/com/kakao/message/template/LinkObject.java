// Stand-in for the Kakao SDK's LinkObject (the SDK is not served): where a message links to (the plain share
// carries the web address).
package com.kakao.message.template;

public class LinkObject {

    private final String webUrl;

    LinkObject(Builder b) {
        webUrl = b.webUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getWebUrl() {
        return webUrl;
    }

    public static class Builder {
        private String webUrl;

        public Builder setWebUrl(String url) {
            webUrl = url;
            return this;
        }

        public Builder setMobileWebUrl(String url) {
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
