/*
 * Shows the user ids in a NotToSeeInfoUserList with names taken from loaded ContactInfo, and lets
 * the user open and remove entries. onCreate shows a progress dialog and starts InfoFlowLoadTask
 * on a new thread. Tapping a row opens BlackTAInfoFragment.Activity for result code 1. A returned
 * delete id is removed from blackList.data, userIds and contactInfoMap, and dataChanged is set.
 * onStop dismisses the dialog and, when dataChanged is set, starts InfoFlowRefreshTask on another
 * thread.
 */
package com.pelrofen.camcard.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.BlackTAInfoFragment;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.NotToSeeInfoUserList;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BlackTAInfoFlowActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    ListView listView = null;

    LinearLayout emptyView;

    BlackTAAdapter adapter = null;
    private boolean dataChanged = false;
    ProgressDialog2 progressDialog;
    /**
     * Loaded contact details keyed by user id. A row whose id has no entry shows an empty name and
     * ignores clicks.
     */
    HashMap<String, ContactInfo> contactInfoMap = new HashMap<String, ContactInfo>();
    /**
     * The adapter is built on this same list, so changing it and then calling notifyDataSetChanged
     * updates the rows.
     */
    LinkedList<String> userIds = new LinkedList<String>();

    InfoFlowViewHolderLoader infoFlowManager;
    /**
     * This handler is passed to the InfoFlowViewHolderLoader in onCreate.
     */
    Handler handler = new BlackTAHandler(this);
    NotToSeeInfoUserList blackList;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only request 1 with a returned intent that carries a delete
        // id is handled.
        if (requestCode == 1 && data != null) {
            String deleteUid = data.getStringExtra("EXTRA_SETTING_NO_SEE_UID_DELETE.DeleteUid");
            if (deleteUid == null) {
                return;
            }
            String uids[] = blackList.data;
            List list = new ArrayList(Arrays.asList(uids));
            for (Iterator iterator = list.iterator(); iterator
                    .hasNext(); ) {
                String uid = (String) iterator.next();
                // Only the first matching id is removed. The break also ends the loop before the
                // iterator is used again after list.remove, which would throw
                // ConcurrentModificationException. Example: ["a","b","c"] with "b" becomes
                // ["a","c"].
                if (uid.equals(deleteUid)) {
                    list.remove(deleteUid);
                    break;
                }
            }
            blackList.data = (String[]) list.toArray(new String[list.size()]);
            // setUserIds refills the list the adapter shows from the shortened array before the
            // adapter is notified.
            setUserIds(blackList.data);
            contactInfoMap.remove(deleteUid);
            adapter.notifyDataSetChanged();
            dataChanged = true;
            // When the last entry is removed, the list is hidden and the empty view shown.
            if (adapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.blacklist);
        emptyView = (LinearLayout) findViewById(R.id.layout_emptyview_ta);
        progressDialog = new ProgressDialog2(this);
        infoFlowManager = InfoFlowViewHolderLoader.getInstance(handler);
        listView = (ListView) findViewById(R.id.list_blacklist);
        listView.setOnItemClickListener(this);
        adapter = new BlackTAAdapter(this, R.layout.blacklist_item, userIds);
        listView.setAdapter(adapter);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        new Thread(new InfoFlowLoadTask(this)).start();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (infoFlowManager != null) {
            // Releases the loader's work when the screen is destroyed.
            infoFlowManager.clear();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactInfo contactInfo = contactInfoMap.get(adapter.getItem(position));
        if (contactInfo != null) {
            Intent intent = new Intent(this, BlackTAInfoFragment.Activity.class);
            intent.putExtra("EXTRA_SETTING_NO_SEE_USER_INFO.User", contactInfo);
            ChatMediaUtils.logInfo("BlackTAInfoFlowActivity", AppUtils.newBuilderOf("userId=").append(contactInfo.getUserId()).toString());
            startActivityForResult(intent, 1);
        }
    }

    protected void onStop() {
        super.onStop();
        progressDialog.dismiss();
        // The refresh thread starts only after at least one removal in this visit.
        if (dataChanged) {
            new Thread(new InfoFlowRefreshTask(this)).start();
        }
    }

    // replaces the user ids, clearing them when the array is null
    static void replaceUserIds(BlackTAInfoFlowActivity activity, String[] as) {
        if (as != null) {
            activity.userIds.clear();
            for (String str : as) {
                activity.userIds.add(str);
            }
        } else {
            activity.userIds.clear();
        }
    }

    /**
     * Routes to replaceUserIds, so a null array empties the list.
     */
    void updateBlackList(String[] as) {
        replaceUserIds(this, as);
    }

    /**
     * Delegates to setUserIds, so a null array keeps the current ids.
     */
    static void callSetUserIds(BlackTAInfoFlowActivity activity, String[] as) {
        activity.setUserIds(as);
    }

    /**
     * A null array leaves the current ids untouched, unlike replaceUserIds, which clears them.
     */
    void setUserIds(String[] as) {
        if (as != null) {
            userIds.clear();
            String[] tmpArray = as;
            int len = tmpArray.length;
            for (int i = 0; i < len; i++) {
                String str = tmpArray[i];
                userIds.add(str);
            }
        }
    }


    /**
     * Binds each user id to a row: the name comes from contactInfoMap, the divider is hidden on
     * the last row, and each bind asks the shared loader to fill the row's holder.
     */
    class BlackTAAdapter extends ArrayAdapter<String> {
        final BlackTAInfoFlowActivity activity = BlackTAInfoFlowActivity.this;
        Context context;
        int layoutRes;

        public BlackTAAdapter(Context context, int resource,
                              LinkedList<String> objects) {
            super(context, resource, objects);
            this.context = context;
            this.layoutRes = resource;
        }

        public View getView(final int position, View cachedView,
                            ViewGroup parent) {
            final BlackTAViewHolder blackHolder;
            // New rows are inflated and their holder stored as the view tag; recycled rows reuse
            // that holder.
            if (cachedView == null) {
                cachedView = View.inflate(this.context, this.layoutRes, null);
                blackHolder = new BlackTAViewHolder(cachedView);
                blackHolder.view = cachedView;
                blackHolder.nameView = ((TextView) cachedView
                        .findViewById(R.id.tv_black_list_item));
                blackHolder.divider = cachedView
                        .findViewById(R.id.line_black_list);
                cachedView.setTag(blackHolder);
            } else {
                blackHolder = (BlackTAViewHolder) cachedView.getTag();
            }
            final String userId = this.getItem(position);
            ContactInfo contactInfo = contactInfoMap.get(userId);
            if (contactInfo != null) {
                blackHolder.nameView.setText(contactInfo.getName());
            } else {
                blackHolder.nameView.setText("");
            }
            // With 3 rows, only position 2 hides its divider.
            if (position == getCount() - 1) {
                blackHolder.divider.setVisibility(View.GONE);
            } else {
                blackHolder.divider.setVisibility(View.VISIBLE);
            }
            // The cache key joins the user id and "BlackTAInfoFlowActivity", and it is passed in
            // both key positions of loadWithFlag.
            String cacheKey = AppUtils.concatTwo(userId, "BlackTAInfoFlowActivity");
            // reset the holder id tag before loading
            blackHolder.view.setTag(R.id.im_viewholder_id, "");
            infoFlowManager.loadWithFlag(userId, true, blackHolder,
                    cacheKey, cacheKey, false, new BlackTANameBinder(this));
            return cachedView;
        }

        /**
         * Extends the loader's ViewHolder so the loader can fill rows built by this adapter.
         */
        class BlackTAViewHolder extends InfoFlowViewHolderLoader.ViewHolder {
            TextView nameView;
            View divider;

            public BlackTAViewHolder(View view) {
                super(view);
            }
        }
    }
}
