/*
 * Maps each kind of contact field to the values the card editor needs: an icon drawable, a title
 * string, optional suggestion, preset and hint strings, a pair of color resources, and numeric
 * input, category, mime and type codes. Every method is a static lookup with no shared state, so
 * calls can come in any order. Most lookups take a ContactType; getContactTypeByCode goes the
 * other way, from a stored integer code to a type, and getTypeCode inverts that by searching it.
 * getMimeType is derived from getInputType, so the two cannot disagree. Lookups with no entry for
 * a type return -1 instead of a resource id, while the icon, title and color lookups fall back to
 * a default resource.
 */
package com.pelrofen.cardedit;

import com.pelrofen.camcard.R;

public final class PersonalInfoManager {
    /**
     * Declaration order fixes ordinal(), but no lookup in this class depends on it, because each
     * switch matches the constant itself. The stored integer codes also differ from ordinals:
     * Wechat has ordinal 12 but code 1, and Facebook has ordinal 5 but code 6. Other is the
     * catch-all that getContactTypeByCode returns for any code it does not know.
     */
    public enum ContactType {
        Mobile, Tel, Email, Address, Fax, Facebook, X, Linkedin, Homepage, Link, Youtube, Instagram, Wechat, QQ, Weibo, Other,
        SnapChat, Tiktok, Pinterest, Twitch, Xing, Threads, WhatsApp, Telegram, Discord, Line, Signal,
        Zoom, Teams, Meet, Skype, Webex,
        Venmo, Paypal, CashApp, Zelle,
        Brightcove, Vimeo, Spotify, AppleMusic, SoundCloud, Behance, Dribbble,
        PSN, XboxLive, Nintendo, Github, Calendly, Patreon, Yelp, Booking
    }

    //type.ordinal -> drawable
    public static int getContactIcon(ContactType type) {
        // Every constant except Other has its own case, so only Other lands on the default icon. A
        // constant added to the enum but left out of this switch also gets that default icon, with
        // no error. A null type throws NullPointerException when the switch reads it.
        int drawable;
        switch (type) {
            case Facebook:
                drawable = R.drawable.svg_contact_facebook;
                break;
            case X:
                drawable = R.drawable.svg_contact_x;
                break;
            case Linkedin:
                drawable = R.drawable.svg_contact_linkedin;
                break;
            case Homepage:
                drawable = R.drawable.svg_website;
                break;
            case Link:
                drawable = R.drawable.svg_contact_link;
                break;
            case Youtube:
                drawable = R.drawable.svg_contact_youtube;
                break;
            case Instagram:
                drawable = R.drawable.svg_contact_ins;
                break;
            case Address:
                drawable = R.drawable.svg_contact_address;
                break;
            case Mobile:
                drawable = R.drawable.svg_contact_mobile;
                break;
            case Tel:
                drawable = R.drawable.svg_contact_phone;
                break;
            case Fax:
                drawable = R.drawable.svg_contact_fax;
                break;
            case Wechat:
                drawable = R.drawable.svg_contact_wechat;
                break;
            case Email:
                drawable = R.drawable.svg_contact_mail;
                break;
            case QQ:
                drawable = R.drawable.svg_contact_qq;
                break;
            case Weibo:
                drawable = R.drawable.svg_contact_weibo;
                break;
            case SnapChat:
                drawable = R.drawable.svg_snapchat;
                break;
            case Tiktok:
                drawable = R.drawable.svg_tiktok;
                break;
            case Pinterest:
                drawable = R.drawable.svg_pinterest;
                break;
            case Twitch:
                drawable = R.drawable.svg_twitch;
                break;
            case Xing:
                drawable = R.drawable.svg_xing;
                break;
            case Threads:
                drawable = R.drawable.svg_threads;
                break;
            case WhatsApp:
                drawable = R.drawable.svg_whatsapp;
                break;
            case Telegram:
                drawable = R.drawable.svg_telegram;
                break;
            case Discord:
                drawable = R.drawable.svg_discord;
                break;
            case Line:
                drawable = R.drawable.svg_line;
                break;
            case Signal:
                drawable = R.drawable.svg_signal;
                break;
            case Zoom:
                drawable = R.drawable.svg_zoom;
                break;
            case Teams:
                drawable = R.drawable.svg_teams;
                break;
            case Meet:
                drawable = R.drawable.svg_meet;
                break;
            case Skype:
                drawable = R.drawable.svg_skype;
                break;
            case Webex:
                drawable = R.drawable.svg_webex;
                break;
            case Venmo:
                drawable = R.drawable.svg_venmo;
                break;
            case Paypal:
                drawable = R.drawable.svg_paypal;
                break;
            case CashApp:
                drawable = R.drawable.svg_cashapp;
                break;
            case Zelle:
                drawable = R.drawable.svg_zelle;
                break;
            case Brightcove:
                drawable = R.drawable.svg_brightcove;
                break;
            case Vimeo:
                drawable = R.drawable.svg_vimeo;
                break;
            case Spotify:
                drawable = R.drawable.svg_spotify;
                break;
            case AppleMusic:
                drawable = R.drawable.svg_apple_music;
                break;
            case SoundCloud:
                drawable = R.drawable.svg_soundcloud;
                break;
            case Behance:
                drawable = R.drawable.svg_behance;
                break;
            case Dribbble:
                drawable = R.drawable.svg_dribbble;
                break;
            case PSN:
                drawable = R.drawable.svg_psn;
                break;
            case XboxLive:
                drawable = R.drawable.svg_xbox;
                break;
            case Nintendo:
                drawable = R.drawable.svg_nintendo;
                break;
            case Github:
                drawable = R.drawable.svg_github;
                break;
            case Calendly:
                drawable = R.drawable.svg_calendly;
                break;
            case Patreon:
                drawable = R.drawable.svg_patreon;
                break;
            case Yelp:
                drawable = R.drawable.svg_yelp;
                break;
            case Booking:
                drawable = R.drawable.svg_contact_booking;
                break;
            default:
                drawable = R.drawable.svg_contact_other;
                break;
        }
        return drawable;
    }

