package com.pelrofen.camcard.discoverymodule.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.cloud.AppConfig;
import app.cloud.RegionHelper;

import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;

import com.pelrofen.tianshu.enterpriseinfo.RegionItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

/** Helpers of the discovery module: its navigation tree, links, assets and the host's version. */
public class Util {

    /**
     * The company navigation: first-level categories, each with second-level ones, each with the
     * names of its third level.
     */
    public static class NavigationBarInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public ArrayList<FirstLevelNavigationBarInfo> firstLevelNavigation = new ArrayList<>();

        public static class FirstLevelNavigationBarInfo implements Serializable {
            private static final long serialVersionUID = 1L;

            public String name;
            public ArrayList<SecondLevelNavigationBarInfo> secondLevelNavigation = new ArrayList<>();

            /** The name, as the first-level list shows it. */
            @Override
            public String toString() {
                return name;
            }
        }

        public static class SecondLevelNavigationBarInfo implements Serializable {
            private static final long serialVersionUID = 1L;

            public String name;
            public ArrayList<String> thirdLevelNavigation = new ArrayList<>();

            /** The name, as the second-level list shows it. */
            @Override
            public String toString() {
                return name;
            }
        }
    }

    /**
     * The navigation tree from its JSON text: an array of {"name", "sub": [...]} objects, whose
     * second level holds the third level's names in "sub". Text that does not parse gives what was
     * read before the fault (an empty tree at worst).
     */
    public static NavigationBarInfo parseNavigationBarInfo(String json) {
        NavigationBarInfo info = new NavigationBarInfo();
        try {
            JSONArray first = new JSONArray(json);
            for (int i = 0; i < first.length(); i++) {
                JSONObject f = first.getJSONObject(i);
                NavigationBarInfo.FirstLevelNavigationBarInfo firstInfo = new NavigationBarInfo.FirstLevelNavigationBarInfo();
                firstInfo.name = f.optString("name");
                JSONArray second = f.optJSONArray("sub");
                for (int j = 0; second != null && j < second.length(); j++) {
                    JSONObject s = second.getJSONObject(j);
                    NavigationBarInfo.SecondLevelNavigationBarInfo secondInfo = new NavigationBarInfo.SecondLevelNavigationBarInfo();
                    secondInfo.name = s.optString("name");
                    JSONArray third = s.optJSONArray("sub");
                    for (int k = 0; third != null && k < third.length(); k++) {
                        secondInfo.thirdLevelNavigation.add(third.getString(k));
                    }
                    firstInfo.secondLevelNavigation.add(secondInfo);
                }
                info.firstLevelNavigation.add(firstInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /** The width a view takes when measured with no bounds. */
    public static int getViewWidth(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }

    /** An asset's text (lines joined), or null when it can't be read. */
    public static String readAssetFile(Context context, String name) {
        try (InputStream input = context.getAssets().open(name);
             BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The provinces with their cities, from the region file of the user's market. */
    public static RegionItem[] getRegionItems(Context context) {
        String file = AppConfig.getInstance().isInternationalVersion() && RegionHelper.isSouthKorea()
                ? "region_ko.json" : "qxb_region.json";
        String text = readAssetFile(context, file);
        return text == null ? new RegionItem[0] : RegionItem.parse(text);
    }

    /** The host app's version code, as text. */
    public static String getVersionCode() {
        Context context = (Context) DiscoveryApplication.hostApp;
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The host app's channel (partner) id. */
    public static String getChannelId() {
        return DiscoveryApplication.hostApp.getPartnerId();
    }

    /** The link with the app's version, channel, device, client and key parameters appended. */
    public static String buildUrl(String url, String versionName, String versionCode, String channelId,
            String token, String channel, String uuid, String clientType, String platform, String app,
            int appVersionCode, String key) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        append(builder, "version", versionName);
        append(builder, "version_code", versionCode);
        append(builder, "channel_id", channelId);
        append(builder, "token", token);
        append(builder, "channel", channel);
        append(builder, "uuid", uuid);
        append(builder, "client_type", clientType);
        append(builder, "platform", platform);
        append(builder, "app", app);
        append(builder, "app_version", String.valueOf(appVersionCode));
        append(builder, "key", key);
        return builder.build().toString();
    }

    private static void append(Uri.Builder builder, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(name, value);
        }
    }
}
