// Part of the Google Analytics stand-in (see GoogleAnalytics): reads a tracker's XML config
// (<resources><string name="ga_trackingId">UA-...</string>...</resources>) into hit parameters.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

final class TrackerConfig {
    private TrackerConfig() {
    }

    static Map<String, String> read(Context context, int resId) {
        Map<String, String> params = new HashMap<String, String>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resId);
            String name = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (e == XmlPullParser.TEXT && "ga_trackingId".equals(name)) {
                    params.put("&tid", parser.getText().trim());
                } else if (e == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            // A missing or unreadable config leaves the tracker without an id.
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return params;
    }
}