    //type.ordinal -> string
    public static int getFieldTitle(ContactType type) {
        // As with the icon lookup, every constant but Other has a case, and the default gives the
        // generic other-type title. The result is always a real string resource id and never -1,
        // unlike the label and hint lookups below.
        int stringId;
        switch (type) {
            case Facebook:
                stringId = R.string.c_sns_facebook;
                break;
            case X:
                stringId = R.string.cc_base_6_18_add_info_x;
                break;
            case Linkedin:
                stringId = R.string.cc_base_6_18_card_edit_contact_linkedin;
                break;
            case Youtube:
                stringId = R.string.cc_base_6_18_card_edit_contact_youtube;
                break;
            case Instagram:
                stringId = R.string.cc_base_6_18_card_edit_contact_instagram;
                break;
            case Homepage:
                stringId = R.string.cc621_web_personal;
                break;
            case Link:
                stringId = R.string.cc_base_6_18_card_edit_contact_link;
                break;
            case Address:
                stringId = R.string.label_address;
                break;
            case Mobile:
                stringId = R.string.mobile;
                break;
            case Tel:
                stringId = R.string.label_phone;
                break;
            case Fax:
                stringId = R.string.fax;
                break;
            case Wechat:
                stringId = R.string.c_label_share_by_wechat;
                break;
            case Email:
                stringId = R.string.label_email;
                break;
            case QQ:
                stringId = R.string.QQ;
                break;
            case Weibo:
                stringId = R.string.type_weibo;
                break;
            case SnapChat:
                stringId = R.string.cc_base_6_23_contact_fields_title_snapchat;
                break;
            case Tiktok:
                stringId = R.string.cc_base_6_23_contact_fields_title_tiktok;
                break;
            case Pinterest:
                stringId = R.string.cc_base_6_23_contact_fields_title_pinterest;
                break;
            case Twitch:
                stringId = R.string.cc_base_6_23_contact_fields_title_twitch;
                break;
            case Xing:
                stringId = R.string.cc_base_6_23_contact_fields_title_xing;
                break;
            case Threads:
                stringId = R.string.cc_base_6_23_contact_fields_title_threads;
                break;
            case WhatsApp:
                stringId = R.string.cc_base_6_23_contact_fields_title_whatsapp;
                break;
            case Telegram:
                stringId = R.string.cc_base_6_23_contact_fields_title_telegram;
                break;
            case Discord:
                stringId = R.string.cc_base_6_23_contact_fields_title_discord;
                break;
            case Line:
                stringId = R.string.cc_base_6_23_contact_fields_title_line;
                break;
            case Signal:
                stringId = R.string.cc_base_6_23_contact_fields_title_signal;
                break;
            case Zoom:
                stringId = R.string.cc_base_6_23_contact_fields_title_zoom;
                break;
            case Teams:
                stringId = R.string.cc_base_6_23_contact_fields_title_teams;
                break;
            case Meet:
                stringId = R.string.cc_base_6_23_contact_fields_title_meet;
                break;
            case Skype:
                stringId = R.string.cc_base_6_23_contact_fields_title_skype;
                break;
            case Webex:
                stringId = R.string.cc_base_6_23_contact_fields_title_webex;
                break;
            case Venmo:
                stringId = R.string.cc_base_6_23_contact_fields_title_venmo;
                break;
            case Paypal:
                stringId = R.string.cc_base_6_23_contact_fields_title_paypal;
                break;
            case CashApp:
                stringId = R.string.cc_base_6_23_contact_fields_title_cashapp;
                break;
            case Zelle:
                stringId = R.string.cc_base_6_23_contact_fields_title_zelle;
                break;
            case Brightcove:
                stringId = R.string.cc_base_6_23_contact_fields_title_brightcove;
                break;
            case Vimeo:
                stringId = R.string.cc_base_6_23_contact_fields_title_vimeo;
                break;
            case Spotify:
                stringId = R.string.cc_base_6_23_contact_fields_title_spotify;
                break;
            case AppleMusic:
                stringId = R.string.cc_base_6_23_contact_fields_title_applemusic;
                break;
            case SoundCloud:
                stringId = R.string.cc_base_6_23_contact_fields_title_soundcloud;
                break;
            case Behance:
                stringId = R.string.cc_base_6_23_contact_fields_title_behance;
                break;
            case Dribbble:
                stringId = R.string.cc_base_6_23_contact_fields_title_dribbble;
                break;
            case PSN:
                stringId = R.string.cc_base_6_23_contact_fields_title_psn;
                break;
            case XboxLive:
                stringId = R.string.cc_base_6_23_contact_fields_title_xbox;
                break;
            case Nintendo:
                stringId = R.string.cc_base_6_23_contact_fields_title_nintendo;
                break;
            case Github:
                stringId = R.string.cc_base_6_23_contact_fields_title_github;
                break;
            case Calendly:
                stringId = R.string.cc_base_6_23_contact_fields_title_calendly;
                break;
            case Patreon:
                stringId = R.string.cc_base_6_23_contact_fields_title_patreon;
                break;
            case Yelp:
                stringId = R.string.cc_base_6_23_contact_fields_title_yelp;
                break;
            case Booking:
                stringId = R.string.cc_base_6_23_contact_fields_title_booking;
                break;
            default:
                stringId = R.string.type_other;
                break;
        }
        return stringId;
    }

