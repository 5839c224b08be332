/*
 * Click handler for a voice message row. It stops any playback in progress, records this row as
 * the adapter's playing row, container, text view and message id, and then toggles playback of the
 * file under imOriginalDir. For a voice not yet heard, it also sets extra_state to 1 on the chat
 * message rows with this message_id.
 */
package com.pelrofen.camcard.chat;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.imhttp.AudioMsg;

class VoicePlayClickListener implements View.OnClickListener {

    final ChatListAdapter fragment;
    final ChatListAdapter.MessageItem holder;
    final String messageId;
    final boolean isRead;
    final AudioMsg audioMsg;
    VoicePlayClickListener(ChatListAdapter fragment, ChatListAdapter.MessageItem holder, String messageId, AudioMsg audioMsg, boolean isRead) {
        this.fragment = fragment;
        this.holder = holder;
        this.messageId = messageId;
        this.audioMsg = audioMsg;
        this.isRead = isRead;
    }

    @Override
    public void onClick(View view) {
        // 停止之前正在播放的音频
        fragment.resetVoicePlayback(fragment.playingVoiceContainer == view, true);
        // The reset above runs while these fields still describe the previous row; they are
        // replaced only afterwards.
        fragment.playingRowId = holder.id;
        fragment.playingVoiceContainer = view;
        fragment.playingVoiceView = (TextView) view.findViewById(R.id.tv_chats_item_voice_content);
        fragment.playingMessageId = messageId;
        // A voice not heard before goes on to the next unheard one when it ends.
        fragment.toggleVoicePlayback(Const.imOriginalDir + audioMsg.content.url, isRead);
        if (!isRead){
            ContentValues values = new ContentValues();
            values.put("extra_state", 1);
            // Updates by message_id, so every row with that id gets extra_state 1. isRead was
            // fixed when this listener was built, so later clicks on the same listener run this
            // update again.
            fragment.context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, values, "message_id=?", new String[]{messageId});
        }
    }

}
