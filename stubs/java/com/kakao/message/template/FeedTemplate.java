// Stand-in for the Kakao SDK's FeedTemplate (the SDK is not served): a feed message and its content (its buttons do
// not go into the plain share).
package com.kakao.message.template;

public class FeedTemplate {

    final ContentObject content;

    FeedTemplate(Builder b) {
        content = b.content;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    /** Title, text and link as plain text. */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[] {content.title, content.description,
                content.link == null ? null : content.link.getWebUrl()}) {
            if (s != null && s.length() > 0) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public static class Builder {
        private final ContentObject content;

        Builder(ContentObject content) {
            this.content = content;
        }

        public Builder addButton(ButtonObject button) {
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
