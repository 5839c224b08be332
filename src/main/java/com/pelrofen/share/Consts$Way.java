package com.pelrofen.share;

/**
 * Share channels a user can pick, as passed to ShareWayListener.onWaySelected.
 */
public enum Consts$Way {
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