    /**
     * Only thirteen types have a suggestion string. They are the same thirteen that
     * getContactCategory puts in category 2: eleven named services plus Homepage and Link. Every
     * other type, including the phone, email and address types, gets -1, so a caller has to test
     * for that before resolving the string.
     */
    public static int getSuggestionLabel(ContactType type) {
        int stringId;
        switch (type) {
            case Facebook:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_facebook;
                break;
            case X:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_x;
                break;
            case Linkedin:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_linkedin;
                break;
            case Youtube:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_youtube;
                break;
            case Instagram:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_instagram;
                break;
            case SnapChat:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_snapchat;
                break;
            case Tiktok:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_tiktok;
                break;
            case Pinterest:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_pinterest;
                break;
            case Twitch:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_twitch;
                break;
            case Xing:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_xing;
                break;
            case Threads:
                stringId = R.string.cc_base_6_23_contact_fields_suggestion_threads;
                break;
            case Homepage:
                stringId = R.string.cc_base_6_23_view_my_homepage;
                break;
            case Link:
                stringId = R.string.cc_base_6_23_view_my_link;
                break;
            default:
                stringId = -1;
                break;
        }
        return stringId;
    }

    /**
     * The preset set only partly overlaps the suggestion set. Linkedin, Facebook, Youtube,
     * Pinterest, Twitch and Xing have both. X, Instagram, SnapChat, Tiktok, Threads, Homepage and
     * Link have a suggestion but return -1 here. Discord, Zoom or Paypal have a preset but no
     * suggestion.
     */
    public static int getPresetLabel(ContactType type) {
        int stringId;
        switch (type) {
            case Linkedin:
                stringId = R.string.cc_base_6_23_contact_fields_preset_linkedin;
                break;
            case Facebook:
                stringId = R.string.cc_base_6_23_contact_fields_preset_facebook;
                break;
            case Youtube:
                stringId = R.string.cc_base_6_23_contact_fields_preset_youtube;
                break;
            case Pinterest:
                stringId = R.string.cc_base_6_23_contact_fields_preset_pinterest;
                break;
            case Twitch:
                stringId = R.string.cc_base_6_23_contact_fields_preset_twitch;
                break;
            case Xing:
                stringId = R.string.cc_base_6_23_contact_fields_preset_xing;
                break;
            case Discord:
                stringId = R.string.cc_base_6_23_contact_fields_preset_discord;
                break;
            case Line:
                stringId = R.string.cc_base_6_23_contact_fields_preset_line;
                break;
            case Zoom:
                stringId = R.string.cc_base_6_23_contact_fields_preset_zoom;
                break;
            case Teams:
                stringId = R.string.cc_base_6_23_contact_fields_preset_teams;
                break;
            case Meet:
                stringId = R.string.cc_base_6_23_contact_fields_preset_meet;
                break;
            case Webex:
                stringId = R.string.cc_base_6_23_contact_fields_preset_webex;
                break;
            case Paypal:
                stringId = R.string.cc_base_6_23_contact_fields_preset_paypal;
                break;
            case CashApp:
                stringId = R.string.cc_base_6_23_contact_fields_preset_cashapp;
                break;
            case Brightcove:
                stringId = R.string.cc_base_6_23_contact_fields_preset_brightcove;
                break;
            case Spotify:
                stringId = R.string.cc_base_6_23_contact_fields_preset_spotify;
                break;
            case AppleMusic:
                stringId = R.string.cc_base_6_23_contact_fields_preset_applemusic;
                break;
            case SoundCloud:
                stringId = R.string.cc_base_6_23_contact_fields_preset_soundcloud;
                break;
            case Behance:
                stringId = R.string.cc_base_6_23_contact_fields_preset_behance;
                break;
            case Dribbble:
                stringId = R.string.cc_base_6_23_contact_fields_preset_dribbble;
                break;
            case Patreon:
                stringId = R.string.cc_base_6_23_contact_fields_preset_patreon;
                break;
            case Yelp:
                stringId = R.string.cc_base_6_23_contact_fields_preset_yelp;
                break;
            case Booking:
                stringId = R.string.cc_base_6_23_contact_fields_preset_booking;
                break;
            default:
                stringId = -1;
                break;
        }
        return stringId;
    }

