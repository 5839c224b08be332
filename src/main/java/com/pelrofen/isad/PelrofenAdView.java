/*
 * Shows a rotating strip of ad images in a ViewFlipper, animating each change with one of three
 * matched in/out animation pairs. Whether ads are hidden comes from a date period kept in default
 * shared preferences under the current locale, with a "default" entry as fallback. fetchAds reads
 * a remote version index through parseVersion, which returns the ad-list URL only when the
 * advertised version is newer than the stored one; parseAds turns that list into AdItem objects,
 * and saveAds writes them to a private XML file named from the chosen language and then records
 * that version. The animations, hidden flag, refresh time, version record, listener and ad list
 * are static, so all instances share them; loadLocalAds supplies three built-in ads from assets.
 */
package com.pelrofen.isad;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.pelrofen.BCRLite.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every constructor runs init, so every instance starts its own AdRefreshThread and picks its own
 * animation pair.
 */
public class PelrofenAdView extends ViewFlipper {
    private static final String TAG = "PelrofenAdView";
    private static final String AD_VERSION_URL = "https://s.adhost.example/r/appdata/ISAd_Andr_version.xml";
    /**
     * Preference keys are this prefix plus a language: "ISAD_en_US" holds the stored int version
     * and "ISAD_en_US_PERIOD" holds the hide period string for that locale.
     */
    private static final String AD_SHAR_PREFERENCES_KEY = "ISAD_";
    /**
     * With the suffix below, getAdFileName("default") gives "isad_default.xml".
     */
    private static final String AD_FILE_NAME_PREFIX = "isad_";
    private static final String AD_FILE_NAME_SUFFIX = ".xml";
    /**
     * Market and website targets for the three built-in ads made by loadLocalAds.
     */
    private static final String ISAD_CAMCARD_MARKET_URL = "market://search?q=camcard";
    private static final String ISAD_CAMCARD_WEBSITE_URL = "http://shop.adhost.example";
    private static final String ISAD_CAMSCANNER_MARKET_URL = "market://search?q=pname:com.pelrofen.camscanner";
    private static final String ISAD_CAMSCANNER_WEBSITE_URL = "http://www.vendor.example/home/2010-09-15-06-01-38";
    private static final String ISAD_VENDOR_WEBSITE_URL = "http://www.vendor.example";
    private static final String AD_CAMCARD_IMAGE = "ad_camcard.png";
    private static final String AD_CAMSCANNER_IMAGE = "ad_camscanner.png";
    private static final String AD_PLATFORM_IMAGE = "multi_platform.png";

    /**
     * True from onDetachedFromWindow until the next onAttachedToWindow.
     */
    boolean detached = false;
    OnClickListener clickListener = new AdClickListener(this);
    /**
     * Built once by the first init and shared by every instance; entry i of inAnimations is always
     * used together with entry i of outAnimations.
     */
    private static Animation[] inAnimations;
    private static Animation[] outAnimations;

    Handler handler = new AdHandler(this);

    /**
     * Last hide_period read from a <default> tag by parseVersion; shouldHide uses it as the
     * preference fallback when no default period is stored.
     */
    private static String hidePeriod = null;
    /**
     * Shared hide state, written by shouldHide and by parseVersion when it accepts a newer
     * version.
     */
    private static boolean hidden = false;
    /**
     * Overwritten by the refreshtime tag in parseAds and written back to the file by saveAds.
     */
    static int refreshTime = 5;
    private static String adUrl = AD_VERSION_URL;
    static AdVisibilityListener adListener = null;
    /**
     * Sizes both animation arrays and bounds the random pick in init.
     */
    private static int animationCount = 3;

    public final void setAdListener(final AdVisibilityListener adListener) {
        // The field is static, so the listener set last is the one every instance notifies.
        this.adListener = adListener;
    }

    static List<AdItem> adList = null;

    /**
     * Language and version of the ad set being handled; parseVersion sets both before saveAds uses
     * them for the file name and the stored version. The static block makes saveAds write
     * isad_default.xml if no update has been accepted yet.
     */
    private static AdVersion adVersion = new AdVersion();
    static {
        adVersion.lang = "default";
    }

    public PelrofenAdView(final Context context) {
        super(context);
        init();
    }

