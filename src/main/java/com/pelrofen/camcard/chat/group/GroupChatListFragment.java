/*
 * Lists group chats from a cursor loader and, on a tap, either opens the group's chat or, in
 * choice mode, returns the tapped group to the caller. onCreateView builds the list with a spacer
 * header and an empty view. onActivityCreated attaches a cursor adapter that starts with no
 * cursor, and results reach it through GroupChatListLoaderCallbacks, which is built with this
 * fragment. onResume starts loader 0 the first time and restarts it on later resumes, so the list
 * is re-queried each time the screen returns. A long press offers a single remove-from-favourites
 * action, and UnfavoriteTask clears the server flag in the background before clearing the local
 * favorite column.
 */
package com.pelrofen.camcard.chat.group;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.view.RoundRectImageView;
import ui.progress.ProgressDialog2;

public class GroupChatListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    
    ListView listView;
    SimpleCursorAdapter adapter;
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Read from EXTRA_CHOICE_MODE in onCreate; when true, a tap hands the group back to the caller
     * instead of opening its chat.
     */
    private boolean choiceMode = false;
    
    /**
     * Hosts the fragment in an empty container and passes its intent extras through as fragment
     * arguments, so the launcher can request choice mode.
     */
    public static class Activity extends ActionBarActivity {
        GroupChatListFragment fragment = null;
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            
            fragment = new GroupChatListFragment();
            fragment.setArguments(getIntent().getExtras());

            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.replace(R.id.content, fragment, null);
            tran.commit();
        }
        
        @Override
        public void onBackPressed() {
            // canPop returns false and its result is not used, so the default back handling always
            // runs.
            fragment.canPop();
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts without a cursor and binds only the gname column to the name view;
        // bindView adds the background and the avatar.
        adapter = new GroupListAdapter(getActivity(), R.layout.groupchat_list_item,
                null, new String[] { "gname" }, new int[] {R.id.group_name }, 0);
        listView.setAdapter(adapter);
        getActivity();
		com.pelrofen.log.LogAgent2.logEvent(5812);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments!=null) {
            choiceMode = arguments.getBoolean("EXTRA_CHOICE_MODE", false);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.groupchat_list, null);
        listView = (ListView)layout.findViewById(R.id.listView);
        View emptyview=layout.findViewById(R.id.empty_view);
        LinearLayout ll=(LinearLayout) View.inflate(getActivity(),R.layout.listview_head_margin, null);
        // The spacer header shifts every list position by one, which onItemClick corrects for with
        // getHeaderViewsCount.
        listView.addHeaderView(ll);
        listView.setEmptyView(emptyview);
        
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        return layout;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        LoaderManager manager = LoaderManager.getInstance(this);
        // Releases the same loader id 0 that onResume starts.
        manager.destroyLoader(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with one header, a tap at position 3 reads cursor row 2; a tap on the header
        // gives -1, which moveToPosition rejects, so nothing happens.
        int realPos = position - listView.getHeaderViewsCount();
        Cursor cursor = adapter.getCursor();
        if(cursor.moveToPosition(realPos)) {
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String gName = cursor.getString(cursor.getColumnIndex("gname"));
            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            if(choiceMode) {
                // In choice mode the group id, name and icon go back as EXTRA_GROUP_INFO with
                // RESULT_OK, and the host activity finishes; no login check applies on this path.
                Intent data_res = new Intent();
                GroupInfo.GroupInfoData data = new GroupInfo.GroupInfoData();
                data.gid = gid;
                data.gname = gName;
                data.setIcon(icon);
                data_res.putExtra("EXTRA_GROUP_INFO", data);
                getActivity().setResult(Activity.RESULT_OK, data_res);
                getActivity().finish();
                return;
            }
            // When logged in, the chat screen opens with the gid, EXTRA_SESSION_TYPE set to 1 and
            // the session id looked up for this gid; otherwise a dialog created by AppUtils is
            // shown instead.
            if (ChatHelper.isLoggedIn()) {
                Intent intent = new Intent(getActivity(), ChatsDetailFragment.Activity.class);
                intent.putExtra("EXTRA_GROUP_ID", gid);
                long sessionId = ChatHelper.getSessionId(getActivity(), gid);
                intent.putExtra("EXTRA_SESSION_TYPE", 1);
                intent.putExtra("EXTRA_SESSION_ID", sessionId);
                startActivity(intent, null);
            } else {
                DialogFragment dialog = (DialogFragment) AppUtils.createFragment(1, 1);
                dialog.show(getFragmentManager(), "GroupChatListFragment_PreOperationDialogFragment");
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike onItemClick, this goes through the adapter view, which accounts for the header
        // itself; the header row yields null here, and the long press is then not consumed.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        if (cursor == null) {
            return false;
        }
        String gName = cursor.getString(cursor.getColumnIndex("gname"));
        final String gid = cursor.getString(cursor.getColumnIndex("gid"));
        
        final String[] items = {
                getString(R.string.c_group_chat_title_remove_favorite)
            };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(gName);
        // The dialog has a single item, so the listener needs only the gid captured here.
        builder.setItems(items, new GroupDeleteClickListener(this, gid));
        
        AlertDialog dialog = builder.create();
        dialog.show();
        
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume creates the callbacks and calls initLoader; later resumes call
        // restartLoader so the cursor is re-queried, for example after a group was unfavourited.
        if(loaderCallbacks==null) {
            loaderCallbacks = new GroupChatListLoaderCallbacks(this);
            LoaderManager manager = LoaderManager.getInstance(this);
            manager.initLoader(0, null, loaderCallbacks);
        } else {
            LoaderManager manager = LoaderManager.getInstance(this);
            manager.restartLoader(0, null, loaderCallbacks);
        }
    }

    /**
     * Takes the gid as its only parameter and yields the server's ret code, 0 meaning success, or
     * -1 when the request throws BaseException.
     */
    class UnfavoriteTask extends AsyncTask<String, Void, Integer> {

        ProgressDialog2 progressDialog;
        Context appContext;
        
        public UnfavoriteTask(Context context) {
            progressDialog = new ProgressDialog2(context);
            // The content resolver update uses the application context, while the progress dialog
            // uses the context that was passed in.
            appContext = context.getApplicationContext();
        }
        
        @Override
        protected Integer doInBackground(String... params) {
            int result = -1;
            try {
                String gid = params[0];
                
                Stoken stoken = BlockedIMApi.setGroupSaveFlag(gid, 0);
                result = stoken.ret;
                // The local favorite column is cleared only after the server returns 0, so a
                // failed request leaves the database row untouched.
                if (result == 0) {
                    ContentValues values = new ContentValues();
                    values.put("favorite", 0);
                    int updated = appContext.getContentResolver().update(CardContract.Groups.CONTENT_URI, values, "gid=?", new String[]{gid});
                    ChatMediaUtils.logInfo("GroupChatListFragment", "update db favorite " + gid + " =" + updated);
                }
            } catch (BaseException e) {
                e.printStackTrace();
            }
            return Integer.valueOf(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Exceptions from dismiss are caught and logged so the result check below still runs.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any non-zero result, including the -1 from an exception, shows the failure toast,
            // but only while the fragment is still attached to an activity.
            if(result != 0 && getActivity() != null) {
                AppUtils.showFragmentToast(GroupChatListFragment.this, R.string.c_msg_groupchat_msg_action_failed, Toast.LENGTH_LONG);
            }
        }
    }
    
    class GroupListAdapter extends SimpleCursorAdapter {

        AvatarLoader avatarLoader;
        
        public GroupListAdapter(Context context, int layout, Cursor c,
                String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            avatarLoader = AvatarLoader.getInstance(new Handler());
        }
        
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            if(cursor.getPosition() % 2 == 0) {
                view.setBackgroundResource(R.drawable.white_item_background);
            } else {
                view.setBackgroundResource(R.drawable.white_item_background);
            }
            
            RoundRectImageView icon = (RoundRectImageView) view.findViewById(R.id.group_icon);
            String gname = cursor.getString(cursor.getColumnIndex("gname"));
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            // The avatar path is the IM thumbnail directory joined directly to the gid; the load
            // callback is given this adapter and the group name.
            String avatarPath = Const.imThumbDir + gid ;
            avatarLoader.displayAvatar(avatarPath, icon, new GroupAvatarLoadCallback(this, gname));
        }
    }

    /**
     * Returns false; the host activity calls it just before the default back handling.
     */
    public boolean canPop() {
        return false;
    }
}
