/*
 * Applies results to the people fragment's UI, keyed by message code. Codes 3 and 4 reload the
 * card list; 4 also ends the pull-to-refresh. Code 6 shows sync progress and 8 shows sync
 * completion. Code 5 scrolls to and highlights a card; 11 decides whether to show a comment guide
 * from a scanned-card count; 18 toggles the tool box; 19 shows or hides the import-contacts
 * banner. Every branch reads and writes the fragment's package-visible fields, so it must run on
 * the thread that owns those views.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.settings.MergeContactUtil;
import com.pelrofen.tsapp.sync.SyncStatus;
import com.pelrofen.util.CommentGuideUtil;

/**
 * 消息处理Handler
 */
class FragmentMessageHandler extends Handler {
    @SuppressWarnings("WeakerAccess")
    final PeopleFragment fragment;

    FragmentMessageHandler(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Messages that arrive after the fragment is detached are dropped, because the branches
        // call getString and getActivity, which need an attached fragment.
        if (!fragment.isAdded()) {
            return;
        }
        int what = msg.what;
        if(what == 3){
            fragment.refreshCards();
        } else if (what == 8){
            // Sync finished: the header shows 100% before the delayed owner refresh. checkableMode
            // gates a single duplicate-card check; once it is true, this branch returns before
            // refreshCards.
            fragment.ptrHeaderView.setTitleText(fragment.getString(R.string.cc_62_syncing, String.format("%.1f%%", Float.valueOf(100.0F))));
            fragment.lv.postDelayed(new OwnerRefreshRunnable(this), 50);
            // A logged-out user skips the duplicate check but still gets the list refresh.
            if(!Util.isNotLoggedIn(fragment.getActivity())){
                Util.error(PeopleFragment.TAG,"mhaveCheckedDuplicate    :   " + fragment.checkableMode);
                if(fragment.checkableMode){
                    return;
                }
                MergeContactUtil.checkDuplicateCard(fragment.getActivity().getApplication());
                fragment.checkableMode = true;
            }
            fragment.refreshCards();
        } else if(what == 5){
            int selectIndex = msg.arg1;
            // arg1 counts cards only, so the list's header rows are added, e.g. 1 header and index
            // 25 select row 26.
            int position = fragment.lv.getHeaderViewsCount() + selectIndex;
            fragment.lv.setSelection(position);
            fragment.lv.clearFocus();
            // Near the end of the list, or when there are under 10 cards, the selection is
            // reapplied after 100 ms. Example: 30 cards and index 25 give 5 < 10, so it is
            // retried.
            if(fragment.cardCount - selectIndex < 10 || fragment.cardCount < 10){
                postDelayed(new SelectIndexRunnable(this, selectIndex), 100);
            }

            // The highlight runs at 200 ms, after the 100 ms reselection.
            postDelayed(new HighlightItemRunnable(this), 200);
        } else if(what == 6){
            SyncStatus syncProgress = (SyncStatus) msg.obj;
            Util.d(PeopleFragment.TAG, "Sync::handleMessage --> MSG_UPDATE_SYNC_PROGRESS");
            String text;
            // With no progress object the header shows 0.01 formatted with "%.1f", which is
            // "0.0%".
            if (syncProgress != null) {
                text = fragment.getString(R.string.cc_62_syncing, String.format("%.1f%%", syncProgress.getPercent()));
            } else {
                text = fragment.getString(R.string.cc_62_syncing, String.format("%.1f%%", 0.01f));
            }
            AppUtils.logVerbose("Sync::Syncing --> 显示同步进度>>>", text, PeopleFragment.TAG);
            fragment.ptrHeaderView.setTitleText(text);
            if (fragment.syncTipView != null) {
                fragment.syncTipView.updateFromSyncState(syncProgress);
            }
        } else if(what == 4){
            fragment.ptrFrameLayout.refreshComplete();
            fragment.refreshCards();
        } else if(what == 11){
            // arg1 falls into one band: 5–49, 50–99 or 100 and above. For example, 60 uses the
            // "50" flag. Values under 5 pick no band, leave guideKey null, and fall through to
            // checkCommentGuide.
            final int scanResult = msg.arg1;
            FragmentActivity activity = fragment.getActivity();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = preferences.edit();

            boolean canShowGuide = false;
            String guideKey = null;

            if(scanResult >= 5 && scanResult < 50){
                boolean isFirst = preferences.getBoolean("key_is_newly_increased_cards_5", true);
                if(isFirst){
                    editor.putBoolean("key_is_newly_increased_cards_5", false);
                    canShowGuide = true;
                    guideKey = "5";
                }
            } else if(scanResult >= 50 && scanResult < 100){
                boolean isFirst = preferences.getBoolean("key_is_newly_increased_cards_50", true);
                if(isFirst){
                    editor.putBoolean("key_is_newly_increased_cards_50", false);
                    canShowGuide = true;
                    guideKey = "50";
                }
            } else if(scanResult >= 100){
                boolean isFirst = preferences.getBoolean("key_is_newly_increased_cards_100", true);
                if(isFirst){
                    editor.putBoolean("key_is_newly_increased_cards_100", false);
                    canShowGuide = true;
                    guideKey = "100";
                }
            }

            boolean isShownGuideDialog = false;
            // showCommentGuide is only called when this band's flag was still true. On success the
            // commit stores false, so this band's guide is not offered again.
            if(canShowGuide && CommentGuideUtil.showCommentGuide(activity, guideKey)){
                editor.commit();
                isShownGuideDialog = true;
            } else {
                // When the guide was tried but not shown, the band flag is written back as true;
                // each branch commits its own edits.
                if("5".equals(guideKey)){
                    editor.putBoolean("key_is_newly_increased_cards_5", true);
                } else if("50".equals(guideKey)){
                    editor.putBoolean("key_is_newly_increased_cards_50", true);
                } else if("100".equals(guideKey)){
                    editor.putBoolean("key_is_newly_increased_cards_100", true);
                }
                editor.commit();
            }


            // The general comment guide is used only when no band guide dialog appeared.
            if(!isShownGuideDialog){
                fragment.checkCommentGuide();
            }
        } else if(what == 18){
            // obj must be non-null. Only a Boolean true shows the tool box; any other value hides
            // it.
            if (msg.obj.equals(true)) {
                fragment.toolBoxView.setVisibility(View.VISIBLE);
            } else {
                fragment.toolBoxView.setVisibility(View.GONE);
            }
        } else if(what == 19) {
            // A null obj hides the banner; GrayTestInfoLoader sends null when there is no import
            // text. The listener gets the whole bundle, including the "link" key.
            Bundle data = (Bundle)msg.obj;
            if (data != null) {
                fragment.importContactView.setVisibility(View.VISIBLE);
                fragment.importContactTitle.setText(data.getString("title"));
                fragment.importContactContent.setText(data.getString("content"));
                fragment.importContactView.setOnClickListener(new ImportContactsClickListener(this, data));
            } else {
                fragment.importContactView.setVisibility(View.GONE);
            }
        }
    }
}