    public PelrofenAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The arrays are static, so only the first instance builds the animations.
        if (inAnimations == null) {
            inAnimations = new Animation[animationCount];
            Animation rotateAnimation;
            // Pair 0 slides in from the left (x from -1 to 0 of its own width) and out to the
            // right (0 to 1); pair 1 slides in from the top and out to the bottom; pair 2 turns a
            // Rotate3dAnimation from 90 to 0 degrees in and from 0 to -90 out, each lasting 500
            // ms.
            rotateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            rotateAnimation.setDuration(500);
            inAnimations[0] = rotateAnimation;
            rotateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            rotateAnimation.setDuration(500);
            inAnimations[1] = rotateAnimation;
            rotateAnimation = new Rotate3dAnimation(this, 90, 0,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, 0, true);
            rotateAnimation.setDuration(500);
            inAnimations[2] = rotateAnimation;
            outAnimations = new Animation[animationCount];
            rotateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            rotateAnimation.setDuration(500);
            outAnimations[0] = rotateAnimation;
            rotateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            rotateAnimation.setDuration(500);
            outAnimations[1] = rotateAnimation;
            rotateAnimation = new Rotate3dAnimation(this, 0, -90,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0f, 0, true);
            rotateAnimation.setDuration(500);
            outAnimations[2] = rotateAnimation;
        }
        // Each ad stays for 3000 ms before the next flip.
        setFlipInterval(3000);
        final Random r = new Random(System.currentTimeMillis());
        // nextInt(3) yields 0, 1 or 2, and the same index is used for both directions so the
        // outgoing and incoming movements match.
        int postion = r.nextInt(animationCount);
        setInAnimation(inAnimations[postion]);
        setOutAnimation(outAnimations[postion]);
        // Reflects the shared flag as it stands at construction; it changes only when shouldHide,
        // parseVersion or updateVisibility run later.
        if (!hidden) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        new AdRefreshThread(this).start();
    }

    /**
     * Reads the hide period for the current locale, falling back to the default entry, and stores
     * whether today falls in it; with a null context the previous flag is returned unchanged.
     */
    public static boolean shouldHide(final Context context) {
        if (context != null) {
            final Locale currentLocale = Locale.getDefault();
            String langCode = null;
            // langCode starts as null, so it is always replaced by the default locale string, for
            // example "en_US".
            if (TextUtils.isEmpty(langCode)) {
                langCode = currentLocale.toString();
            }
            int lang_version = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                    AD_SHAR_PREFERENCES_KEY + langCode, -1);
            String period = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    AD_SHAR_PREFERENCES_KEY + langCode + "_PERIOD", null);
            // Falls back only when the locale has neither a stored version nor a stored period;
            // for example, with no "ISAD_fr_FR" and no "ISAD_fr_FR_PERIOD" the period comes from
            // "ISAD_default_PERIOD", or from hidePeriod if that key is absent.
            if (lang_version == -1 && TextUtils.isEmpty(period)) {
                langCode = "default";
                period = PreferenceManager.getDefaultSharedPreferences(context).getString(
                        AD_SHAR_PREFERENCES_KEY + langCode + "_PERIOD", hidePeriod);
            }
            hidden = isInPeriod(period);
            Log.i(TAG, "isHide() langCode:" + langCode + " periodText:" + period
                    + " isHide:" + hidden);
        }
        return hidden;
    }

    /**
     * Builds three built-in ads, each with priority 100 and ids "1" to "3", with bitmaps decoded
     * from assets. The list is created before the first asset is opened, so if an asset cannot be
     * opened the IOException is caught and the items added so far are returned.
     */
    final ArrayList<AdItem> loadLocalAds() {
        ArrayList<AdItem> ads = null;
        AssetManager aManager;
        try {
            aManager = getContext().getAssets();
            ads = new ArrayList<AdItem>();
            AdItem adItem;
            adItem = new AdItem(this);
            adItem.marketUrl = ISAD_CAMCARD_MARKET_URL;
            adItem.webUrl = ISAD_CAMCARD_WEBSITE_URL;
            adItem.priority = 100;
            adItem.id = "1";
            adItem.textData = "Example Vendor Inc.";
            // saveAds calls getBytes on imageData and URLEncoder.encode on imageUrl, so these are
            // set to empty strings rather than left null.
            adItem.imageData = "";
            adItem.imageUrl = "";
            adItem.bitmap = decodeAsset(aManager, AD_CAMCARD_IMAGE);
            ads.add(adItem);
            adItem = new AdItem(this);
            adItem.marketUrl = ISAD_CAMSCANNER_MARKET_URL;
            adItem.webUrl = ISAD_CAMSCANNER_WEBSITE_URL;
            adItem.priority = 100;
            adItem.id = "2";
            adItem.textData = "Example Vendor Inc.";
            adItem.imageData = "";
            adItem.imageUrl = "";
            adItem.bitmap = decodeAsset(aManager, AD_CAMSCANNER_IMAGE);
            ads.add(adItem);
            adItem = new AdItem(this);
            // With no marketUrl, saveAds writes only the web action for this item.
            adItem.marketUrl = null;
            adItem.webUrl = ISAD_VENDOR_WEBSITE_URL;
            adItem.priority = 100;
            adItem.id = "3";
            adItem.textData = "Example Vendor Inc.";
            adItem.imageData = "";
            adItem.imageUrl = "";
            adItem.bitmap = decodeAsset(aManager, AD_PLATFORM_IMAGE);
            ads.add(adItem);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ads;
    }

    /**
     * The stream is closed in the finally block even when decoding throws; BitmapFactory returns
     * null for data it cannot decode.
     */
    private static Bitmap decodeAsset(final AssetManager aManager, final String name) throws IOException {
        final InputStream in = aManager.open(name);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the list as XML in the same element layout parseAds reads, then stores
     * adVersion.version under the language key. A null list does nothing and a null context
     * returns before any file is opened.
     */
    final void saveAds(final List<AdItem> list) {
        FileOutputStream fis = null;
        if (list != null) {
            try {
                if (getContext() == null)
                    return;
                Log.i(TAG, "saveAds to file");
                // MODE_PRIVATE replaces any earlier file of the same name, for example
                // "isad_en_US.xml" when adVersion.lang is "en_US".
                fis = getContext().openFileOutput(getAdFileName(adVersion.lang), Context.MODE_PRIVATE);
                fis.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>".getBytes("utf-8"));
                // String concatenation turns a null mode or customOrder into the literal text
                // "null".
                fis.write(("<isad>"
                        + "<version>" + adVersion.version
                        + "</version>"
                        + "<refreshtime>" + refreshTime
                        + "</refreshtime>"
                        + "<mode>" + mode
                        + "</mode>"
                        + "<customorder>" + customOrder
                        + "</customorder>").getBytes("utf-8"));
                for (final AdItem adItem : list) {
                    fis.write("<ad>".getBytes("utf-8"));
                    fis.write("<image_data>".getBytes("utf-8"));
                    // The Base64 text is written as parsed, then the item's reference to it is
                    // cleared while the bitmap is kept; a second save of the same list therefore
                    // hits a null imageData and ends in the NullPointerException catch.
                    fis.write(adItem.imageData.getBytes("utf-8"));
                    fis.write("</image_data>".getBytes("utf-8"));
                    fis.flush();
                    adItem.imageData = null;
                    fis.write("<image_url>".getBytes("utf-8"));
                    // URLs are URL-encoded so characters such as '<' and '&' cannot break the
                    // markup, and parseAds reverses this with URLDecoder; id and text are written
                    // as they are.
                    fis.write(URLEncoder.encode(adItem.imageUrl, "utf-8").getBytes("utf-8"));
                    fis.write("</image_url>".getBytes("utf-8"));
                    fis.write("<id>".getBytes("utf-8"));
                    fis.write((TextUtils.isEmpty(adItem.id) ? "" : adItem.id).getBytes("utf-8"));
                    fis.write("</id>".getBytes("utf-8"));
                    fis.write("<text_data>".getBytes("utf-8"));
                    fis.write((TextUtils.isEmpty(adItem.textData) ? "" : adItem.textData).getBytes("utf-8"));
                    fis.write("</text_data>".getBytes("utf-8"));
                    // The market action is optional, but the web action is always written, so
                    // webUrl must be non-null.
                    if (adItem.marketUrl != null) {
                        fis.write("<action name=\"market\">".getBytes("utf-8"));
                        fis.write(URLEncoder.encode(adItem.marketUrl, "utf-8").getBytes("utf-8"));
                        fis.write("</action>".getBytes("utf-8"));
                    }
                    fis.write("<action name=\"web\">".getBytes("utf-8"));
                    fis.write(URLEncoder.encode(adItem.webUrl, "utf-8").getBytes("utf-8"));
                    fis.write("</action>".getBytes("utf-8"));
                    fis.write("<priority>".getBytes("utf-8"));
                    fis.write(String.valueOf(adItem.priority).getBytes("utf-8"));
                    fis.write("</priority>".getBytes("utf-8"));
                    fis.write("</ad>".getBytes("utf-8"));
                }
                fis.write("</isad>".getBytes("utf-8"));
                // Closed and nulled here so the finally block does not close the stream a second
                // time.
                fis.close();
                fis = null;
                // The version must parse as an int; for example lang "default" and version "7"
                // store 7 under "ISAD_default", which parseVersion later compares against.
                if (adVersion.lang != null && adVersion.lang.length() > 0 && adVersion.version != null
                        && adVersion.version.length() > 0) {
                    Log.i(TAG, "saveAdVersion lang: " + adVersion.lang + " version:"
                            + adVersion.version);
                    PreferenceManager
                            .getDefaultSharedPreferences(getContext())
                            .edit()
                            .putInt(AD_SHAR_PREFERENCES_KEY + adVersion.lang,
                                    Integer.valueOf(adVersion.version)).commit();
                }
                Log.i(TAG, "saveAds version to sharedpreferences");
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final NullPointerException n) {
                n.printStackTrace();
            } finally {
                // Closes the file when an exception left it open.
                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs two HTTP GETs: the version index at adUrl, then, only if parseVersion returns a URL,
     * the ad list at that URL. Returns null when the index is unreachable, the version is not
     * newer or the list cannot be fetched or parsed; fetchAds itself does not call saveAds.
     */
    final List<AdItem> fetchAds() {
        HttpURLConnection urlConnection = null;
        HttpURLConnection targetConnection = null;
        List<AdItem> ads = null;
        try {
            urlConnection = (HttpURLConnection) new URL(adUrl)
                    .openConnection();
            // Waits up to 5 s to connect and 10 s per read for the index; the list request below
            // allows 30 s per read.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(10000);
            Log.i(TAG, "getting Ad AD_VERSION_URL:" + adUrl);
            int versionCode = urlConnection.getResponseCode();
            String targetURL = null;
            // Any status other than 200 leaves targetURL null, so no list is requested, but the
            // status below is still posted.
            if (versionCode == HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "get Ad success content:" + urlConnection.getContent().toString());
                targetURL = parseVersion(urlConnection.getInputStream());
                if (targetURL == null) {
                    Log.i(TAG, "no need to update Ads");
                } else {
                    Log.i(TAG, "get Ad version success:" + targetURL);
                }
            }
            // status handed to AdStatusRunnable: 2 while ads are hidden, otherwise 1
            int adStatus = 1;
            // hidden may have just been recomputed by parseVersion from the new period.
            if (hidden) {
                adStatus = 2;
            }
            // View.post runs the AdStatusRunnable on the UI thread; it is skipped once
            // updateVisibility has set userHidden.
            if (!userHidden)
                post(new AdStatusRunnable(this, adStatus));
            if (targetURL != null) {
                targetConnection = (HttpURLConnection) new URL(targetURL)
                        .openConnection();
                targetConnection.setConnectTimeout(5000);
                targetConnection.setReadTimeout(30000);
                int targetCode = targetConnection.getResponseCode();
                if (targetCode == HttpURLConnection.HTTP_OK) {
                    // parseAds returns null on a parse or number error, so the logging loop is
                    // guarded.
                    ads = parseAds(targetConnection.getInputStream());
                    Log.i(TAG, "getting Ad lang:" + adVersion.lang + " version:"
                            + adVersion.version);
                    if (ads != null) {
                        int count = 1;
                        for (final AdItem adItem : ads) {
                            Log.i(TAG, "getting Ad" + count + ": action1 " + adItem.marketUrl
                                    + ";action2 " + adItem.webUrl);
                            count++;
                        }
                    }
                }
            }
        } catch (final IOException e) {
            Log.i(TAG, "IOException");
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.i(TAG, "SecurityException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, "Exception ");
            e.printStackTrace();
        } finally {
            // Both connections are released whichever step failed.
            if (urlConnection != null)
                urlConnection.disconnect();
            if (targetConnection != null)
                targetConnection.disconnect();
        }
        return ads;
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // The listener is told the ad is not visible before the view is detached.
            if (adListener != null)
                adListener.onVisibilityChanged(false);
            super.onDetachedFromWindow();
        } catch (Exception e) {
            // If the listener or the superclass throws, flipping is stopped; detached is set to
            // true in either case.
            e.printStackTrace();
            stopFlipping();
        }
        detached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared so that a reattached view is no longer marked as detached.
        detached = false;
    }

    public static String getAdFileName(final String lang) {
        return AD_FILE_NAME_PREFIX + lang + AD_FILE_NAME_SUFFIX;
    }

    private void saveHidePeriod(final String period) {
        // An empty period removes the stored key, so shouldHide then finds no period for this
        // language.
        if (TextUtils.isEmpty(period)) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .remove(AD_SHAR_PREFERENCES_KEY + adVersion.lang + "_PERIOD").commit();
        } else if (adVersion.lang != null && adVersion.lang.length() > 0
                && !TextUtils.isEmpty(period)) {
            Log.i(TAG, "saveAdHidePeriod lang: " + adVersion.lang + " period:" + period);
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putString(AD_SHAR_PREFERENCES_KEY + adVersion.lang + "_PERIOD", period)
                    .commit();
        }
    }

    /**
     * Read from the ad list by parseAds and written back by saveAds; unlike most state here they
     * belong to the instance.
     */
    private String mode;
    private String customOrder;

    /**
     * Loaded once from a string resource; its value is the tag name that opens this app's section
     * of the version index.
     */
    private String packageName;
    String langCode;

    /**
     * Reads the version index and returns the URL of the ad list to download,
     * or null when the locally stored version is current.
     */
    private String parseVersion(final InputStream inputstream) {
        InputStream inStream = inputstream;
        final Locale currentLocale = Locale.getDefault();
        if (TextUtils.isEmpty(packageName))
            packageName = getContext().getString(R.string.a_ad_label_packagename);
        Log.i(TAG, "mPackageName:" + packageName);
        // Locale.toString gives forms such as "en_US", which must match a tag name in the index.
        langCode = currentLocale.toString();
        Log.i(TAG, "mLangCode:" + langCode);
        // The index is read as a section whose tag equals packageName, ignoring case, containing a
        // <default> tag and optional locale tags, each with version and hide_period attributes and
        // the ad-list URL as text.
        XmlPullParser pullParser = Xml.newPullParser();
        String lang_url = null;
        String default_url = null;
        String targetUrl = null;
        try {
            // Versions start at "-1", so a missing tag compares as not newer than an empty
            // preference (-1 < -1 is false) and no URL is returned.
            boolean useDefault = true;
            String default_version = "-1", lang_version = "-1";
            String period = null;
            pullParser.setInput(inStream, "utf-8");
            int event = pullParser.getEventType();
            boolean parseLang = false;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        Log.i(TAG, "parsing version tag name:" + name);
                        // parseLang is true only between the start and end tags of this app's
                        // section, so tags elsewhere in the index are ignored.
                        if (name.equalsIgnoreCase(packageName)) {
                            parseLang = true;
                        }
                        if (parseLang && name.equalsIgnoreCase("default")) {
                            default_version = pullParser.getAttributeValue(null,
                                    "version");
                            period = pullParser.getAttributeValue(null,
                                    "hide_period");
                            // Recorded even when a locale tag is chosen later, since shouldHide
                            // uses it as its last fallback.
                            hidePeriod = period;
                            // nextText leaves the parser on this element's end tag, so the next
                            // call to next moves past it without reaching the END_TAG case.
                            default_url = pullParser.nextText();
                        }
                        if (parseLang && name.equalsIgnoreCase(langCode)) {
                            lang_version = pullParser.getAttributeValue(null,
                                    "version");
                            // period holds the hide_period of whichever of <default> or the locale
                            // tag came last in the section.
                            period = pullParser.getAttributeValue(null,
                                    "hide_period");
                            lang_url = pullParser.nextText();
                            useDefault = false;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = pullParser.getName();
                        Log.i(TAG, "finish parsing version tag name:" + name);
                        if (name.equalsIgnoreCase(packageName)) {
                            parseLang = false;
                        }
                        break;
                }
                event = pullParser.next();
            }
            // Example: with 3 stored under "ISAD_default" and version "4" in the index, 3 < 4, so
            // adVersion becomes default/4, the period is saved, hidden is recomputed and
            // default_url is returned; with 4 stored, null is returned.
            if (useDefault) {
                // The version stored here is written only by saveAds, so until a save succeeds
                // each check reports the same version as newer again.
                int localVersion = PreferenceManager
                        .getDefaultSharedPreferences(getContext()).getInt(
                                AD_SHAR_PREFERENCES_KEY + "default",
                                -1);
                // A null or non-numeric version attribute makes Integer.valueOf throw, which the
                // catch below turns into a null result.
                if (localVersion < Integer.valueOf(default_version)) {
                    adVersion.version = default_version;
                    adVersion.lang = "default";
                    saveHidePeriod(period);
                    hidden = PelrofenAdView.isInPeriod(period);
                    Log.i(TAG, "update lang:default newVersion:" + default_version);
                    targetUrl = default_url;
                } else {
                    Log.i(TAG, "old lang:default localVersion:" + localVersion);
                }
            } else {
                // A locale tag was found, so its version is compared against the key for that
                // locale, for example "ISAD_en_US".
                int localVersion = PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getInt(AD_SHAR_PREFERENCES_KEY + langCode, -1);
                Log.i(TAG, "lang:" + langCode + " localVersion:" + localVersion);
                if (localVersion < Integer.valueOf(lang_version)) {
                    adVersion.version = lang_version;
                    adVersion.lang = langCode;
                    saveHidePeriod(period);
                    hidden = PelrofenAdView.isInPeriod(period);
                    Log.i(TAG, "update lang:" + langCode + " newVersion:" + lang_version);
                    targetUrl = lang_url;
                } else {
                    Log.i(TAG, "old lang:" + langCode + " localVersion:" + localVersion);
                }
            }
        } catch (final XmlPullParserException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inStream.close();
                inStream = null;
            } catch (final IOException e) {
                e.printStackTrace();
                // A failed close discards the URL, though adVersion and the stored period may
                // already have been updated.
                targetUrl = null;
            }
        }
        return targetUrl;
    }

    /**
     * Turns the ad-list XML into AdItem objects. A <version> tag must come before any ad, since it
     * creates the list; a non-numeric version, refresh time or priority makes the whole call
     * return null.
     */
    private ArrayList<AdItem> parseAds(final InputStream inputstream) {
        InputStream inStream = inputstream;
        final XmlPullParser pullParser = Xml.newPullParser();
        ArrayList<AdItem> list = null;
        try {
            pullParser.setInput(inStream, "utf-8");
            AdItem adItem = null;
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        Log.i(TAG, "parsing ads tag name:" + name);
                        if ("version".equalsIgnoreCase(name)) {
                            // The value is parsed only to check that it is a number.
                            Integer.valueOf(pullParser.nextText());
                            list = new ArrayList<AdItem>();
                        } else if ("refreshtime".equalsIgnoreCase(name)) {
                            // Stored in the shared static field, so it applies to all instances.
                            refreshTime = Integer.valueOf(pullParser
                                    .nextText());
                        } else if ("mode".equalsIgnoreCase(name)) {
                            mode = pullParser.nextText();
                        } else if ("customorder".equalsIgnoreCase(name)) {
                            customOrder = pullParser.nextText();
                        } else if ("ad".equalsIgnoreCase(name)) {
                            adItem = new AdItem(this);
                        } else if ("image_data".equalsIgnoreCase(name)) {
                            adItem.imageData = pullParser.nextText();
                            try {
                                // Flag 0 is Base64.DEFAULT; bad Base64 or running out of memory
                                // leaves bitmap null, and the item is then dropped at its end tag.
                                final byte[] buffer = Base64.decode(adItem.imageData, 0);
                                adItem.bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                            } catch (final IllegalArgumentException e) {
                                Log.i(TAG, "IllegalArgumentException");
                                e.printStackTrace();
                            } catch (final OutOfMemoryError e) {
                                Log.i(TAG, "OutOfMemoryError");
                                e.printStackTrace();
                            }
                            Log.i(TAG, "load bitmap:" + (adItem.bitmap != null));
                        } else if ("image_url".equalsIgnoreCase(name)) {
                            adItem.imageUrl = URLDecoder
                                    .decode(pullParser.nextText(),
                                            "utf-8");
                            Log.i(TAG, "image_url " + adItem.imageUrl);
                            if (adItem.bitmap == null && adItem.imageUrl != null
                                    && adItem.imageUrl.length() > 0) {
                            }
                        } else if ("id".equalsIgnoreCase(name)) {
                            adItem.id = pullParser.nextText();
                        } else if ("text_data".equalsIgnoreCase(name)) {
                            adItem.textData = pullParser.nextText();
                        } else if ("action".equalsIgnoreCase(name)) {
                            // Takes the first attribute whatever its name; its value "market" or
                            // "web" selects the field, and any other value is ignored.
                            final String attribute = pullParser
                                    .getAttributeValue(0);
                            if ("market".equalsIgnoreCase(attribute)) {
                                adItem.marketUrl = URLDecoder
                                        .decode(pullParser.nextText(),
                                                "utf-8");
                            } else if ("web".equalsIgnoreCase(attribute)) {
                                adItem.webUrl = URLDecoder
                                        .decode(pullParser.nextText(),
                                                "utf-8");
                            }
                        } else if ("priority".equalsIgnoreCase(name)) {
                            adItem.priority = Integer.valueOf(pullParser
                                    .nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = pullParser.getName();
                        Log.i(TAG, "finish parsing ads tag name:" + name);
                        // Only ads whose image decoded are kept, so the list can be empty while
                        // still non-null.
                        if ("ad".equalsIgnoreCase(name) && adItem.bitmap != null) {
                            list.add(adItem);
                        }
                        break;
                }
                event = pullParser.next();
            }
            inStream.close();
            return list;
        } catch (final XmlPullParserException e) {
            e.printStackTrace();
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts "yyyyMMdd-yyyyMMdd", parsed in the default time zone. It is true only strictly after
     * midnight of the first day and before midnight of the second day plus 86,400,000 ms, so the
     * whole last day is included. Anything without exactly one dash or with an unparseable date
     * gives false.
     */
    private static boolean isInPeriod(final String periodText) {
        boolean inPeriod = false;
        if (!TextUtils.isEmpty(periodText)) {
            final String[] dateArray = periodText.split("-");
            if (dateArray.length == 2) {
                try {
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    final Date d1 = sdf.parse(dateArray[0]);
                    final Date d2 = sdf.parse(dateArray[1]);
                    final Date currentDate = new Date();
                    Log.i(TAG, "currentDate:" + currentDate.getTime() + " fromDate:"
                            + d1.getTime() + " toDate:" + (d2.getTime() + 24 * 60 * 60 * 1000));
                    if (currentDate.getTime() > d1.getTime()
                            && currentDate.getTime() < d2.getTime() + 24 * 60 * 60 * 1000)
                        inPeriod = true;
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return inPeriod;
    }

    /**
     * Set by updateVisibility; while true, fetchAds posts no AdStatusRunnable.
     */
    private boolean userHidden = false;

    /**
     * Refreshes the shared hidden flag, then shows the view only for a user action while ads are
     * not hidden; for example, isUserAct true and hidden false gives VISIBLE, while isUserAct
     * false always gives GONE and tells the listener the ad is not visible.
     */
    public final void updateVisibility(boolean isUserAct) {
        shouldHide(getContext());
        if (isUserAct && !hidden) {
            userHidden = false;
            setVisibility(VISIBLE);
        } else {
            userHidden = true;
            if (adListener != null)
                adListener.onVisibilityChanged(false);
            setVisibility(GONE);
        }
    }
}
