/*
 * Dialog click handler that reads the typed chat target and passes it to ChatActivity, either as a
 * user id or for a lookup.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;
import android.widget.EditText;

class ChatDialogClickListener implements DialogInterface.OnClickListener {
    final ChatActivity chatActivity;
    final EditText input;

    ChatDialogClickListener(ChatActivity chatActivity, EditText input) {
        this.chatActivity = chatActivity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String mail = input.getText().toString();
        // Text containing "@" goes to UserNameFetchTask. Any other text, including empty text,
        // becomes uid and is shown in userLabel at once. The button that was pressed is not
        // checked.
        if (mail.contains("@")) {
            (chatActivity.new UserNameFetchTask()).execute(mail);
        } else {
            chatActivity.uid = mail;
            chatActivity.userLabel.setText(chatActivity.uid);
        }
    }
}
