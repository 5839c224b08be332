/*
 * Receives exchange status results, stores the first entry's status on the host's activity, and
 * posts message code 100 carrying true to that activity's replyResult handler, which handles it on
 * the handler's thread.
 */
package com.pelrofen.camcard.chat;

import android.os.Message;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class ExchangeStatusCallback2
    implements ChatHelper.ExchangeStatusListener
{

    final ContactInfoLoaderCallback host;

    ExchangeStatusCallback2(ContactInfoLoaderCallback contactinfoloadercallback)
    {
        host = contactinfoloadercallback;
    }

    @Override
    public void onExchangeStatus(List<ExchangeStatus> list)
    {
        // Only the first entry counts, and an empty list throws IndexOutOfBoundsException.
        host.activity.topButtonPanel = list.get(0).status;
        Message message = Message.obtain(host.activity.replyResult, 100, Boolean.valueOf(true));
        host.activity.replyResult.sendMessage(message);
    }
}
