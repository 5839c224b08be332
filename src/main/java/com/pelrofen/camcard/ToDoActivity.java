/*
 * Lists the reminders of one contact. A loader queries the notes provider for that contact's rows
 * with a positive alarm_time, sorted ascending, and splits them at the time the activity was
 * created into upcoming and expired reminders. The list shows upcoming items first, then a title
 * row, then expired items newest first, and RemindAdapter draws these three row kinds with
 * separate layouts. onResume starts the loader the first time and restarts it afterwards, so
 * returning to the screen reloads the list.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.view.EmptyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToDoActivity extends ActionBarActivity {

    Context context;
    private Button addButton;
    private ListView listView;
    private RemindLoaderCallbacks loaderCallbacks;
    /**
     * remindList is the adapter's backing list and is refilled in place on each load; expiredList
     * is a scratch list merged into it.
     */
    private ArrayList<RemindBean> remindList = new ArrayList<RemindBean>();
    private ArrayList<RemindBean> expiredList = new ArrayList<RemindBean>();
    private RemindAdapter adapter;
    private EmptyView emptyView;
    /**
     * Stays -1 when there is no intent; a missing extra reads as 0, which finishes the activity.
     */
    long contactId = -1;
    /**
     * Fixed in onCreate, so the upcoming/expired split stays at that moment even when the loader
     * reloads on later resumes.
     */
    private long currentTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        context = this;

        currentTime = System.currentTimeMillis();

        Intent intent = getIntent();
        if (intent != null) {
            contactId = intent.getLongExtra("contact_id", 0);
            // finish only schedules the close, so the views below are still set up.
            if (contactId == 0) {
                finish();
            }
        }
        setTitle(R.string.cc_ecard_2_4_todo_title);
        listView = (ListView) findViewById(R.id.lv_to_do);
        emptyView = (EmptyView) findViewById(R.id.view_empty);
        // The ListView shows emptyView whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        addButton = (Button) findViewById(R.id.bt_add_todo);
        addButton.setOnClickListener(addClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final LoaderManager manager = getSupportLoaderManager();
        // The first resume creates the callbacks and inits loader 1; later resumes restart it so
        // changes made elsewhere show up.
        if (loaderCallbacks == null) {
            loaderCallbacks = new RemindLoaderCallbacks();
            manager.initLoader(1, null, loaderCallbacks);
        } else {
            manager.restartLoader(1, null, loaderCallbacks);
        }
        LogAgent.pageView("Reminder", null);
    }

    /**
     * A field initializer runs at construction, so this listener already exists when onCreate
     * attaches it.
     */
    View.OnClickListener addClickListener = new ToDoAddClickListener(this);

    private class RemindLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private RemindLoaderCallbacks() {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Column order matters: onLoadFinished reads _id at index 0 and alarm_time at 1 by
            // position, and reads data1 at 2 for Notes rows.
            String[] projection = new String[]{
                    "_id",
                    "alarm_time",
                    "data1",
                    "note_type",
                    "data8",
            };
            // Built by concatenation, e.g. contact_id=42 AND (alarm_time>0), so rows without an
            // alarm are left out.
            StringBuilder buff = new StringBuilder("contact_id=");
            buff.append(contactId);
            buff.append(" AND (");
            buff.append("alarm_time").append(">0)");
            String selection = buff.toString();
            // Ascending alarm_time keeps upcoming items in time order; expired ones are reversed
            // while loading.
            return new CursorLoader(ToDoActivity.this.context, NotesContract.notesUri, projection, selection, null, "alarm_time ASC");
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            Cursor c = (Cursor) o;
            // The lists are cleared and refilled in place because the adapter holds remindList
            // itself.
            remindList.clear();
            if (expiredList != null)
                expiredList.clear();

            if (c != null) {
                // From the cursor's starting position, moveToNext lands on the first row; false
                // means the cursor is empty and only the adapter is updated.
                if (c.moveToNext()) {
                    do {
                        RemindBean rb = new RemindBean();
                        rb.id = c.getInt(0);
                        rb.alarmTime = c.getLong(1);
                        int i = c.getColumnIndex("data8");
                        // Rows whose note_type is not Notes read data8 as a JSON array and use the
                        // Content field of its first object; Notes rows use data1 directly.
                        if (!TextUtils.equals(c.getString(c.getColumnIndex("note_type")), "Notes")) {
                            String data1 = c.getString(i);
                            if (!TextUtils.isEmpty(data1)) {
                                try {
                                    JSONArray todoItemArray = new JSONArray(data1);
                                    // An empty array makes getJSONObject throw, which the catch
                                    // below absorbs, leaving remindContent null.
                                    JSONObject object = todoItemArray.getJSONObject(0);
                                    if (object != null) {
                                        rb.remindContent = object.optString("Content");
                                    }
                                } catch (JSONException e) {
                                    // A malformed value is only printed; the row is still listed
                                    // with null content.
                                    e.printStackTrace();
                                }
                            }
                        } else
                            rb.remindContent = c.getString(2);

                        // An alarm equal to currentTime counts as expired here. Inserting at index
                        // 0 reverses the ascending order, so past alarms at 10, 20 and 30 end up
                        // as 30, 20, 10.
                        if (currentTime >= rb.alarmTime) {
                            expiredList.add(0, rb);
                        } else {
                            remindList.add(rb);
                        }
                    } while (c.moveToNext());
                }

                // expired reminders follow a title row, newest first
                if (expiredList != null && expiredList.size() > 0) {
                    // The title row is added only when at least one reminder has expired, and it
                    // carries no data.
                    RemindBean titleItem = new RemindBean();
                    titleItem.isTitle = true;
                    remindList.add(titleItem);
                    remindList.addAll(expiredList);
                }

            }
            // The first load creates the adapter over remindList; later loads only notify it,
            // since the same list object was refilled.
            if (adapter == null) {
                adapter = new RemindAdapter(context, remindList);
                listView.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
        }

        /**
         * Nothing to release, because no cursor is kept after onLoadFinished.
         */
        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * One row of the list; isTitle marks the header row of the expired section, whose other fields
     * stay at their defaults.
     */
    public static class RemindBean implements Serializable {
        public long id;
        public long createTime;
        public long alarmTime;
        public String remindContent;
        public boolean isTitle = false;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("RemindBean{");
            sb.append("id=").append(id);
            sb.append(", createTime=").append(createTime);
            sb.append(", alarmTime=").append(alarmTime);
            sb.append(", remindContent='").append(remindContent).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Serves the merged list. Each row's type comes from isTitle and from comparing alarmTime with
     * the activity's currentTime, and that type chooses the layout and view holder.
     */
    class RemindAdapter extends ArrayAdapter<RemindBean> {
        final ToDoActivity toDoActivity = ToDoActivity.this;
        private LayoutInflater inflater;
        Context context;
        View.OnLongClickListener longClickListener = new ToDoLongClickListener(this);
        View.OnClickListener clickListener = new ToDoClickListener(this);

        public RemindAdapter(Context context, List<RemindBean> list) {
            super(context, 0, list);
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        // 0: upcoming reminder, 1: title row of the expired section, 2: expired reminder
        @Override
        public int getItemViewType(int position) {
            // This uses a strict greater-than against currentTime, while loading counts equality
            // as expired.
            RemindBean rb = getItem(position);
            if (rb.isTitle)
                return 1;
            else {
                if (currentTime > rb.alarmTime) {
                    return 2;
                } else
                    return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the three values getItemViewType returns, so ListView recycles a row only
            // into a row of the same type.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemindBean rb = getItem(position);
            UnexpiredViewHolder holder1 = null;
            ExpiredViewHolder holder2 = null;
            View lineView = null;
            final View theConvertView;

            int type = getItemViewType(position);
            // Title rows get no holder or tag, and a recycled title row is returned as it is.
            if (convertView == null) {
                if (type == 0) {
                    convertView = inflater.inflate(R.layout.item_card_remind_unexpired, null);
                    holder1 = new UnexpiredViewHolder(convertView);
                    lineView = holder1.lineView;
                    convertView.setTag(holder1);
                } else if (type == 1) {
                    convertView = inflater.inflate(R.layout.item_card_remind_type_title, null);

                } else if (type == 2) {
                    convertView = inflater.inflate(R.layout.item_card_todo_type_expired, null);
                    holder2 = new ExpiredViewHolder(convertView);
                    lineView = holder2.lineView;
                    convertView.setTag(holder2);
                }
            } else {
                if (type == 0) {
                    holder1 = (UnexpiredViewHolder) convertView.getTag();
                    lineView = holder1.lineView;
                } else if (type == 2) {
                    holder2 = (ExpiredViewHolder) convertView.getTag();
                    lineView = holder2.lineView;

                }
            }
            theConvertView = convertView;

            // The divider is hidden on the last row and on the row just above the title, so it
            // separates rows only within a section.
            if (lineView != null) {
                if (position == getCount() - 1) {
                    lineView.setVisibility(View.INVISIBLE);
                } else {
                    int typeNext = getItemViewType(position + 1);
                    if (typeNext == 1)
                        lineView.setVisibility(View.INVISIBLE);
                    else
                        lineView.setVisibility(View.VISIBLE);
                }
            }

            // Title rows get no tag or listeners, so touching them does nothing.
            if (type == 0 || type == 2) {
                if (type == 0) {
                    holder1.timeView.setText(NoteUtil.formatDateTime(rb.alarmTime));
                    holder1.remainTimeView.setText(NoteUtil.getTodoText(context, rb.alarmTime, currentTime));
                    holder1.contentView.setText(rb.remindContent);
                } else {
                    holder2.contentView.setText(rb.remindContent);
                    holder2.timeView.setText(NoteUtil.formatDateTime(rb.alarmTime));
                }

                // Each row view carries its bean under tag_key_object, while the one pair of
                // listeners is shared by every row.
                theConvertView.setTag(R.id.tag_key_object, rb);
                theConvertView.setOnLongClickListener(longClickListener);
                theConvertView.setOnClickListener(clickListener);
            }

            return convertView;
        }

        /**
         * Caches an upcoming row's views, including the remaining-time text that expired rows
         * lack, so recycled rows skip findViewById.
         */
        class UnexpiredViewHolder {
            TextView contentView;
            TextView timeView;
            TextView remainTimeView;
            View lineView;

            public UnexpiredViewHolder(View convertView) {
                contentView = (TextView) convertView.findViewById(R.id.tv_todo_content);
                timeView = (TextView) convertView.findViewById(R.id.tv_todo_time);
                remainTimeView = (TextView) convertView.findViewById(R.id.tv_remain_time);
                lineView = convertView.findViewById(R.id.view_line);

            }
        }

        /**
         * Caches an expired row's content, time and divider views for reuse on recycling.
         */
        class ExpiredViewHolder {
            TextView contentView;
            TextView timeView;
            View lineView;

            public ExpiredViewHolder(View convertView) {
                contentView = (TextView) convertView.findViewById(R.id.tv_todo_content);
                timeView = (TextView) convertView.findViewById(R.id.tv_todo_time);
                lineView = convertView.findViewById(R.id.view_line);

            }
        }
    }
}
