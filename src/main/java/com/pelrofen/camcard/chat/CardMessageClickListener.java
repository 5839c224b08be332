package com.pelrofen.camcard.chat;

import android.text.TextUtils;
import android.view.View;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.CardMsg;

class CardMessageClickListener
    implements View.OnClickListener
{

    final CardMsg card;
    final ChatListAdapter.MessageItem item;
    final ChatListAdapter owner;

    CardMessageClickListener(ChatListAdapter chatlistadapter, CardMsg cardmsg, ChatListAdapter.MessageItem messageitem)
    {
        owner = chatlistadapter;
        card = cardmsg;
        item = messageitem;
    }

    @Override
    public void onClick(View view)
    {
        LogAgent2.logEvent(5831);
        // The card's file, where the row's picture is read from too.
        String url = Const.imOriginalDir + card.content.url;
        // Without a listener the click only logs the event.
        if (owner.actionListener != null)
        {
            // resolve the card id from the sender's user id when it is not known yet
            if (item.cardId <= 0 && !TextUtils.isEmpty(item.creatorId))
            {
                long contactId = ChatHelper.getContactIdByUserId(owner.context, item.creatorId);
                // The long is narrowed to int, so ids beyond the int range wrap. A positive result
                // is kept on the item, so later clicks skip the lookup.
                item.cardId = (int)contactId;
            }
            owner.actionListener.onCardClick(item.id, url, item.cardId, card);
        }
    }
}
