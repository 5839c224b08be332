/*
 * Creates the exchange room from the activity's location and contact card, then polls joinRoom for
 * nearby users on a worker thread. New users go to the handler as message 7, and their exchange
 * statuses are queried; a returned group id triggers message 23. Errors decide the next step:
 * retry after two seconds, stop with message 11 (code 304), or end with the room timeout message
 * 15 (code 102). All state is read from and written to the activity's fields.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.os.Message;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.cardexchange.data.ExchangeApi;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.exception.TianShuException;

import java.util.ArrayList;
import java.util.List;

class CreateRoomRunnable implements Runnable{
    final RoomHandler handler;

    CreateRoomRunnable(RoomHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Location is sent as "latitude,longitude"; currentLocation and myContactInfo must be
        // non-null here, which message 9103 checks before starting this runnable.
        ExchangeApi.createRoom(handler.activity.currentLocation.getLatitude() + ","
                        + handler.activity.currentLocation.getLongitude(),
                handler.activity.roomName,
                handler.activity.myContactInfo.getName(),
                handler.activity.myContactInfo.getCompany(),
                handler.activity.myContactInfo.getTitle(),
                !TextUtils.isEmpty(handler.activity.myContactInfo.getAvatarLocalPath()),
                false, handler.activity.roomId);
        // This FindUserRunnable is never run; it is only used to reach the activity and as the
        // owner passed to the status callbacks.
        RoomExchangeCardActivity.FindUserRunnable runnable = handler.activity.new FindUserRunnable(handler.activity.getApplicationContext());
        try {
            // A user picked before this search gets a fresh status lookup, and then the selection
            // is cleared so it is not queried again.
            if (!TextUtils.isEmpty(runnable.activity.selectedUserId)) {
                ChatHelper.queryExchangeStatus(runnable.activity, runnable.activity.selectedUserId,
                        new StatusUpdateCallback(runnable));
            }
            runnable.activity.selectedUserId = null;
            final List<String> nearUserIds = new ArrayList<>();
            // add my accountId to this list
            nearUserIds.add(runnable.activity.accountId);
            // The loop ends when retries run out, the activity stops or nearby search is stopped;
            // a successful join sets searchRetryCount to 0, so a run ends after its first
            // successful join.
            while (runnable.activity.searchRetryCount > 0 && runnable.activity.isStarted && !runnable.activity.nearbyStopped) {
                long timeRequestStart = System.currentTimeMillis();
                // Without a location yet, the pass waits a second and tries again without spending
                // a retry.
                if (runnable.activity.currentLocation != null) {
                    try {
                        RoomExchangeInputPWActivity.RoomExchangeEntity entity = CardExchangeUtil.joinRoom(runnable.activity.roomId,
                                runnable.activity.accountId,
                                runnable.activity.currentLocation.getLatitude() + ","
                                        + runnable.activity.currentLocation.getLongitude(),
                                runnable.activity.myContactInfo != null ? runnable.activity.myContactInfo.getName() : null,
                                runnable.activity.myContactInfo != null ? runnable.activity.myContactInfo.getCompany() : null,
                                runnable.activity.myContactInfo != null ? runnable.activity.myContactInfo.getTitle() : null,
                                runnable.activity.myContactInfo != null && !TextUtils.isEmpty(runnable.activity.myContactInfo.getAvatarLocalPath()));
                        // A non-empty group id means the room has a chat group, so message 23
                        // joins it on another thread.
                        if (!TextUtils.isEmpty(entity.groupId)) {
                            runnable.activity.handler.sendEmptyMessage(23);
                        }
                        final List<NearByUserEntity> list = entity.nearList;
                        runnable.activity.searchRetryCount = 0;
                        if(list != null) {
                            final List<NearByUserEntity> users = new ArrayList<>();
                            for (NearByUserEntity user : list) {
                                // Users already in nearUsers are skipped, so repeated results are
                                // not added twice.
                                if (runnable.activity.nearUsers.contains(user)) {
                                    continue;
                                }
                                Util.info("RoomExchangeCardActivity", "FindUserRunnable user = " + user);
                                long inCardHolderId = ChatHelper.getContactIdByUserId(runnable.activity.getApplicationContext(), user.getUserId());

                                Util.info("RoomExchangeCardActivity", "inCardHolderId="+inCardHolderId);
                                // A positive id links the user to the existing card in the card
                                // holder.
                                if (inCardHolderId > 0) {
                                    user.setCardIdInCardHolder(inCardHolderId);
                                }
                                // Users whose card is already stored locally get status 3.
                                if (ChatHelper.hasLocalCard(user.getUserId(), runnable.activity.getApplicationContext())) {
                                    user.setStatus(3);
                                }

                                Util.info("RoomExchangeCardActivity", "FindUserRunnable inCardHolderId=" + inCardHolderId + "");
                                users.add(user);

                                if (!nearUserIds.contains(user.getUserId())) {
                                    nearUserIds.add(user.getUserId());
                                    Util.info("RoomExchangeCardActivity", "FindUserRunnable getUserId " + user.getUserId() + "");
                                }
                            }
                            if (users.size() > 0) {
                                final Message msg = runnable.activity.handler.obtainMessage(7, users);
                                runnable.activity.handler.sendMessage(msg);
                            }

                            // nearUserIds holds only the users new in this round; their statuses
                            // come back through NearbyListCallback as message 25.
                            runnable.activity.nearUserIds = CardExchangeUtil.getUserIds(users);
                            ChatHelper.queryExchangeStatus(runnable.activity, runnable.activity.nearUserIds, new NearbyListCallback(runnable));
                        }
                    } catch (TianShuException e) {
                        e.printStackTrace();
                        // Code 304 means nearby search was stopped: message 11 (a dialog that
                        // finishes the activity) is sent once, guarded by nearbyStopped, and
                        // setting that flag also ends the loop.
                        if (e.getErrorCode() == 304) {
                            if (!runnable.activity.nearbyStopped) {
                                runnable.activity.nearbyStopped = true;
                                runnable.activity.handler.sendEmptyMessage(11);
                            }
                            Thread.sleep(2000);
                            runnable.activity.searchRetryCount--;
                            Util.d("RoomExchangeCardActivity", "nearbyStart ,but " + e.getErrorMsg());
                        } else if (e.getErrorCode() == 102) {
                            runnable.activity.searchRetryCount = 0;
                            runnable.activity.handler.sendEmptyMessage(15);
                        } else {
                            Thread.sleep(2000);
                            runnable.activity.searchRetryCount--;
                        }

                    } catch (Exception e) {
                        // Any other failure waits two seconds and spends one retry, so with
                        // searchRetryCount 3 and constant failures the loop makes three attempts
                        // about two seconds apart.
                        Thread.sleep(2000);
                        runnable.activity.searchRetryCount--;
                        e.printStackTrace();
                        Util.error("RoomExchangeCardActivity", "" + e.getMessage());
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // keep at least one second between two requests
                long timeRequested = System.currentTimeMillis() - timeRequestStart;
                // A request that took 300 ms is followed by a 700 ms sleep; an elapsed time of 0,
                // or of 1000 ms or more, adds no wait.
                if (timeRequested < 1000 && timeRequested > 0) {
                    try {
                        Thread.sleep(1000 - timeRequested);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // An InterruptedException from a sleep inside the catch blocks lands here and ends the
            // whole run.
            e.printStackTrace();
        }
    }
}
