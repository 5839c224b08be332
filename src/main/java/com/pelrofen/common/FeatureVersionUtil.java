package com.pelrofen.common;

/**
 * The switches of this version's features: the guide's log-in screen asks every user to accept
 * the terms (not only users in the EU), and a new password is held to the strength rule, whose
 * hint the set-password screen shows.
 */
public class FeatureVersionUtil {

    public static boolean isAgreementVersion() {
        return true;
    }

    public static boolean isPasswordRuleEnabled() {
        return true;
    }
}
