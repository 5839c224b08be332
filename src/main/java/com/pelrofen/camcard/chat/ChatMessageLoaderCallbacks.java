/*
 * Feeds a session's chat messages into the detail fragment's list through a CursorLoader, then
 * reconciles the fragment's UI state on each result. An empty result for a session that no longer
 * exists finishes the activity. Otherwise it re-checks multi-choice rows by id, may fill in the
 * peer's company and title from message content, may show the info-flow guide, and binds the
 * cursor to the adapter. It then consumes the pending scroll, send and load-more flags and records
 * the row count in messageOffset as the baseline for the next load.
 */
package com.pelrofen.camcard.chat;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.view.GuideLayerManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 聊天消息列表的 loader 回调
 */

class ChatMessageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * loader 回调所在的容器
     */
    final ChatsDetailFragment fragment;

    ChatMessageLoaderCallbacks(ChatsDetailFragment chatsDetailFragment) {
        fragment = chatsDetailFragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The lower _id bound is re-read from the fragment each time the loader is created, so it
        // reflects the offset at that moment.
        fragment.latestMsgId = fragment.queryMessageIdAtOffset();
        Uri uri = CardContract.ChatMessage.CONTENT_URI;
        // 排序语句直接拼接在查询条件之后
        final StringBuilder selectionSb = new StringBuilder("session_id=");
        selectionSb.append(fragment.sessionId).append(" AND ").append("_id");
        selectionSb.append(">");
        selectionSb.append(fragment.latestMsgId).append(" ORDER BY ").append("_id");
        selectionSb.append(" ASC");
        // A null projection returns all columns; _id, is_send and content are read later.
        return new CursorLoader(fragment.getActivity(), uri, null, selectionSb.toString(), null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's cursor so it holds none while the loader's data is reset.
        fragment.messageAdapter.changeCursor((Cursor) null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Only an empty, non-null result triggers the session check. A null cursor skips it.
        if (cursor != null && cursor.getCount() == 0) {
            // The session row is looked up by id, and the cursor is closed right after counting.
            Cursor cursor1 = fragment.getActivity().getContentResolver().query(
                    ContentUris.withAppendedId(CardContract.Session.CONTENT_URI, fragment.sessionId), null, null, null, null);
            boolean hasSession = false;
            if (cursor1 != null) {
                if (cursor1.getCount() > 0) {
                    hasSession = true;
                }
                cursor1.close();
            }
            // With no session row there is nothing to show, so the activity finishes before
            // anything is bound.
            if (!hasSession) {
                fragment.getActivity().finish();
                return;
            }
        }
        ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
        // selectedIds holds row ids while checks are positional, so positions are re-derived from
        // the new cursor. For example, id 42 found at position 3 re-checks position 3 after
        // binding.
        if (fragment.chats_list.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE
                && fragment.selectedIds != null
                && fragment.selectedIds.size() > 0
                && cursor != null) {
            int idIndex = cursor.getColumnIndex("_id");
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                if (fragment.selectedIds.contains(id)) {
                    checkedPositions.add(cursor.getPosition());
                }
            }
        }
        if (fragment.sessionType == 0) {
            //更新对方的公司名和职位
            if (TextUtils.isEmpty(fragment.peerInfo.getCompany())
                    && TextUtils.isEmpty(fragment.peerInfo.getTitle()) && cursor != null) {
                // Rewinds the cursor, because the scan above may have left it past the last row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // Only rows whose is_send is 0 are parsed. A parse failure is printed and the
                    // scan moves on to the next row.
                    if (cursor.getInt(cursor.getColumnIndex("is_send")) == 0) {
                        String content = cursor.getString(cursor.getColumnIndex("content"));
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            AbstractMessge message = AbstractMessge.parseInternal(jsonObject);
                            // The first row with either a company or a position sets both on
                            // peerInfo and ends the scan.
                            if (!TextUtils.isEmpty(message.from_company)
                                    || !TextUtils.isEmpty(message.from_position)) {
                                // 设置对方的公司和职位
                                fragment.peerInfo.setOrganization(message.from_company,
                                        null, message.from_position);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // This is the count now minus the count at the previous load. For example, 50 rows with
        // messageOffset 30 gives 20, the row selected if a scroll is pending. It must be read
        // before messageOffset is overwritten below.
        int previousLastOffset = (cursor == null ? 0 : cursor.getCount()) - fragment.messageOffset;
        // Built only when an info flow is pending, no guide exists yet and the list is empty.
        // Storing the result in guideLayer stops later loads from building it again.
        if (fragment.pendingInfoFlow != null && fragment.guideLayer == null) {
            if (cursor != null && cursor.getCount() == 0) {
                View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.chat_infoflow_guide_view, null);
                FragmentActivity activity = fragment.getActivity();
                GuideLayerManager manager = new GuideLayerManager(activity, "chat_fragment_infoflow_key");
                manager.setRootView((RelativeLayout) fragment.rootView);
                manager.setGuideView(view);
                manager.setAttachView(fragment.info_flow_layout);
                manager.setGuidePosition(GuideLayerManager.POSITION_TOP);
                fragment.guideLayer = manager.show();
            }
        }
        // Whatever cursor bindSession hands back is closed here.
        Cursor c = fragment.messageAdapter.bindSession(cursor,
                fragment.sessionId, fragment.peerInfo == null ? "" : fragment.peerInfo.getName());
        if (c != null) {
            c.close();
        }
        fragment.messageAdapter.notifyDataSetChanged();
        // Checks are applied after the data-change notification so they land on the rebound rows.
        for (int index : checkedPositions) {
            fragment.chats_list.setItemChecked(index, true);
        }

        // The flag is consumed once. On Lollipop and later the list is placed at
        // previousLastOffset (or 0 if that is not positive) below the header height. RefreshTask
        // is posted after 500 ms on every API level.
        if (fragment.scrollPending) {
            fragment.scrollPending = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int offset = fragment.pullDownView.getHeaderHeight();
                if (previousLastOffset > 0) {
                    fragment.chats_list.setSelectionFromTop(previousLastOffset, offset);
                } else {
                    fragment.chats_list.setSelectionFromTop(0, offset);
                }
            }
            new Handler().postDelayed(new RefreshTask(this), 500);
        }
        // This count becomes the baseline for the next load's previousLastOffset.
        fragment.messageOffset = cursor == null ? 0 : cursor.getCount();
        // Either flag schedules the delayed action, but only sendPending is cleared here;
        // pendingLoadMore stays as it was.
        if (fragment.sendPending || fragment.pendingLoadMore) {
            fragment.postDelayedAction(300);
            fragment.sendPending = false;
        }
    }

}
