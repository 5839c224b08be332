/*
 * Handles an exchange-complete notification. It looks up an existing chat contact for the sender's
 * uid, and if there is none it fetches the sender's e-card and saves it, which yields the new id.
 * The remind state is updated with the notification time only when an id above zero is obtained,
 * so a failed fetch changes nothing.
 */
package com.pelrofen.camcard;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.data.ECardInfo;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.ExchangeCompleteMsg;
import com.pelrofen.tsapp.sync.ECardSyncHelper;

/**
 * Handle receive msg extra.
 * <p>
 * to get the new friend's ecard and save it to disc
 */
class ExchangeCompleteRunnable implements Runnable {
    final BcrApplication app;
    final ExchangeCompleteMsg msg;
    final NotificationList.NotifiMsg notifiMsg;

    ExchangeCompleteRunnable(BcrApplication bcrApplication, ExchangeCompleteMsg exchangeCompleteMsg, NotificationList.NotifiMsg notifiMsg) {
        app = bcrApplication;
        msg = exchangeCompleteMsg;
        this.notifiMsg = notifiMsg;
    }

    public void run() {
        // 已存在聊天会话 搜索bcrChatId
        long bcrChatId = ChatHelper.getContactIdByUserId(app, msg.uid);
        if (bcrChatId <= 0L) {
            // 不存在聊天会话,生成会话
            ECardInfo eCardInfo = CardServiceApi.fetchECardInfo(msg.uid, 0L);
            // Only ret 0 counts as success, and the fetched info must not be null.
            if (eCardInfo.ret == 0) {
                bcrChatId = ECardSyncHelper.saveECardResolved(app, -1L,
                        eCardInfo, notifiMsg.time, msg.uid, false);
            }
        }

        if (bcrChatId > 0L) {
            ChatHelper.updateRemindState(app, msg.uid, notifiMsg.time, msg.isRemind());
        }
    }
}
