/*
 * Holds one public static string key, key_all_dps_tips, which stays reassignable.
 */
package com.pelrofen.util;

public class DpsTipsKeys {
   public static String allDpsTipsKey = "key_all_dps_tips";
}
