package com.pelrofen.util;

/** The kinds of QR code text the capture screens tell apart. */
public class QRUtil {

    public enum QRTYPE {
        VCARD, MECARD, MICROWEB, SHARE_CARD, BOSS_QRCODE,
        LINK, LINK_LOWER, LINK_HIGHER, LINK_SUPPORT, LINK_GROUP,
        OTHERS
    }
}
