/*
 * A chat screen for one user id. onCreate reads the "UID" extra, wires the add-user and send
 * buttons to onClick, and binds an initially empty message list to the ListView. Sending hands the
 * typed text to a ChatUserRequestRunnable on a new thread. The add-user button opens a dialog
 * whose EditText starts with the current uid, and ChatDialogClickListener handles OK.
 * UserNameFetchTask looks up an id from a card URL in the background, then stores it in the shared
 * uid field and shows it in the label.
 */
package com.pelrofen.camcard.main.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.message.Message;
import com.pelrofen.vcard.TextUtils;

import java.util.ArrayList;

public class ChatActivity extends ActionBarActivity implements View.OnClickListener {
    String uid;
    TextView userLabel;

    ListView messageList;
    ArrayList<String> messages;

    TextView inputBox;

    void sendMessage() {
        String content = inputBox.getText().toString();
        // Blank input returns early, so no thread is started for it.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // ChatUserRequestRunnable runs on its own thread rather than the UI thread, and gets this
        // activity along with the text.
        Thread sendThread = new Thread(new ChatUserRequestRunnable(this, content));
        sendThread.start();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_user) {
            final EditText uidText = new EditText(this);
            // Starts from the current uid, which is null when the launching intent had no "UID"
            // extra.
            uidText.setText(uid);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dlg_title);
            // Margins are applied only on the left and right.
            builder.setView(uidText,
                    getResources().getDimensionPixelOffset(R.dimen.dialog_margin),
                    0,
                    getResources().getDimensionPixelOffset(R.dimen.dialog_margin),
                    0);
            builder.setNegativeButton(android.R.string.cancel, null);
            // The listener gets the EditText so it can read the edited value when OK is pressed.
            AppUtils.showDialogPositive(builder, android.R.string.ok, new ChatDialogClickListener(this, uidText));
        } else if (id == R.id.btn_send) {
            sendMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uid = getIntent().getStringExtra("UID");

        setContentView(R.layout.chat_activity);

        findViewById(R.id.btn_add_user).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);

        userLabel = (TextView)findViewById(R.id.label_user);
        messageList = (ListView)findViewById(R.id.list_view);
        inputBox = (TextView)findViewById(R.id.box_input);

        initAdapter();
    }

    void initAdapter() {
        // The adapter holds this same list, so entries added to messages appear only after the
        // adapter is notified.
        messages = new ArrayList<>();
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        messageList.setAdapter(adapter);
    }

    /**
     * Message with fixed constructor values whose format() puts the given text after the same
     * preset lines.
     */
    static class FixedMessage extends Message {
        final String text;

        public FixedMessage(String text) {
            super(0, 0, "CamCard");
            this.text = text;
        }

        @Override
        public String format() {
            // Fields are separated by CRLF and the text is inserted as is, so text "hi" ends the
            // result with "Message:hi\r\n".
            return "Type:5\r\nCard_URL:www.baiduc.om\r\nMessage:" + text + "\r\n";
        }
    }

    class UserNameFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String card_url = params[0];

            String uid = null;

            try {
                // If the query throws TianShuException, the trace is printed and uid stays null.
                uid = TianShuAPI.queryEmail(card_url);
            } catch (TianShuException e) {
                e.printStackTrace();
            }

            return uid;
        }

        @Override
        protected void onPostExecute(String uid) {
            // Runs on the UI thread, and a null result overwrites any earlier uid and clears the
            // label.
            ChatActivity.this.uid = uid;
            userLabel.setText(ChatActivity.this.uid);
        }
    }
}
