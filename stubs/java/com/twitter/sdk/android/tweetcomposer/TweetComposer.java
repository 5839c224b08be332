// Stand-in for the Twitter tweet composer (not served): the tweet goes to the Twitter app when it is
// there, else to Twitter's web tweet page.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.net.URL;
import java.util.List;

public class TweetComposer {

    static final String TWITTER_PACKAGE = "com.twitter.android";
    static final String WEB_INTENT = "https://twitter.com/intent/tweet";

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        /**
         * Null and a second call are both accepted here, and the later text replaces the earlier
         * one; the Twitter Kit builder throws on a null text and on a text already set.
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            Intent app = createTwitterIntent();
            return app != null ? app : createWebIntent();
        }

        Intent createTwitterIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String body = url == null ? (text == null ? "" : text) : (text == null ? url.toString() : text + " " + url);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setType("text/plain");
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
            }
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : activities) {
                if (info.activityInfo.packageName.startsWith(TWITTER_PACKAGE)) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    return intent;
                }
            }
            return null;
        }

        Intent createWebIntent() {
            Uri.Builder b = Uri.parse(WEB_INTENT).buildUpon();
            if (text != null) {
                b.appendQueryParameter("text", text);
            }
            if (url != null) {
                b.appendQueryParameter("url", url.toString());
            }
            return new Intent(Intent.ACTION_VIEW, b.build());
        }
    }
}
