/*
 * Lists one row per user with type 10 message rows, and rebuilds the list from the message
 * provider on every resume. Each row is filled from the chat contact info of its user id. It gets
 * a HistoryClickListener and a CardLongClickListener, which hold the adapter, the activity and the
 * user id. The adapter's SyncTask marks a user's rows processed. Its DeleteTask deletes them,
 * reports through the activity's handler, and then calls reload on the UI thread so that the list
 * matches the provider again.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import ui.progress.ProgressDialog2;

/**
 * The contacts whose cards were updated: one row per user of the type 10 messages (data2 = user
 * id, data5 = time), newest first. A tap opens the user's update history and marks the user's
 * updates processed; a long press asks to delete them.
 */
public class NewCardUpdateActivity extends ActionBarActivity {

    ProgressDialog2 progressDialog;
    /**
     * DeleteTask sends message 1 to this handler before it deletes and message 2 after.
     */
    Handler handler = new CardUpdateHandler(this);
    private CardListAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_card_update);
        ListView listView = findViewById(R.id.listview_new_card_update);
        emptyView = findViewById(R.id.tv_new_card_update_empty);
        adapter = new CardListAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    /**
     * Runs the provider query on the calling thread, which is the main thread when it comes from
     * onResume. The empty view is shown only when the query returns no rows.
     */
    void reload() {
        adapter.setItems(loadItems(this));
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** One row per user id, with the time of the user's newest update. */
    static List<String[]> loadItems(Context context) {
        List<String[]> items = new ArrayList<String[]>();
        // The GROUP BY sits inside the selection, so the query returns one row per data2 carrying
        // its largest data5. For example, rows for user u1 with data5 values 1000 and 2000
        // collapse into the single item {"u1", "2000"}. Rows with a null data2 are left out, so
        // every item has a user id.
        Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI,
                new String[] { "data2", "MAX(data5)" }, "type='10' AND data2 IS NOT NULL GROUP BY data2",
                null, "MAX(data5) DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new String[] { cursor.getString(0), cursor.getString(1) });
            }
            cursor.close();
        }
        return items;
    }

    class CardListAdapter extends BaseAdapter {
        final NewCardUpdateActivity activity;
        private List<String[]> items = new ArrayList<String[]>();
        /**
         * The Handler is bound to the thread that builds the adapter, which is the main thread
         * because the adapter is created in onCreate.
         */
        private final AvatarLoader avatarLoader = AvatarLoader.getInstance(new Handler());

        CardListAdapter(NewCardUpdateActivity activity) {
            this.activity = activity;
        }

        void setItems(List<String[]> list) {
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still holds the previous user's text, avatar and listeners, so each
            // of them is set again below.
            View view = convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.item_new_card_update, parent, false);
            String userId = items.get(position)[0];
            String time = items.get(position)[1];
            ContactInfo info = ChatHelper.getContactInfo(activity, userId);
            String name = info != null ? info.getName() : null;
            // A contact with no info, or with an empty name, is shown under the no-name label.
            // That label also feeds the text avatar and the history listener.
            if (TextUtils.isEmpty(name)) {
                name = activity.getString(R.string.no_name_label);
            }
            RoundRectImageView avatarView = view.findViewById(R.id.img_avatar);
            // The text avatar is set first, so the row shows something while a remote avatar loads
            // and also when the user has none.
            avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
            if (info != null && !TextUtils.isEmpty(info.getAvatar())) {
                avatarLoader.displayAvatar(info.getAvatar(), avatarView, new AvatarImageCallback(this));
            }
            ((TextView) view.findViewById(R.id.tv_user_name)).setText(name);
            TextView timeView = view.findViewById(R.id.tv_update_time);
            // Only an all-digit value is parsed as milliseconds. A null or non-numeric value such
            // as "n/a" becomes 0 and leaves the date blank.
            long millis = time != null && TextUtils.isDigitsOnly(time) ? Long.parseLong(time) : 0;
            timeView.setText(millis > 0 ? DateUtils.formatDateTime(activity, millis, DateUtils.FORMAT_SHOW_DATE) : "");
            view.setOnClickListener(new HistoryClickListener(this, activity, userId, name));
            view.setOnLongClickListener(new CardLongClickListener(this, activity, userId));
            return view;
        }

        /** Marks the user's updates processed: they were looked at. */
        class SyncTask implements Runnable {
            final Context context;
            final String userId;

            SyncTask(Context context, String userId) {
                this.context = context;
                this.userId = userId;
            }

            @Override
            public void run() {
                // Only this user's type 10 rows are marked processed; the user's other message
                // types are not touched.
                ContentValues cv = new ContentValues();
                cv.put("status_process", 1);
                context.getContentResolver().update(MessageContract.CONTENT_URI, cv,
                        "type='10' AND data2=?", new String[] { userId });
            }
        }

        /** Deletes the user's updates, with the progress dialog up, then reloads the list. */
        class DeleteTask implements Runnable {
            final Context context;
            final String userId;

            DeleteTask(Context context, String userId) {
                this.context = context;
                this.userId = userId;
            }

            @Override
            public void run() {
                activity.handler.sendEmptyMessage(1);
                MessageUtil.deleteMessagesByData2(context, userId);
                activity.handler.sendEmptyMessage(2);
                // reload touches the adapter and the views, so it is posted to the UI thread. It
                // runs after message 2 has been queued.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.reload();
                    }
                });
            }
        }
    }
}
