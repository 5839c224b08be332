package com.pelrofen.camcard.chat;

/**
 * Both fields are public, static and not final, so any code can reassign them.
 */
public class ChatConstants {

    public static String systemId = "5566";
    public static String systemName = "Default";

}
