/*
 * Device and ROM helpers built on the hidden android.os.SystemProperties class, reached by
 * reflection, plus a case-sensitive manufacturer name mapping. The static block loads the system
 * build.prop once per class load and checks for MIUI, EMUI or Flyme marker properties. A read
 * failure there is printed and does not stop class loading. NotchUtils uses getManufacturerName to
 * pick a notch probe and getSystemPropertyInt to read a Xiaomi property.
 */
package com.pelrofen.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class RomUtils {

    static {
        try {
            Properties properties = new Properties();
            // try-with-resources closes the stream even when load fails; the IOException then
            // reaches the catch below.
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(in);
            }
            //开始判断具体为何种系统
            final String vCode = "ro.miui.ui.version.code";
            final String vName = "ro.miui.ui.version.name";
            final String vStorage = "ro.miui.internal.storage";
            // Any one of the three MIUI keys is enough; the EMUI keys, then the Flyme display id,
            // are checked only when none is present.
            if (properties.getProperty(vCode, null) != null
                    || properties.getProperty(vName, null) != null
                    || properties.getProperty(vStorage, null) != null) {
                properties.getProperty(vName, null);// MIUI
            } else if (properties.getProperty("ro.build.hw_emui_api_level", null) != null
                    || properties.getProperty("ro.build.version.emui", null) != null
                    || properties.getProperty("ro.confg.hw_systemversion", null) != null) {
                properties.getProperty("ro.build.version.emui", null);// EMUI
            } else if (getDisplayVersion().toLowerCase().contains("flyme")) {
                getDisplayVersion();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static String getDisplayVersion() {
        String display = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // A missing class, missing method or failed invoke leaves display as the empty string.
            display = (String) get.invoke(c, "ro.build.display.id", "");
        } catch (Exception ignore) {
        }
        return display;
    }


    /**
     * 判断厂商
     */
    public static String getManufacturerName() {
        String name;
        // Matching is exact and case-sensitive: HUAWEI and Huawei both map to Huawei, but a
        // lowercase value such as xiaomi falls through to Other.
        switch (Build.MANUFACTURER) {
            case "HUAWEI":
            case "Huawei": {
                name = "Huawei";
                break;
            }
            case "Xiaomi": {
                name = "Xiaomi";
                break;
            }
            case "vivo": {
                name = "vivo";
                break;
            }
            case "OPPO": {
                name = "OPPO";
                break;
            }
            case "LG": {
                name = "LG";
                break;
            }
            case "Letv": {
                name = "Letv";
                break;
            }
            case "samsung": {
                name = "samsung";
                break;
            }
            case "Meizu": {
                name = "Meizu";
                break;
            }
            case "Sony": {
                name = "Sony";
                break;
            }
            case "ZTE": {
                name = "ZTE";
                break;
            }
            case "YuLong": {
                name = "YuLong";
                break;
            }
            case "LENOVO": {
                name = "LENOVO";
                break;
            }
            default:
                name = "Other";
        }
        return name;
    }

    public static int getSystemPropertyInt(String key, int defaultValue) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("getInt", String.class, int.class);
            // getInt is static, so the class passed to invoke is ignored as receiver; any
            // exception returns defaultValue.
            return (int) get.invoke(clazz, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
