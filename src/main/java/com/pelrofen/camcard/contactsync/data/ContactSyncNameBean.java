/*
 * Derives the list-display fields of a contact: the full name, its pinyin with no separator, the
 * first letter used for side-bar sections and the first phone number. "#" stands for names that
 * are empty or whose pinyin does not start with a Latin letter.
 */
package com.pelrofen.camcard.contactsync.data;

import pinyin.PinyinUtil;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactSyncNameBean {
    private Pattern pattern = Pattern.compile("[a-zA-Z]");
    public String firstLetter;
    public String fullName;
    public String namePinyin;
    public String phoneNum;

    /**
     * For an empty name, fullName and namePinyin stay null. Otherwise the first pinyin character
     * is used as it is, without upper-casing or the letter check.
     */
    public ContactSyncNameBean(String name) {
        if (TextUtils.isEmpty(name)) {
            this.firstLetter = "#";
        } else {
            this.fullName = name;
            this.namePinyin = PinyinUtil.toPinyin(this.fullName, "");
            this.firstLetter = this.namePinyin.substring(0, 1);
        }

    }

    public ContactSyncNameBean(ContactSyncData bean) {
        try {
            if (bean.getName() != null) {
                // The parts are joined without separators, and the getters return "" for missing
                // parts. For example, first "San", middle unset and last "Li" give "SanLi".
                String fullName = bean.getName().getFirst() + bean.getName().getMiddle() + bean.getName().getLast();
                if (TextUtils.isEmpty(fullName)) {
                    this.firstLetter = "#";
                    this.namePinyin = "#";
                } else {
                    this.fullName = fullName;
                    this.namePinyin = PinyinUtil.toPinyin(this.fullName, "");
                    this.firstLetter = this.namePinyin.substring(0, 1).toUpperCase();
                    Matcher m = this.pattern.matcher(this.firstLetter);
                    // A first character that is not A to Z after upper-casing, such as a digit, is
                    // grouped under "#".
                    if (!m.matches()) {
                        this.firstLetter = "#";
                    }
                }
            } else {
                this.firstLetter = this.namePinyin = "#";
            }

            if (bean.getPhone() != null && bean.getPhone().size() > 0) {
                this.phoneNum = (bean.getPhone().get(0)).getValue();
            }
        } catch (Exception e) {
            this.firstLetter = this.namePinyin = "#";
        }
    }
}
