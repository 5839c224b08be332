/*
 * Handles a tap on a message's content. It parses the stored JSON by message type, picks the URL
 * to act on, and passes type, URL and message id to the adapter's action listener. Type -3 instead
 * gets status 5 and a LinkFetcher, and does not reach the listener.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.LinkFetcher;
import com.pelrofen.tianshu.imhttp.AudioMsg;
import com.pelrofen.tianshu.imhttp.CardMsg;
import com.pelrofen.tianshu.imhttp.FileMsg;
import com.pelrofen.tianshu.imhttp.LinkMsg;
import com.pelrofen.tianshu.imhttp.SharedLinkMsg;

import org.json.JSONException;
import org.json.JSONObject;

class MessageContentClickListener
    implements View.OnClickListener
{

    final ChatListAdapter.MessageItem message;
    final ChatListAdapter adapter;

    MessageContentClickListener(ChatListAdapter chatlistadapter, ChatListAdapter.MessageItem messageitem)
    {
        adapter = chatlistadapter;
        message = messageitem;
    }

    @Override
    public void onClick(View view)
    {
        String url = null;
        // Malformed JSON content raises JSONException, which is printed, and the tap then does
        // nothing.
        try
        {
            if (message.type == 3)
            {
                url = (new AudioMsg(new JSONObject(message.content))).content.url;
            } else
            if (message.type == 1)
            {
                url = (new FileMsg(new JSONObject(message.content))).content.url;
            } else
            if (message.type == 2)
            {
                url = (new CardMsg(new JSONObject(message.content))).content.url;
            } else
            {
                if (message.type == -3)
                {
                    LinkMsg linkmsg = new LinkMsg(new JSONObject(message.content));
                    // The status is written before the fetcher is created.
                    ChatHelper.updateMessageStatus(adapter.context, message.messageId, 5);
                    new LinkFetcher(adapter.context, linkmsg, message.messageId);
                    return;
                }
                if (message.type == 10)
                {
                    // For type 10 the icon is passed in place of a URL.
                    url = (new SharedLinkMsg(new JSONObject(message.content))).content.icon;
                }
            }
            // Types other than 1, 2, 3 and 10 arrive here with url null. The adapter's
            // actionListener must be set before taps arrive.
            adapter.actionListener.onTextAction(message.type, url, message.messageId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
