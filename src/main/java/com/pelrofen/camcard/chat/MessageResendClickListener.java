/*
 * On tap, parses the message's JSON content into a message object and passes it, with the type and
 * message id, to the adapter's onMessageMenu. Malformed JSON is printed and the tap is ignored.
 * The adapter's actionListener must be set.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

import com.pelrofen.tianshu.imhttp.AbstractMessge;

import org.json.JSONException;
import org.json.JSONObject;

class MessageResendClickListener
    implements View.OnClickListener
{

    final ChatListAdapter.MessageItem message;
    final ChatListAdapter adapter;

    MessageResendClickListener(ChatListAdapter chatlistadapter, ChatListAdapter.MessageItem messageitem)
    {
        adapter = chatlistadapter;
        message = messageitem;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            JSONObject json = new JSONObject(message.content);
            adapter.actionListener.onMessageMenu(message.type, AbstractMessge.parseInternal(json), message.messageId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