    /**
     * Several types share one hint id. Instagram, X, Weibo, Telegram and Discord share one, and
     * Github returns that same id through its own case. Wechat, QQ, WhatsApp and Signal share
     * another, and Link and Homepage share a third. Types without a case, such as Mobile,
     * Facebook, Linkedin or Paypal, return -1.
     */
    public static int getContactHint(ContactType type) {
        int stringId;
        switch (type) {
            case Instagram:
            case X:
            case Weibo:
            case Telegram:
            case Discord:
                stringId = R.string.cc_base_6_23_contact_fields_hint_instagram;
                break;
            case SnapChat:
                stringId = R.string.cc_base_6_23_contact_fields_hint_snapchat;
                break;
            case Tiktok:
                stringId = R.string.cc_base_6_23_contact_fields_hint_tiktok;
                break;
            case Twitch:
                stringId = R.string.cc_base_6_23_contact_fields_hint_twitch;
                break;
            case Threads:
                stringId = R.string.cc_base_6_23_contact_fields_hint_thread;
                break;
            case Wechat:
            case QQ:
            case WhatsApp:
            case Signal:
                stringId = R.string.cc_base_6_23_contact_fields_hint_signal;
                break;
            case Skype:
                stringId = R.string.cc_base_6_23_contact_fields_hint_skype;
                break;
            case Zelle:
                stringId = R.string.cc_base_6_23_contact_fields_hint_zelle;
                break;
            case Link:
            case Homepage:
                stringId = R.string.cc_base_6_23_contact_fields_hint_link;
                break;
            case Email:
                stringId = R.string.cc_base_6_23_contact_fields_hint_email;
                break;
            case PSN:
                stringId = R.string.cc_base_6_23_contact_fields_hint_psn;
                break;
            case XboxLive:
                stringId = R.string.cc_base_6_23_contact_fields_hint_xbox;
                break;
            case Nintendo:
                stringId = R.string.cc_base_6_23_contact_fields_hint_nintendo;
                break;
            // Same id as the grouped case above, written separately; moving Github into that group
            // would give the same result.
            case Github:
                stringId = R.string.cc_base_6_23_contact_fields_hint_instagram;
                break;
            case Calendly:
                stringId = R.string.cc_base_6_23_contact_fields_hint_calendly;
                break;
            default:
                stringId = -1;
                break;
        }
        return stringId;
    }

