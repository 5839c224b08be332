/*
 * Handler that turns integer message codes from worker threads and callbacks into work on the
 * thread whose looper it is bound to. That work includes starting search and join threads,
 * updating the nearby list and row buttons, and showing or dismissing dialogs. It shares all state
 * through the activity's fields, such as nearUsers, exchangeStatuses, exchangeTask and
 * pendingRequests. Unknown codes fall through to default and do nothing.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.cardexchange.fragments.NearbyExchangeFragment;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.log.LogAgent2;

import androidx.appcompat.app.AlertDialog;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class RoomHandler extends Handler {
    final RoomExchangeCardActivity activity;

    RoomHandler(RoomExchangeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 9103: // search nearby users
                // CreateRoomRunnable dereferences both the location and the contact info, so the
                // room is created only once both are known; otherwise the message is dropped.
                if (activity.currentLocation != null && activity.myContactInfo != null) {
                    new Thread(new CreateRoomRunnable(this)).start();
                }
                break;
            case 9101: // keep searching nearby users
                // Starts another find-user pass without creating the room again.
                new Thread(activity.new FindUserRunnable(activity.getApplicationContext())).start();
                break;
            case 13: // recover button
                // msg.obj must be the row's ExchangeActionHolder for codes 13, 12 and 16.
                NearbyExchangeFragment.ExchangeActionHolder holder = (NearbyExchangeFragment.ExchangeActionHolder) msg.obj;
                holder.progressWheel.setVisibility(View.GONE);
                holder.button.setVisibility(View.VISIBLE);
                break;
            case 11: // nearby search stopped
                // The dialog cannot be cancelled, and its OK button finishes the activity.
                showAlertDialog(this, activity,
                        R.string.dlg_title,
                        R.string.c_tips_exchange_not_upload);
                break;
            case 15: { // room timeout
                // No timeout dialog is built once the activity is finishing.
                if (activity.isFinishing()) {
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.dlg_title);
                builder.setMessage(R.string.c_tips_room_timeout);
                builder.setCancelable(false);
                AppUtils.showDialogPositive(builder, R.string.ok_button, new TimeoutFinishListener(this));
                break;
            }
            case 5: // stop search
                new Thread(new StopSearchRunnable(this)).start();
                break;
            case 25: // refresh exchange status
                // Senders pass activity.nearUsers as msg.obj; the latest exchangeStatuses are
                // merged into it before the adapter redraws.
                CardExchangeUtil.updateExchangeStatus((LinkedList<NearByUserEntity>) msg.obj, activity.exchangeStatuses);
                activity.adapter.notifyDataSetChanged();
                break;
            case 12: // show progress
                NearbyExchangeFragment.ExchangeActionHolder shownHolder = (NearbyExchangeFragment.ExchangeActionHolder) msg.obj;
                shownHolder.progressWheel.setVisibility(View.VISIBLE);
                shownHolder.button.setVisibility(View.GONE);
                break;
            case 16: { // hide progress and button
                NearbyExchangeFragment.ExchangeActionHolder hiddenHolder = (NearbyExchangeFragment.ExchangeActionHolder) msg.obj;
                hiddenHolder.progressWheel.setVisibility(View.GONE);
                hiddenHolder.button.setVisibility(View.GONE);
                break;
            }
            case 14: // exchange failed tip
                Toast.makeText(activity, R.string.c_tips_exchange_failed, Toast.LENGTH_LONG).show();
                break;
            case 7: // add users
                Util.info("RoomExchangeCardActivity", "MSG_ADD_USERS");
                activity.listView.setVisibility(View.VISIBLE);
                // show the join chat group button if it is still hidden
                if (activity.joinedChatGroup && activity.joinChatGroupButton.getVisibility() != View.VISIBLE) {
                    // The join chat group button is revealed only after the activity has joined
                    // the group and while the button is hidden, and action 100087 is logged only
                    // then.
                    LogAgent2.action(100087);
                    activity.joinChatGroupButton.setVisibility(View.VISIBLE);
                }

                // Users not already present are put at the front of nearUsers, so a batch [A, B]
                // ends up as B, A ahead of older users.
                List<NearByUserEntity> addUsers = (List<NearByUserEntity>) msg.obj;

                for (NearByUserEntity entity : addUsers) {
                    if (!activity.nearUsers.contains(entity)) {
                        activity.nearUsers.addFirst(entity);
                    }
                }
                activity.handler.sendEmptyMessage(2);
                Util.info("RoomExchangeCardActivity", "add users");
                activity.adapter.notifyDataSetChanged();
                break;

            case 23: // join group
                new RoomJoinThread(this).start();
                break;

            case 9: // update list
                activity.adapter.notifyDataSetChanged();
                break;

            case 20: // open group chat
                try {
                    // Any exception from dismiss is ignored, including the one raised when no
                    // progress dialog was ever created.
                    activity.exchangeTask.dismiss();
                } catch (Exception e) {
                    // do nothing
                }
                Intent intent = new Intent(activity, ChatsDetailFragment.Activity.class);
                intent.putExtra("EXTRA_GROUP_ID", activity.groupId);
                intent.putExtra("EXTRA_SESSION_ID", -1L);
                intent.putExtra("EXTRA_SESSION_TYPE", 1);
                // Opens the group chat with session id -1 and session type 1; its result comes
                // back under request code 928.
                activity.startActivityForResult(intent, 928);
                break;
            case 22: // join group failed
                try {
                    activity.exchangeTask.dismiss();
                } catch (Exception e) {
                    //do nothing
                }
                Toast.makeText(activity, R.string.cc_62_try_later, Toast.LENGTH_LONG).show();
                break;
            case 24: // kicked off
                if (activity.exchangeTask != null) {
                    try {
                        activity.exchangeTask.dismiss();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                // The kicked-off dialog gets the activity's IM listener and is shown after the
                // progress dialog is closed.
                GroupHeadUtil.showKickedOffDialog(activity, activity.imListener);
                break;
            case 19: // exchange start
                // The progress dialog is created once, set non-cancelable and reused for later
                // exchanges.
                if (activity.exchangeTask == null) {
                    activity.exchangeTask = new ProgressDialog2(activity);
                    activity.exchangeTask.setCancelable(false);
                }
                activity.exchangeTask.show();
                break;

            case 17: // request of one user done
                String userId = (String) msg.obj;
                // Every pending request whose userId matches is marked false (done); entries for
                // other users are untouched.
                for (NearbyExchangeFragment.RequestMsgTmpEntity entity1 : activity.pendingRequests.keySet()) {
                    if (!entity1.userId.equals(userId)) {
                        continue;
                    }
                    activity.pendingRequests.put(entity1, false);
                }
                break;
            case 18: // request of one user pending
                NearbyExchangeFragment.RequestMsgTmpEntity entity = (NearbyExchangeFragment.RequestMsgTmpEntity) msg.obj;
                Iterator<NearbyExchangeFragment.RequestMsgTmpEntity> iterator = activity.pendingRequests.keySet().iterator();
                while (iterator.hasNext() && !iterator.next().userId.equals(entity.userId)) {
                }
                // The request entity is stored as pending (true), which replaces any value already
                // kept under an equal key.
                activity.pendingRequests.put(entity, true);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    /**
     * Builds a non-cancelable alert whose OK button finishes the activity; message 11 uses it for
     * the nearby-stopped tip.
     */
    private static void showAlertDialog(final RoomHandler handler,
                                        final RoomExchangeCardActivity activity,
                                        int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        AppUtils.showDialogPositive(builder, R.string.ok_button, new FinishOnClickListener(handler));
    }
}
