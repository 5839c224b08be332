/*
 * Names the share channels as Way values; each ShareItem row carries one, and ShareWayListener
 * receives the one picked.
 */
package com.pelrofen.share;

/** The share panel's constants. */
public class Consts {

    /**
     * ShareClickListener passes the tapped row's Way to the listener, which acts on it.
     */
    public enum Way {
        Copy,
        Download,
        Sms,
        Email,
        Wallet,
        WhatsApp,
        Facebook,
        Twitter,
        More,
        Line,
        Kakao,
        QQ,
        Moments,
        WeChat,
        Instagram,
        Linkedin,
        Messenger,
        Default
    }
}
