// Stand-in for the Kakao SDK's LinkObject (the SDK is not served): where a message links to.
package com.kakao.message.template;

public class LinkObject {

    private final String webUrl;
    private final String mobileWebUrl;

    LinkObject(Builder b) {
        webUrl = b.webUrl;
        mobileWebUrl = b.mobileWebUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getMobileWebUrl() {
        return mobileWebUrl;
    }

    public static class Builder {
        private String webUrl;
        private String mobileWebUrl;

        public Builder setWebUrl(String url) {
            webUrl = url;
            return this;
        }

        public Builder setMobileWebUrl(String url) {
            mobileWebUrl = url;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
