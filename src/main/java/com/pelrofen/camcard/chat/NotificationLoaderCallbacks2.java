/*
 * Summarizes stored notifications into at most two list entries, one for group notifications and
 * one for system notifications. onCreateLoader queries the notify provider for one row per
 * notification type, with the newest time, the unread count and that type's content and extra
 * columns. onLoadFinished walks those rows, adds up unread counts per category and keeps the text
 * of the newest row in each category. It then stores the group entry in fragment.selectedItem and
 * the system entry in fragment.pendingItem, and asks the fragment to refresh. Both fields are
 * cleared on every load, so a null cursor or an empty result removes both entries.
 */
package com.pelrofen.camcard.chat;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.notification.ApplyForGroupMsg;
import com.pelrofen.tianshu.imhttp.notification.CheckJoinMsg;
import com.pelrofen.tianshu.imhttp.notification.JoinGroupMsg;
import com.pelrofen.tianshu.message.data.NotifyPrivateMsgSenderMessage;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationLoaderCallbacks2 implements LoaderManager.LoaderCallbacks {
    final NotificationFragment fragment;

    NotificationLoaderCallbacks2(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Stays null unless a group row is counted, and is written to fragment.selectedItem at the
        // end even when the cursor is null.
        NotificationFragment.NotificationItem item = null;
        // Cleared before reading so that a system entry from an earlier load does not survive a
        // load that has no system rows.
        fragment.pendingItem = null;
        if (cursor != null) {
            // Unread totals add up the per-type unread counts, while the NotifyCount variables
            // count rows, that is distinct types; group rows of types 12 and 13 with counts 2 and
            // 3 give unreadGroup 5 and groupNotifyCount 2.
            int unreadGroup = 0;
            int groupNotifyCount = 0;
            int unreadSystem = 0;
            int systemNotifyCount = 0;
            String groupNotifyContent = null;
            long groupNotifyTime = 0;
            String systemNotifyContent = null;
            long systemNotifyTime = 0;
            String groupNotifyTitle = null;
            // Rows arrive in ascending type order, so the newest-wins choice below depends on
            // comparing times, not on row order; a type 17 row at time 100 and a 1043 row at time
            // 250 leave the 1043 text with systemNotifyTime 250.
            while (cursor.moveToNext()) {
                String content;
                int type;
                long time;
                int count;
                // Indexes follow the projection in onCreateLoader: 0 newest time, 1 unread count,
                // 2 type, 3 content, 4 data2, 5 data4, 6 data3.
                content = cursor.getString(3);
                type = cursor.getInt(2);
                time = cursor.getLong(0);
                count = cursor.getInt(1);
                // system notification types; the remaining queried types are group notifications
                if (type == 17
                        || type == 1043
                        || type == 1044
                        || type == 1045
                        || type == 1047) {
                    systemNotifyCount++;
                    unreadSystem = unreadSystem + count;
                    // Every branch replaces the summary only when this row is strictly newer than
                    // the one kept so far, so on equal times the earlier row wins.
                    if (type == 17) {
                        if (time > systemNotifyTime) {
                            systemNotifyContent = fragment.getString(R.string.cc_670_infoflow_exmaine_failed_view_detail);
                            systemNotifyTime = time;
                        }
                    } else if (type == 1043) {
                        if (time > systemNotifyTime) {
                            // data2 picks the wording: 0 selects the no-result string and any
                            // other value the result string, both filled with the name from data4.
                            int found = cursor.getInt(4);
                            String originName = cursor.getString(5);
                            if (found == 0) {
                                systemNotifyContent = fragment.getString(R.string.cc_661_deep_search_no_result_notification_notification, originName);
                            } else {
                                systemNotifyContent = fragment.getString(R.string.cc_661_deep_search_result_return_notification, originName);
                            }
                            systemNotifyTime = time;
                        }
                    } else if (type == 1044) {
                        if (time > systemNotifyTime) {
                            // The empty default keeps the message formattable when content is
                            // empty, is not JSON or lacks "Name", because any exception is only
                            // logged.
                            String updatedCompanyName = "";
                            if (!TextUtils.isEmpty(content)) {
                                try {
                                    JSONObject object = new JSONObject(content);
                                    updatedCompanyName = object.getString("Name");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            systemNotifyContent = fragment.getString(R.string.cc_661_company_info_has_updated_notification, updatedCompanyName);
                            systemNotifyTime = time;
                        }
                    } else if (type == 1047) {
                        if (time > systemNotifyTime) {
                            // For this type the shown text is taken straight from data3 with no
                            // formatting.
                            systemNotifyContent = cursor.getString(6);
                            systemNotifyTime = time;
                        }
                    } else if (type == 1045) {
                        if (time > systemNotifyTime) {

                            // These defaults stay when content is empty or not valid JSON, so the
                            // status falls back to the not-interested string and the company is
                            // null.
                            boolean isReplied = false;
                            String position = null;
                            String name = null;
                            String companyName = null;
                            if (!TextUtils.isEmpty(content)) {
                                try {
                                    NotifyPrivateMsgSenderMessage notifyPrivateMsgSenderMessage = (new NotifyPrivateMsgSenderMessage(new JSONObject(content)));
                                    companyName = notifyPrivateMsgSenderMessage.Company_name;
                                    position = notifyPrivateMsgSenderMessage.Department;
                                    name = notifyPrivateMsgSenderMessage.Title;
                                    isReplied= notifyPrivateMsgSenderMessage.isReplied();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            String status = isReplied ? fragment.getString(R.string.cc_cm_16_notify_private_msg_sender_notification_status_replied)
                                    : fragment.getString(R.string.cc_cm_16_notify_private_msg_sender_notification_not_interested);

                            // A space follows the position only when one is present, so the text
                            // reads "position name" or just "name".
                            StringBuilder positionNameBuilder = new StringBuilder();
                            if (!TextUtils.isEmpty(position)) {
                                positionNameBuilder.append(position);
                                positionNameBuilder.append(" ");
                            }
                            positionNameBuilder.append(name);
                            // The result is the private-message label in square brackets, followed
                            // by the formatted sentence of company, position and name, and status.
                            String infoText = "[" + fragment.getString(R.string.cc_cm_16_private_msg) + "]" + fragment.getString(R.string.cc_cm_16_notify_private_msg_sender_notification_content, companyName, positionNameBuilder.toString(), status);

                            systemNotifyContent = infoText;
                            systemNotifyTime = time;
                        }
                    }
                } else if (!TextUtils.isEmpty(content)) {
                    groupNotifyCount++;
                    unreadGroup = unreadGroup + count;
                    try {
                        JSONObject obj = new JSONObject(content);
                        // The title is fixed text, set by any row whose content parses as JSON.
                        groupNotifyTitle = fragment.getString(R.string.cc_630_group_notifi);
                        if (type == 13) {
                            if (time > groupNotifyTime) {
                                groupNotifyTime = time;
                                CheckJoinMsg msg = new CheckJoinMsg(obj);
                                // op 1 yields a message with only the group name; any other op
                                // puts the member name before the group name.
                                groupNotifyContent = msg.op == 1 ? fragment.getString(R.string.cc_630_group_notifi_content2,
                                        msg.gname) : fragment.getString(
                                        R.string.cc_630_group_notifi_content3,
                                        msg.name, msg.gname);
                            }
                        } else if (type == 12) {
                            if (time > groupNotifyTime) {
                                groupNotifyTime = time;
                                ApplyForGroupMsg msg = new ApplyForGroupMsg(obj);
                                // The group name ChatHelper returns for the gid is preferred; the
                                // name carried in the message is used only when that lookup comes
                                // back empty.
                                String gname = ChatHelper.getGroupName(fragment
                                        .getActivity(), msg.gid);

                                if (TextUtils.isEmpty(gname)) {
                                    gname = msg.gname;
                                }
                                groupNotifyContent = fragment.getString(
                                        R.string.cc_630_group_notifi_content1,
                                        msg.name, gname);
                            }

                        } else if (type == 3) {
                            if (time > groupNotifyTime) {
                                groupNotifyTime = time;
                                JoinGroupMsg msg = new JoinGroupMsg(obj);
                                // Same lookup and fallback as for type 12, worded with the
                                // sender's name.
                                String gname = ChatHelper.getGroupName(fragment.getActivity(), msg.gid);

                                if (TextUtils.isEmpty(gname)) {
                                    gname = msg.gname;
                                }
                                groupNotifyContent = fragment.getString(
                                        R.string.cc_630_group_notifi_content4,
                                        msg.from_name, gname);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Built whenever at least one group row was counted, even if none parsed, in which
            // case title and content are null.
            if (groupNotifyCount > 0) {
                item = new NotificationFragment.NotificationItem("group_assistant", -1,
                        unreadGroup, groupNotifyTime, groupNotifyTitle,
                        groupNotifyContent, R.drawable.im_robot_groupnotifications);

            }
            // The system entry is written to the fragment here, while the group entry is assigned
            // after both blocks.
            if (systemNotifyCount > 0) {
                String title = fragment.getString(R.string.cc_670_system_notification);
                fragment.pendingItem = new NotificationFragment.NotificationItem("system_notificatioon", -1, unreadSystem, systemNotifyTime, title, systemNotifyContent,
                        R.drawable.im_robot_notice);

            }
        }
        fragment.selectedItem = item;
        // Called after both fields are set, on every load including a null cursor.
        fragment.scheduleRefresh();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection carries a GROUP BY clause. Its unmatched parentheses form valid SQL only
        // once the selection is enclosed in a pair of parentheses, which yields one row per type,
        // with MAX(time) as the newest time and the CASE sum counting rows whose status is 0 as
        // unread. Columns that are not aggregated come from one row of each group.
        CursorLoader loader = new CursorLoader(this.fragment.getActivity(), CardContract.Notify.CONTENT_URI, new String[]{"MAX(time)", "SUM(CASE WHEN status=0 THEN 1 ELSE 0 END)", "type", "content", "data2", "data4", "data3"}, "type IN (12,13,3,17,1043,1044,1045,1047)) GROUP BY (type", null, "type ASC");
        // Reloads caused by content changes are delivered at most once every 1500 ms, so a burst
        // of new notifications produces one update.
        loader.setUpdateThrottle(1500L);
        return loader;
    }

    /**
     * Nothing to release, since the callback copies what it needs into items and keeps no
     * reference to the cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }
}
