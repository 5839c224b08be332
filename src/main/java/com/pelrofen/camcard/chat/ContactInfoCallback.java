/*
 * Puts a contact's name into a notification row's title through InfoFlowViewHolderLoader. fetch
 * looks up a ContactInfo for the session id passed as extra and returns it as the data of a
 * LoadResult, the type that bind expects. When that name differs from the row's cached title, bind
 * shows it and writes it back as the session's stored title through ChatHelper.updateSession. The
 * current user's own session reads the user's card, and any other session reads that session's
 * contact.
 */
package com.pelrofen.camcard.chat;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.tianshu.infoflow.ContactInfo;

class ContactInfoCallback implements InfoFlowViewHolderLoader.ViewBinder {
    final NotificationFragment fragment;
    final Context context;
    final NotificationFragment.NotificationItem holder;

    ContactInfoCallback(NotificationFragment fragment, NotificationFragment.NotificationItem holder, Context context) {
        this.fragment = fragment;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void bind(InfoFlowViewHolderLoader.ViewHolder _holder, Object data, Object extra) {
        // Any data that is not a ContactInfo, null included, leaves the row untouched.
        if (data != null && data instanceof ContactInfo) {
            ContactInfo contactInfo = (ContactInfo) data;
            // Only a changed name touches the view and the database. TextUtils.equals counts two
            // nulls as equal, so a row with no title and a contact with no name is left alone.
            if (!TextUtils.equals(holder.title, contactInfo.getName())) {
                ((NotificationFragment.ViewHolder) _holder).titleView.setText(contactInfo.getName());
                ContentValues values = new ContentValues();
                values.put("title", contactInfo.getName());
                ChatHelper.updateSession(context, values, holder.sessionId);
            }
        }
    }

    @Override
    public InfoFlowViewHolderLoader.LoadResult fetch(Object extra, boolean networkOnly) {
        // Returns null rather than an empty result once the fragment has no activity or its
        // activity is finishing.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) return null;
        FragmentActivity activity = fragment.getActivity();
        InfoFlowViewHolderLoader.LoadResult loadResult = new InfoFlowViewHolderLoader.LoadResult();
        loadResult.needsFallback = false;
        String sessionId = (String) extra;
        ContactInfo contactInfo = null;
        // extra is the session id. The current user's id selects the user's own card, which is
        // used only when its card id is positive; otherwise data stays null.
        if (TextUtils.equals(sessionId, ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId())) {
            contactInfo = ChatHelper.getMyContactInfo();
            if (contactInfo != null && contactInfo.getCardId() > 0)
                loadResult.data = contactInfo;
        } else if (!TextUtils.isEmpty(sessionId)) {
            // A null or empty session id leaves data null.
            loadResult.data = ChatHelper.getContactInfo(activity, sessionId);
        }
        return loadResult;
    }

    @Override
    public String getCacheKey() {
        // Every instance shares one cache key, the ContactInfo class name.
        return ContactInfo.class.getName();
    }
}
