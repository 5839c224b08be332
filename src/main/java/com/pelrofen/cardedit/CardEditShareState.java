package com.pelrofen.cardedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.data.cardstyle.CardStyleCurrentData;
import com.pelrofen.camcard.data.cardstyle.CardStyleData;
import com.pelrofen.camcard.mycard.MyCardActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * What the card editor shares with the screens that show the own card: the own card's current
 * style, the files of its styled page and of its share pictures, the web view that shows the
 * page, and the ways into the editor and the card view.
 */
public class CardEditShareState {
    public static final String tag = "CardEditShareState";

    /** The theme colour of a card whose style names none. */
    public static final String defaultColorHex = "#1DA9FF";

    /** Where the styled pages are kept, one per user: "<user id>_<request time>.html". */
    public static final String htmlDirectory = PathConstants.CACHE_PATH + "ecard/";
    /** The page that the style editor previews. */
    public static final String htmlPath = htmlDirectory + "edit_preview.html";
    /** The picture that a style's background is cropped to. */
    public static final String cropImagePath = PathConstants.TEMP_DIR + "card_style_crop.jpg";
    /** The card picture made for sharing, and the one saved to the gallery. */
    public static final String shareImagePath = PathConstants.TEMP_DIR + "card_style_share.jpg";
    public static final String saveImagePath = PathConstants.IMGS_DIR + "card_style.jpg";

    /** The url of the card picture that the card view shows last (the company card or the photo). */
    static String cardImageUrl;

    /** The own card's current style, once it is loaded; null before. */
    public static class CurrentStyleHolder {
        public static CardStyleCurrentData currentData;
    }

    public static CardStyleCurrentData getCardInfo() {
        return CurrentStyleHolder.currentData;
    }

    /** A company card shows the company's card picture. */
    public static boolean isQiyeCard() {
        CardStyleCurrentData data = getCardInfo();
        return data != null && !TextUtils.isEmpty(data.getQiye_card_url());
    }

    /** The card shows as one picture (image_url) rather than a styled page. */
    public static boolean isImageCard() {
        CardStyleCurrentData data = getCardInfo();
        return data != null && !TextUtils.isEmpty(data.getImage_url());
    }

    /** A card shown as a picture (company card or card photo) gets the wider side margins. */
    public static boolean needWidePadding() {
        CardStyleCurrentData data = getCardInfo();
        return data != null && (isQiyeCard() || "1".equals(data.getType()));
    }

    public static void saveCardImageUrl(Activity activity, String url) {
        cardImageUrl = url;
    }

    /** Opens the card editor on the own card. */
    public static void openMyCard(Activity activity) {
        Intent intent = new Intent(activity, CardEditActivity.class);
        intent.putExtra("contact_id", CardUtils.getMyCardId(activity));
        activity.startActivity(intent);
    }

    /** Shows the own card as others see it. */
    public static void previewCard(Activity activity) {
        activity.startActivity(new Intent(activity, MyCardActivity.class));
    }

    /** A web view that shows a styled card page: scripts on, no scroll bars, see-through. */
    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public static void loadUrl(WebView webView, String url, WebViewClient client) {
        webView.setWebViewClient(client);
        webView.loadUrl(url);
    }

    /** Makes dir and removes the pages kept there for userId, before a newer one is written. */
    public static void prepareDir(String dir, String userId) {
        File folder = new File(dir);
        folder.mkdirs();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(userId + "_")) {
                    f.delete();
                }
            }
        }
    }

    /** The name (after "<user id>_") of the page kept in dir for userId, or null. */
    public static String getSavedFileName(String dir, String userId) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(userId + "_")) {
                    return f.getName().substring(userId.length() + 1);
                }
            }
        }
        return null;
    }

    public static void writeHtmlFile(String html, String path) {
        if (html == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(html.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The greatest common divisor, to reduce a width and height to their aspect ratio. */
    public static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    /** A size given as text, or def when it is missing or no number. */
    public static int parseSize(int def, String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A value as JSON text (collections as arrays, maps as objects), or null for none. */
    public static String toJsonString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value).toString();
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value).toString();
        }
        return JSONObject.wrap(value).toString();
    }
    private static File styleDataFile(Context context, String cacheKey) {
        return new File(context.getFilesDir(), "card_style_" + cacheKey + ".json");
    }

    /** The style editor's data kept for cacheKey ("<user id>_<e-card id>") by saveStyleData; null if none. */
    public static CardStyleData loadStyleData(Context context, String cacheKey) {
        File file = styleDataFile(context, cacheKey);
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            return com.alibaba.fastjson.JSON.parseObject(new String(bytes, "UTF-8"), CardStyleData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps the style editor's data for cacheKey, for the next loadStyleData. */
    public static void saveStyleData(Context context, String cacheKey, CardStyleData data) {
        File file = styleDataFile(context, cacheKey);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(com.alibaba.fastjson.JSON.toJSONString(data).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
