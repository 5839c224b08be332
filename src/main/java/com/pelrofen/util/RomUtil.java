/*
 * Reads ROM details. A static initializer checks build.prop in the system root directory for
 * vendor keys. Public helpers read the display id and integer system properties through reflection
 * on the hidden android.os.SystemProperties class, and map Build.MANUFACTURER to a brand name.
 */
package com.pelrofen.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class RomUtil {
    // MIUI
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";  
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";  
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage"; 
    
    // EMUI 
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";  
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";  
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
    
    // Probes build.prop for MIUI, EMUI and Flyme markers
    static {
        Properties prop = new Properties();
        // The stream is closed by try-with-resources; an unreadable file only prints the
        // IOException, so class loading still succeeds.
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            prop.load(in);
            if (prop.getProperty(KEY_MIUI_VERSION_CODE, null) == null
                    && prop.getProperty(KEY_MIUI_VERSION_NAME, null) == null
                    && prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) == null) {
                if (prop.getProperty(KEY_EMUI_API_LEVEL, null) == null
                        && prop.getProperty(KEY_EMUI_VERSION, null) == null
                        && prop.getProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, null) == null) {
                    // The display id is lower-cased before matching, so any casing of flyme
                    // matches.
                    if (getDisplayId().toLowerCase().contains("flyme")) {
                        getDisplayId();
                    }
                } else {
                    prop.getProperty(KEY_EMUI_VERSION, null);
                }
            } else {
                prop.getProperty(KEY_MIUI_VERSION_NAME, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls SystemProperties.get("ro.build.display.id", "") by reflection; any failure, such as
     * the class or method not being found, returns the empty string instead of throwing.
     */
    public static String getDisplayId() {
        String displayId  = "";
        try {  
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class );  
            displayId = (String) (get.invoke(c, "ro.build.display.id", ""));  
        } catch (Exception e) {
            return displayId;
        }
        return displayId;
    }
    /*
     * Android手机品牌的区分
     */
    public static String getBrand() {
        String brand = "";
        String manufacturer = android.os.Build.MANUFACTURER;
        // Matching is exact and case-sensitive: both Huawei and HUAWEI give Huawei, but xiaomi in
        // lower case, for example, falls through to Other.
        switch (manufacturer) {
        case "Huawei":
        case "HUAWEI":
            brand = "Huawei";
            break;
        case "Meizu":
            brand = "Meizu";
            break;
        case "Xiaomi":
            brand = "Xiaomi";
            break;
        case "Sony":
            brand = "Sony";
            break;
        case "OPPO":
            brand = "OPPO";
            break;
        case "LG":
            brand = "LG";
            break;
        case "vivo":
            brand = "vivo";
            break;
        case "samsung":
            brand = "samsung";
            break;
        case "Letv":
            brand = "Letv";
            break;
        case "ZTE":
            brand = "ZTE";
            break;
        case "YuLong":
            brand = "YuLong";
            break;
        case "LENOVO":
            brand = "LENOVO";
            break;
        default:
            brand = "Other";
            break;
        }
        return brand;
    }
    
    /**
     * Calls SystemProperties.getInt(key, def) by reflection; any exception, including a missing
     * class or method, yields def.
     */
    public static int getSystemPropertyInt(String key, int def) {
        int ret;  
        try {  
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class); 
            ret = ((Integer) get.invoke(c, key, def)).intValue();  
        } catch (Exception e) {  
            ret = def;   
        }  
        return ret;  
    }
}
