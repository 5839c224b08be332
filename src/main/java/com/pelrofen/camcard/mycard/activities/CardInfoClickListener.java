/*
 * Routes each click on the saved-card screen to one action by comparing the clicked view, by
 * identity, against fields of CardInfoShowActivity. Every branch first logs an event under the
 * CardSavedOS category, then opens a screen, shares, or calls back into the activity; a view that
 * matches no field is ignored. The reminder branch reads pendingRefresh, which NoteLoaderCallbacks
 * sets. The toolbox and premium branches set accountInfoDirty before leaving.
 */
package com.pelrofen.camcard.mycard.activities;

import com.pelrofen.advancedaccount.VipAccountManager;

import android.content.Intent;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.AddToDoActivity;
import com.pelrofen.camcard.ToDoActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.main.fragments.GroupSelectFragment;
import com.pelrofen.camcard.note.list.NoteListFragment;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.ShareCardPreparer;
import com.pelrofen.webview.WebViewActivity;

import java.util.ArrayList;

class CardInfoClickListener implements View.OnClickListener {
    final CardInfoShowActivity activity;

    CardInfoClickListener(CardInfoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == activity.rootContainer) {
            LogAgent.action("CardSavedOS", "click_cardview", null);
            // Opens the full card view for this contact; its result returns to the activity under
            // request code 300.
            Intent i = new Intent(activity.context, CardViewFragment.Activity.class);
            i.putExtra("contact_id", activity.contactId);
            activity.startActivityForResult(i, 300);
        } else if (v == activity.pickNextButton) {
            LogAgent.action("CardSavedOS", "click_capturenext", null);
            activity.openCardCapture();
        } else if (v == activity.backView) {
            LogAgent.action("CardSavedOS", "click_done", null);
            activity.openGroupOrMain();
        } else if (v == activity.doneView) {
            LogAgent.action("CardSavedOS", "click_done", null);
            activity.openGroupOrMain();
        } else if (v == activity.shareButton) {
            LogAgent.action("CardSavedOS", "click_share_card", null);
            ShareCardPreparer.shareCard(activity, activity.contactId, 1003);
        } else if (v == activity.groupContainer) {
            LogAgent.action("CardSavedOS", "click_group", null);
            // The group picker takes a list of card ids, which here holds only this contact. The
            // picker is told to apply the choice itself and to show the skip tip, and its result
            // returns under request code 400.
            ArrayList list = new ArrayList();
            list.add(Long.valueOf(activity.contactId));
            Intent i1 = new Intent(activity.context, GroupSelectFragment.Activity.class);
            i1.putExtra("EXTRA_CARDID_LIST", list);
            i1.putExtra("EXTRA_HANDLE_DIRECTLY", true);
            i1.putExtra("NEED_SHOW_SKIP_GROUP_SELECT_TIP", true);
            activity.startActivityForResult(i1, 400);
        } else if (v == activity.noteContainer) {
            LogAgent.action("CardSavedOS", "click_note", null);
            NoteListFragment.Activity.start(activity.context, activity.contactId);
        } else if (v == activity.noticeContainer) {
            LogAgent.action("CardSavedOS", "click_reminder", null);
            Intent i = null;
            // pendingRefresh is true when the loaded notes include a to-do whose alarm is still in
            // the future. In that case the existing to-do list opens; otherwise the add-to-do
            // screen does.
            if (activity.pendingRefresh) {
                i = new Intent(activity.context, ToDoActivity.class);
            } else {
                i = new Intent(activity.context, AddToDoActivity.class);
            }
            i.putExtra("contact_id", activity.contactId);
            activity.context.startActivity(i);
        } else if (v == activity.toolBoxButton) {
            // The button's current label decides only which event is logged (try, renew or view).
            // A label matching none of them logs nothing but still opens sync.
            if (activity.toolBoxButton.getText().equals(activity.getString(R.string.cc_base_4_1_try))) {
                LogAgent.action("CardSavedOS", "click_try_sync", null);
            } else if (activity.toolBoxButton.getText().equals(activity.getString(R.string.cc_base_4_1_renew))) {
                LogAgent.action("CardSavedOS", "click_renew_sync", null);
            } else if (activity.toolBoxButton.getText().equals(activity.getString(R.string.cc_base_4_1_view))) {
                LogAgent.action("CardSavedOS", "click_view_sync", null);
            }
            activity.accountInfoDirty = true;
            // VIP status is read at click time and picks which sync flow opens.
            if (VipAccountManager.getInstance(activity.context).isVip()) {
                CardInfoShowActivity.openSyncForVip(activity);
            } else {
                CardInfoShowActivity.openSyncForNonVip(activity);
            }
        } else if (v == activity.premiumIcon) {
            // The premium icon, toolbox text and toolbox title all do the same thing: mark account
            // info dirty, log click_premium_icon and open the cardholder page in a web view.
            activity.accountInfoDirty = true;
            LogAgent.action("CardSavedOS", "click_premium_icon", null);
            WebViewActivity.start(activity.context, AppUrls.getUrlByKey(activity.context, "cardholder"));
        } else if (v == activity.toolBoxText) {
            activity.accountInfoDirty = true;
            LogAgent.action("CardSavedOS", "click_premium_icon", null);
            WebViewActivity.start(activity.context, AppUrls.getUrlByKey(activity.context, "cardholder"));
        } else if (v == activity.toolBoxTitle) {
            activity.accountInfoDirty = true;
            LogAgent.action("CardSavedOS", "click_premium_icon", null);
            WebViewActivity.start(activity.context, AppUrls.getUrlByKey(activity.context, "cardholder"));
        }
    }
}
