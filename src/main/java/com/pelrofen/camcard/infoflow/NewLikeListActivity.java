package com.pelrofen.camcard.infoflow;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import java.util.ArrayList;
import java.util.List;

/**
 * The new likes that the info-flow list's header counts (notices of type 18 with data2 1 and
 * status 0, data1 the post's id, data3 its like count): one row per liked post, named by its text in the cached feed (or own posts),
 * with its likes as the latest notice counts them, which opens the post. Opening the screen marks the notices read.
 */
public class NewLikeListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    /** One liked post: its id and its likes. */
    static class LikedPost {
        final String infoId;
        final int count;
        final String text;

        LikedPost(String infoId, int count, String text) {
            this.infoId = infoId;
            this.count = count;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private final List<LikedPost> posts = new ArrayList<>();
    private ArrayAdapter<LikedPost> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, posts);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        new LoadLikesTask(this).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, InfoFlowDetailInfoActivity.class);
        intent.putExtra("EXTRA_INFO_ID", posts.get(position).infoId);
        startActivity(intent);
    }

    /** Reads the unread like notices by post off the main thread, then marks them read. */
    static class LoadLikesTask extends AsyncTask<Void, Void, List<LikedPost>> {
        final NewLikeListActivity activity;
        final Context context;

        LoadLikesTask(NewLikeListActivity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
        }

        @Override
        protected List<LikedPost> doInBackground(Void... voids) {
            List<LikedPost> result = new ArrayList<>();
            String where = "type=18 AND status=0 AND data2=1";
            Cursor c = context.getContentResolver().query(CardContract.Notify.CONTENT_URI,
                    new String[] {"data1", "data3"}, where, null, null);
            if (c != null) {
                List<String> ids = new ArrayList<>();
                List<Integer> counts = new ArrayList<>();
                while (c.moveToNext()) {
                    String infoId = c.getString(0);
                    int i = ids.indexOf(infoId);
                    if (i < 0) {
                        ids.add(infoId);
                        counts.add(c.getInt(1));
                    } else {
                        counts.set(i, c.getInt(1));
                    }
                }
                c.close();
                InfoFlowCacheManager cache = InfoFlowCacheManager.getInstance();
                InfoFlowList feed = cache.loadAllInfoFlows();
                InfoFlowList mine = cache.loadMeInfoFlows();
                for (int i = 0; i < ids.size(); i++) {
                    String post = postText(feed, ids.get(i));
                    result.add(new LikedPost(ids.get(i), counts.get(i), (post.isEmpty() ? postText(mine, ids.get(i)) : post)
                            + context.getString(R.string.cc_info_flow_detail_like_count, counts.get(i))));
                }
            }
            ContentValues read = new ContentValues();
            read.put("status", 1);
            context.getContentResolver().update(CardContract.Notify.CONTENT_URI, read, where, null);
            return result;
        }

        /** The liked post's text as a cached list (the feed's, else the user's own posts) holds it (a link's title for a link), on a line of its own. */
        static String postText(InfoFlowList feed, String infoId) {
            for (InfoFlowList.InfoFlowEntity entity : feed.data != null ? feed.data : new InfoFlowList.InfoFlowEntity[0]) {
                if (entity.info_id != null && entity.info_id.equals(infoId)) {
                    String text = TextUtils.isEmpty(entity.getContent()) ? entity.getWeblinkContent() : entity.getContent();
                    return TextUtils.isEmpty(text) ? "" : text + "\n";
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(List<LikedPost> result) {
            activity.posts.clear();
            activity.posts.addAll(result);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