    /**
     * Lowercases the input before matching, so "#1DA9FF" and "#1da9ff" give the same result. Only
     * the exact seven-character form with a leading '#' matches: "1da9ff" or "#1da9ff " falls
     * through to the default. The accepted keys use only '#', digits and a to f, so the default
     * locale used by toLowerCase() cannot change whether they match. A null typeColor throws
     * NullPointerException on toLowerCase.
     */
    public static int getBackgroundColor(String typeColor) {
        int colorId;
        // Each of the seven keys here is also a key in getAccentColor, so one input gives a
        // matched background and accent pair.
        switch (typeColor.toLowerCase()) {
            case "#1da9ff":
                colorId = R.color.color_e4f5ff;
                break;
            case "#ff731c":
                colorId = R.color.color_fff0e7;
                break;
            case "#7823cc":
                colorId = R.color.color_f7ebff;
                break;
            case "#7ec34e":
                colorId = R.color.color_e5fef1;
                break;
            case "#ffb900":
                colorId = R.color.color_FFF3D6;
                break;
            case "#cc3823":
                colorId = R.color.color_ffe8e5;
                break;
            case "#212121":
                colorId = R.color.color_e7e7e7;
                break;
            // Unknown strings get the same background as "#1da9ff", so this method always returns
            // a color resource and never -1. This matches getAccentColor, whose default is the
            // "#1da9ff" accent.
            default:
                colorId = R.color.color_e4f5ff;
                break;
        }
        return colorId;
    }

