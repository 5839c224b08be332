/*
 * Holds one process-wide copy of the guide state, loaded from the default preferences on first
 * use. encodeStep stores the step at once, while the style and info objects handed out by the
 * getters are live and are stored only when encodeStyle or encodeInfo is called. Both objects are
 * kept as Base64 text of their Java serialization, and a missing or unreadable value loads as a
 * fresh object. The launch methods set the mode flag and open the style-list screen.
 */
package com.pelrofen.camcard.login.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.pelrofen.camcard.BcrApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * State of the digital card guide (style list, info, login). The step, the chosen style and the
 * typed info are kept in the default preferences so that an interrupted guide resumes where it
 * stopped: step 0 style list, 1 info, 2 login, 3 done, -1 left from the digital guide mode.
 */
public class LoginGuideCache {
    private static final String KEY_STEP = "KEY_LOGIN_GUIDE_STEP";
    private static final String KEY_STYLE = "KEY_LOGIN_GUIDE_STYLE";
    private static final String KEY_INFO = "KEY_LOGIN_GUIDE_INFO";
    /**
     * Created by the first getInstance call and then shared.
     */
    private static LoginGuideCache instance;

    /** The guide was started from the create-card entry of the home screen. */
    public boolean isInCreateCardNewProcess = false;
    public boolean hasEnterCreateCardNewProcess = false;
    /**
     * Not stored, so each new process starts with false until a launch method sets it.
     */
    private boolean digitalGuideMode = false;
    private int step;
    private GuideCardStyleData guideCardStyleData;
    private GuideInfoData guideInfoData;

    /**
     * Synchronized so that two threads' first calls cannot build two instances.
     */
    public static synchronized LoginGuideCache getInstance() {
        if (instance == null) {
            instance = new LoginGuideCache();
        }
        return instance;
    }

    private LoginGuideCache() {
        SharedPreferences prefs = prefs();
        step = prefs.getInt(KEY_STEP, 0);
        Object style = decode(prefs.getString(KEY_STYLE, null));
        // A missing key, a failed decode or an object of another class gives an empty object
        // instead.
        guideCardStyleData = style instanceof GuideCardStyleData ? (GuideCardStyleData) style : new GuideCardStyleData();
        Object info = decode(prefs.getString(KEY_INFO, null));
        guideInfoData = info instanceof GuideInfoData ? (GuideInfoData) info : new GuideInfoData();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BcrApplication.getAppInstance());
    }

    public int getStep() {
        return step;
    }

    public void encodeStep(int step) {
        this.step = step;
        // The field changes first and apply writes in the background, so getStep sees the new
        // value at once.
        prefs().edit().putInt(KEY_STEP, step).apply();
    }

    /** True when the stored guide went past the given screen and is not finished yet. */
    public boolean needAutoScroll(int screenStep) {
        // With step 2, screens 0 and 1 give true and screen 2 false; step 3 or -1 gives false for
        // every screen.
        return step > screenStep && step < 3;
    }

    public boolean isDigitalGuideMode() {
        return digitalGuideMode;
    }

    /** Starts the guide after the first launch. */
    public void launchDigitalCardGuide(Context context) {
        digitalGuideMode = false;
        startGuide(context);
    }

    /** Starts the guide from the home screen, where leaving it asks nothing. */
    public void doLaunchDigitalCardGuide(Context context) {
        digitalGuideMode = true;
        startGuide(context);
    }

    private void startGuide(Context context) {
        Intent intent = new Intent(context, GuideDigitalListActivity.class);
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public GuideCardStyleData getGuideCardStyleData() {
        return guideCardStyleData;
    }

    public void encodeStyle() {
        // Stores the current state of the shared style object; edits made without this call are
        // gone once the process ends.
        prefs().edit().putString(KEY_STYLE, encode(guideCardStyleData)).apply();
    }

    public GuideInfoData getGuideInfoData() {
        return guideInfoData;
    }

    public void encodeInfo() {
        prefs().edit().putString(KEY_INFO, encode(guideInfoData)).apply();
    }

    public void clearInfo() {
        // The object is replaced rather than emptied, so a reference taken earlier from
        // getGuideInfoData keeps its old values.
        guideInfoData = new GuideInfoData();
        prefs().edit().remove(KEY_INFO).apply();
    }

    /** 0 no avatar, 1 rectangular, 2 square. */
    public int getAvatarType() {
        return 1;
    }

    public int getImageRatioWidth() {
        // With getImageRatioHeight this gives a 1:1 image ratio.
        return 1;
    }

    public int getImageRatioHeight() {
        return 1;
    }

    private static String encode(Serializable data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(data);
            out.close();
            // NO_WRAP keeps the text on one line and matches the flag decode uses.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // A null from here makes putString remove the key, so the next load starts from an
            // empty object.
            return null;
        }
    }

    private static Object decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Any failure to decode or read the object is printed and yields null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** What the guide's info screen took in. */
    public static class GuideInfoData implements Serializable {
        private String name;
        private String title;
        private String company;
        private String email;
        private String photoPath;
        private String trimPath;
        private String originPath;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getCompany() { return company; }
        public void setCompany(String company) { this.company = company; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getPhotoPath() { return photoPath; }
        public void setPhotoPath(String photoPath) { this.photoPath = photoPath; }
        public String getTrimPath() { return trimPath; }
        public void setTrimPath(String trimPath) { this.trimPath = trimPath; }
        public String getOriginPath() { return originPath; }
        public void setOriginPath(String originPath) { this.originPath = originPath; }
    }
}
