/*
 * Click handler for a detail list row: it opens the dialer filled in with the row's phone number,
 * starting the activity through the adapter's context. Nothing happens when the bean has no
 * number.
 */
package com.pelrofen.camcard.contactsync;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.camcard.contactsync.data.ContactSyncNameBean;

import app.util.AppUtils;

class PhoneDialListener implements View.OnClickListener {

    final ContactSyncDetailAdapter adapter;

    final ContactSyncNameBean bean;

    PhoneDialListener(ContactSyncDetailAdapter adapter, ContactSyncNameBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // Null or empty numbers are skipped, so ACTION_DIAL is never sent without data.
        if (!TextUtils.isEmpty(bean.phoneNum)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(AppUtils.newBuilderOf("").append(bean.phoneNum)
                    .toString()));
            adapter.context.startActivity(intent);
        }
    }

}