    /**
     * Uses the same keys, lowercasing and null behavior as getBackgroundColor, but returns the
     * accent resource. For example, "#FF731C" lowercases to "#ff731c" and yields color_FF731C here
     * and color_fff0e7 from getBackgroundColor.
     */
    public static int getAccentColor(String typeColor) {
        int colorId;
        switch (typeColor.toLowerCase()) {
            case "#1da9ff":
                colorId = R.color.color_1da9ff;
                break;
            case "#ff731c":
                colorId = R.color.color_FF731C;
                break;
            case "#7823cc":
                colorId = R.color.color_7823cc;
                break;
            case "#7ec34e":
                colorId = R.color.color_7ec34e;
                break;
            case "#ffb900":
                colorId = R.color.color_FFB900;
                break;
            case "#cc3823":
                colorId = R.color.color_cc3823;
                break;
            case "#212121":
                colorId = R.color.color_212121;
                break;
            default:
                colorId = R.color.color_1da9ff;
                break;
        }
        return colorId;
    }

    /**
     * Decodes a stored integer type code; codes 1 to 46 each map to a type. The order of codes
     * does not follow the enum: Wechat, QQ, Linkedin and Weibo hold codes 1 to 4 while Homepage
     * holds 5. From 18 upward, the codes follow declaration order from WhatsApp (18) to Booking
     * (46). No code decodes to Mobile, Tel, Email, Address or Fax, so those types never come out
     * of this method.
     */
    public static ContactType getContactTypeByCode(int code) {
        ContactType contactType;
        switch (code) {
            case 5:
                contactType = ContactType.Homepage;
                break;
            case 10:
                contactType = ContactType.Link;
                break;
            case 6:
                contactType = ContactType.Facebook;
                break;
            // Both 11 and 7 decode to X, so this mapping is not one-to-one. getTypeCode encodes X
            // as 7, the smaller of the two, because its search stops at the first match.
            case 11:
            case 7:
                contactType = ContactType.X;
                break;
            case 3:
                contactType = ContactType.Linkedin;
                break;
            case 8:
                contactType = ContactType.Youtube;
                break;
            case 9:
                contactType = ContactType.Instagram;
                break;
            case 13:
                contactType = ContactType.Tiktok;
                break;
            case 12:
                contactType = ContactType.SnapChat;
                break;
            case 15:
                contactType = ContactType.Twitch;
                break;
            case 14:
                contactType = ContactType.Pinterest;
                break;
            case 16:
                contactType = ContactType.Xing;
                break;
            case 17:
                contactType = ContactType.Threads;
                break;
            case 1:
                contactType = ContactType.Wechat;
                break;
            case 2:
                contactType = ContactType.QQ;
                break;
            case 4:
                contactType = ContactType.Weibo;
                break;
            case 18:
                contactType = ContactType.WhatsApp;
                break;
            case 19:
                contactType = ContactType.Telegram;
                break;
            case 20:
                contactType = ContactType.Discord;
                break;
            case 21:
                contactType = ContactType.Line;
                break;
            case 22:
                contactType = ContactType.Signal;
                break;
            case 23:
                contactType = ContactType.Zoom;
                break;
            case 24:
                contactType = ContactType.Teams;
                break;
            case 25:
                contactType = ContactType.Meet;
                break;
            case 26:
                contactType = ContactType.Skype;
                break;
            case 27:
                contactType = ContactType.Webex;
                break;
            case 28:
                contactType = ContactType.Venmo;
                break;
            case 29:
                contactType = ContactType.Paypal;
                break;
            case 30:
                contactType = ContactType.CashApp;
                break;
            case 31:
                contactType = ContactType.Zelle;
                break;
            case 32:
                contactType = ContactType.Brightcove;
                break;
            case 33:
                contactType = ContactType.Vimeo;
                break;
            case 34:
                contactType = ContactType.Spotify;
                break;
            case 35:
                contactType = ContactType.AppleMusic;
                break;
            case 36:
                contactType = ContactType.SoundCloud;
                break;
            case 37:
                contactType = ContactType.Behance;
                break;
            case 38:
                contactType = ContactType.Dribbble;
                break;
            case 39:
                contactType = ContactType.PSN;
                break;
            case 40:
                contactType = ContactType.XboxLive;
                break;
            case 41:
                contactType = ContactType.Nintendo;
                break;
            case 42:
                contactType = ContactType.Github;
                break;
            case 43:
                contactType = ContactType.Calendly;
                break;
            case 44:
                contactType = ContactType.Patreon;
                break;
            case 45:
                contactType = ContactType.Yelp;
                break;
            case 46:
                contactType = ContactType.Booking;
                break;
            // Any code outside 1 to 46, including 0 and negative values, becomes Other instead of
            // throwing. An unrecognised stored code therefore shows up as a generic field.
            default:
                contactType = ContactType.Other;
                break;
        }
        return contactType;
    }

