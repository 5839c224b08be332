package com.pelrofen.camcard.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.logagent.LogAgent;

public class BlackListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    LinearLayout emptyView;

    ListView listView = null;
    BlackListAdapter adapter = null;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = null;

    int blockedCount = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blacklist);
        listView = (ListView) findViewById(R.id.list_blacklist);
        listView.setOnItemClickListener(this);
        adapter = new BlackListAdapter(this,
                R.layout.blacklist_item,
                null, new String[] {
                }, new int[] {
                });

        listView.setAdapter(adapter);
        emptyView = (LinearLayout) findViewById(R.id.layout_emptyview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(100);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String ta = adapter.getUserIdAt(position);

        Intent intent = new Intent(this, BlackInfoSettingFragment.Activity.class);
        intent.putExtra("EXTRA_USER_ID", ta);
        startActivity(intent);
    }

    protected void onResume() {
        super.onResume();

        if (loaderCallbacks == null) {
            loaderCallbacks = new BlackListLoaderCallbacks(this);
            getSupportLoaderManager().initLoader(100, null, loaderCallbacks);
        } else {
            getSupportLoaderManager().restartLoader(100, null, loaderCallbacks);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogAgent.action("OS_Settings", "blocked_contacts", LogAgent.json().add("blocked_contacts", blockedCount).get());
    }

    public static class BlackListAdapter extends SimpleCursorAdapter {
        private int nameColumn = 2;
        private int userIdColumn = 1;

        /**
         * Constructor
         *
         * @param context  The context where the ListView associated with this
         *                 adapter is running
         * @param layout   resource identifier of a layout file that defines the
         *                 views for this list item. The layout file should include at least
         *                 those named views defined in "to"
         * @param cursor   the cursor, may be null
         * @param from     A list of column names representing the data to bind to
         *                 the UI. Can be null
         * @param to       The views that should display column in the "from"
         *                 parameter. These should all be TextViews. The first N views in this
         *                 list are given the values of the first N columns in the from
         *                 parameter. Can be null.
         */
        public BlackListAdapter(Context context, int layout, Cursor cursor, String[] from,
                                int[] to) {
            super(context, layout, cursor, from, to);
        }

        static class ViewHolder {
            TextView nameView;
            View divider;
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            if (cursor != null) {
                nameColumn = cursor.getColumnIndex("name");
                userIdColumn = cursor.getColumnIndex("user_id");
            }
            return super.swapCursor(cursor);
        }

        public String getUserIdAt(int position) {
            String uid = "";
            Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(position);
                uid = cursor.getString(userIdColumn);
            }
            return uid;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder;
            if (view.getTag(R.id.blacklist_item) == null) {
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.tv_black_list_item);
                holder.divider = view.findViewById(R.id.line_black_list);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if(cursor.getPosition() == cursor.getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            String name = cursor.getString(nameColumn);
            holder.nameView.setText(name);
        }

    }
}
