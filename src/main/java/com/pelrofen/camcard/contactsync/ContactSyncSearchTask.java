/*
 * Filters the activity's contactBeans into displayBeans for the current searchKeyword on a worker
 * thread, then posts message 5 so the handler rebuilds the letter index and refreshes the list.
 * displayBeans is cleared first, so each run replaces the previous result, and an empty keyword
 * copies every contact.
 */
package com.pelrofen.camcard.contactsync;

import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.contactsync.data.ContactSyncNameBean;
import app.util.AppUtils;
import pinyin.PinyinUtil;

import java.util.Iterator;

class ContactSyncSearchTask implements Runnable {
    final ContactSyncDetailActivity activity;

    ContactSyncSearchTask(ContactSyncDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.displayBeans.clear();
            int addStatus;
            if (TextUtils.isEmpty(activity.searchKeyword)) {
                activity.displayBeans.addAll(activity.contactBeans);
            } else {
                char[] charArray = activity.searchKeyword.toCharArray();
                int n = charArray.length;

                // 1: match on the full name, 0: match on the pinyin of the keyword
                for (int i = 0; ; ++i) {
                    addStatus = 1;
                    if (i >= n) {
                        break;
                    }

                    if (!PinyinUtil.isChinese(charArray[i])) {
                        addStatus = 0;
                        break;
                    }
                }

                Iterator iterator = activity.contactBeans.iterator();
                while (iterator.hasNext()) {
                    ContactSyncNameBean bean = (ContactSyncNameBean) iterator.next();
                    if (addStatus == 0) {
                        // In pinyin mode the keyword is converted with an empty separator, the
                        // same way ContactSyncNameBean builds namePinyin. That way the keyword's
                        // pinyin form can be found inside a contact's name pinyin.
                        String keywordPinyin = PinyinUtil.toPinyin(activity.searchKeyword, "");
                        if (!TextUtils.isEmpty(bean.namePinyin) && bean.namePinyin.contains(keywordPinyin)) {
                            activity.displayBeans.add(bean);
                        }
                    } else if (!TextUtils.isEmpty(bean.fullName) && bean.fullName.contains(activity.searchKeyword)) {
                        activity.displayBeans.add(bean);
                    }
                }

            }

            activity.handler.sendEmptyMessage(5);
        } catch (Exception e) {
            // On an exception the error is only logged and message 5 is not sent, so the adapter
            // is not told to refresh.
            Util.info(ContactSyncDetailActivity.TAG,
                    AppUtils.newBuilderOf("search Contact Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
    }
}