    // Bit flag for the kind of field: 1 phone numbers, 2 address, 4 email, 8 everything else
    public static int getInputType(ContactType type) {
        // The values are distinct powers of two, but each type gets exactly one of them, never a
        // combination. getMimeType switches on these exact values, so changing a value here
        // changes the mime type as well. Every type that is not a phone, fax, email or address
        // type, Other included, gets 8.
        int inputType;
        switch (type) {
            case Mobile:
            case Tel:
            case Fax:
                inputType = 1;
                break;
            case Email:
                inputType = 4;
                break;
            case Address:
                inputType = 2;
                break;
            default:
                inputType = 8;
                break;
        }
        return inputType;
    }

    public static int getContactCategory(ContactType type) {
        int category;
        // Three numbered groups: 3 only for Address, 2 for the thirteen types listed next, and 1
        // for all the rest. The rest includes Mobile, Tel, Email, Fax and Other as well as
        // services such as WhatsApp, Paypal or Github. Unlike getInputType, this puts Email and
        // the phone types in one group, 1, together with those services.
        switch (type) {
            case Address:
                category = 3;
                break;
            case Facebook:
            case X:
            case Linkedin:
            case Youtube:
            case Instagram:
            case Homepage:
            case Link:
            case SnapChat:
            case Tiktok:
            case Pinterest:
            case Twitch:
            case Xing:
            case Threads:
                category = 2;
                break;
            default:
                category = 1;
                break;
        }
        return category;
    }

    // Data row mime type of a field: 2 phone numbers, 3 address, 5 email, 27 every other type
    public static int getMimeType(ContactType type) {
        // Traced for Fax: getInputType gives 1, which becomes 2, the same mime type as Mobile and
        // Tel. For Github, input type 8 has no case, reaches the default and yields 27. Any input
        // value not listed here, including one added to getInputType later, also yields 27.
        switch (getInputType(type)) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 4:
                return 5;
            default:
                return 27;
        }
    }

    /**
     * The stored type code of a new field: the work code of a phone, fax, email or address row
     * (2 mobile, 3 work phone, 4 work fax, 2 work email or address), and for every other type the
     * first code that getContactTypeByCode turns into it.
     */
    public static int getTypeCode(ContactType type) {
        // The phone, fax, email and address types return fixed codes without consulting
        // getContactTypeByCode, because that method never decodes to them. The 2 returned for
        // Mobile, Email and Address decodes to QQ there, so a round trip through
        // getContactTypeByCode only holds for the types that reach the search below. A null type
        // throws NullPointerException at this switch.
        switch (type) {
            case Mobile:
            case Email:
            case Address:
                return 2;
            case Tel:
                return 3;
            case Fax:
                return 4;
            default:
                // Linear search, at most 46 decodes per call: Github is found at code 42, and X at
                // 7 even though 11 also decodes to it. The bound 46 equals the highest case in
                // getContactTypeByCode, so a code added there above 46 is not found here until the
                // bound is raised.
                for (int code = 1; code <= 46; code++) {
                    if (getContactTypeByCode(code) == type) {
                        return code;
                    }
                }
                // Reached only for Other, because every other constant either returns above or is
                // produced by some code from 1 to 46. Passing this 0 back to getContactTypeByCode
                // gives Other again.
                return 0;
        }
    }
}
