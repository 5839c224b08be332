// Stand-in for the Kakao SDK's ContentObject (the SDK is not served): a message's title, image, text and link.
package com.kakao.message.template;

public class ContentObject {

    final String title;
    final String imageUrl;
    final String description;
    final LinkObject link;

    ContentObject(Builder b) {
        title = b.title;
        imageUrl = b.imageUrl;
        description = b.description;
        link = b.link;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    public static class Builder {
        private final String title;
        private final String imageUrl;
        private final LinkObject link;
        private String description;

        Builder(String title, String imageUrl, LinkObject link) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        /** The SDK's own spelling. */
        public Builder setDescrption(String description) {
            this.description = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
