/*
 * Loads the avatar, title and subtitle for recommendation rows on one background thread and hands
 * the results back through a Handler. loadAvatar binds a cached result at once. Otherwise it tags
 * the row with the entity id and pushes a LoadRequest onto a bounded queue, which it shares with
 * run under the queue's monitor. run takes each request, fills the entity from the contact
 * provider, decodes the avatar and caches the result by download file name. It posts a
 * BindRunnable only while the row still carries that entity's id.
 */
package com.pelrofen.camcard.message.fragment;


import androidx.collection.LruCache;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.message.entity.RecommendEntity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.LinkedList;

public class AvatarLoader implements Runnable {

    static AvatarLoader instance;

    boolean running;
    Thread thread;
    LinkedList<LoadRequest> queue;
    /**
     * Caps both the pending queue and the cache; LruCache's default sizeOf counts each entry as 1,
     * so at most 12 results stay cached.
     */
    int maxQueueSize = 12;
    /**
     * Keyed by the entity's downloadFile, so entities sharing that name share one result.
     */
    private final LruCache<Object, AvatarResult> bitmapCache = new LruCache<Object, AvatarLoader.AvatarResult>(
            this.maxQueueSize);
    Handler handler;
    Context context;

    public static class AvatarResult {

        public String title;
        public String subtitle;
        public Bitmap avatar = null;
    }

    /**
     * Starts the worker thread at once; it waits on the empty queue until loadAvatar adds work.
     */
    private AvatarLoader(Context context, Handler handler) {
        running = true;
        this.context = context;
        this.queue = new LinkedList<AvatarLoader.LoadRequest>();
        this.thread = new Thread(this, "ViewHolderLoader");
        this.thread.start();
        this.handler = handler;
    }

    /**
     * Only the first call builds the loader, so the context and handler passed in later calls are
     * ignored.
     */
    public static AvatarLoader getInstance(Context context, Handler handler) {
        synchronized (AvatarLoader.class) {
            if (instance == null) {
                instance = new AvatarLoader(context, handler);
            }
            return instance;
        }
    }

    @Override
    public void run() {
        while (this.running) {
            LoadRequest request;
            synchronized (this.queue) {
                if (this.queue.size() <= 0) {
                    try {
                        this.queue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!this.running) {
                    return;
                }
                // Takes the newest request, since loadAvatar adds at the front.
                request = this.queue.removeFirst();
            }
            // A cache hit skips the provider query and the decoding.
            AvatarResult tag = this.bitmapCache.get(request.entity.downloadFile);
            if (tag == null) {
                RecommendEntity centity = request.entity;
                Cursor cursor;
                // Only a positive contact id is looked up; the query returns rows of three data
                // types, which the switch below handles.
                if (centity.contactId > 0) {
                    cursor = this.context.getContentResolver().query(
                            ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, centity.contactId), null,
                            "content_mimetype IN(15,1,4)", null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex("content_mimetype");
                        int columnIndex2 = cursor.getColumnIndex("data1");
                        while (cursor.moveToNext()) {
                            switch (cursor.getInt(columnIndex)) {
                                case 1:
                                    centity.name = cursor.getString(columnIndex2);
                                    break;
                                case 4:
                                    // Only the first type 4 row sets company and position, because
                                    // later rows find company already set.
                                    if (centity.company == null) {
                                        centity.company = cursor.getString(cursor.getColumnIndex("data6"));
                                        centity.position = cursor.getString(cursor.getColumnIndex("data4"));
                                    }
                                    break;
                                case 15:
                                    centity.avatarPath = cursor.getString(columnIndex2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        cursor.close();
                    }
                } else {
                    CardRecommendListFragment.markNoContact(centity);
                }
                tag = new AvatarResult();
                // A missing path and a file that fails to decode both fall back to the bundled
                // default avatar drawable.
                if (centity.avatarPath == null) {
                    tag.avatar = BitmapFactory.decodeResource(request.holder.subtitleView.getResources(),
                            R.drawable.ic_mycard_avatar_add);
                } else {
                    tag.avatar = BitmapFactory.decodeFile(centity.avatarPath);
                    if (tag.avatar == null) {
                        tag.avatar = BitmapFactory.decodeResource(request.holder.subtitleView.getResources(),
                                R.drawable.ic_mycard_avatar_add);
                    }
                }
                tag.subtitle = centity.position;
                tag.title = centity.company;
                String tag2 = centity.name;
                // Cached even if the row has since moved on, so a later loadAvatar for the same
                // file hits the cache.
                this.bitmapCache.put(centity.downloadFile, tag);
            }
            // loadAvatar may have retagged this row for another entity while the load ran; posting
            // only on a match keeps a stale result off the row, and BindRunnable checks again on
            // the handler's thread.
            if (request.holder.rootView.getTag(R.id.cardrecommendlist_id).equals(
                    request.entity.id)) {
                this.handler.post(new BindRunnable(this, request, tag));
            }
        }
    }

    public static class LoadRequest {

        CardRecommendListFragment.ItemViewHolder holder;
        Callback callback;
        RecommendEntity entity;

        public LoadRequest(CardRecommendListFragment.ItemViewHolder itemViewHolder, Callback callback,
                           RecommendEntity centity) {
            this.holder = itemViewHolder;
            this.callback = callback;
            this.entity = centity;
        }
    }

    public interface Callback {
    }

    /**
     * On a cache hit the callback is cast to AvatarBinder here, and BindRunnable casts it the same
     * way.
     */
    public void loadAvatar(CardRecommendListFragment.ItemViewHolder holder, RecommendEntity entity, Callback callback) {
        if (entity == null || holder == null) {
            return;
        }
        AvatarResult tag = this.bitmapCache.get(entity.downloadFile);
        if (tag != null) {
            // Setting the tag before binding makes a load still in flight for an older entity see
            // a mismatch, so it leaves this row alone.
            holder.rootView.setTag(R.id.cardrecommendlist_id, Long.valueOf(entity.id));
            ((AvatarBinder) callback).bindView(holder, tag);
            return;
        }
        synchronized (this.queue) {
            holder.rootView.setTag(R.id.cardrecommendlist_id, Long.valueOf(entity.id));
            // Newest requests go first; with 12 pending, a 13th add drops the oldest from the
            // back.
            this.queue.addFirst(new LoadRequest(holder, callback, entity));
            if (this.queue.size() > this.maxQueueSize) {
                this.queue.removeLast();
            }
            // Wakes the worker if it is waiting on the empty queue.
            this.queue.notify();
        }
    }
}
