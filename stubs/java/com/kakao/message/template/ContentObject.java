// Stand-in for the Kakao SDK's ContentObject (the SDK is not served): a message's title, text and link (the plain
// share carries no image).
package com.kakao.message.template;

public class ContentObject {

    final String title;
    final String description;
    final LinkObject link;

    ContentObject(Builder b) {
        title = b.title;
        description = b.description;
        link = b.link;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, link);
    }

    public static class Builder {
        private final String title;
        private final LinkObject link;
        private String description;

        Builder(String title, LinkObject link) {
            this.title = title;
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
