/*
 * Loads contact details for RecyclerView holders on a background thread and hands each result back
 * through a Handler. load() binds cache hits at once on the caller's thread. On a miss it tags the
 * holder's root view with the contact id and queues a LoadRequest. A single worker thread, started
 * when the singleton is built, takes requests newest-first, queries the card provider and folds
 * the rows into a Util.ContactInfo. It caches that info by key and posts a ResultPoster. The
 * requests list is both the lock and the wait/notify monitor shared by the two threads. The view
 * tag lets the code drop results for holders rebound in the meantime.
 */
package com.pelrofen.camcard.search.newsearch;

import com.pelrofen.util.DownloadUrlUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.LruCache;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.PhoneKeyUtil;
import com.pelrofen.camcard.infoflow.util.NameFormatUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import phonedata.PhoneDataMerger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public final class ViewHolderLoader implements Runnable {
    /**
     * Single shared loader, created lazily under the class lock in getInstance.
     */
    static ViewHolderLoader sInstance;

    Context context;
    LinkedList<LoadRequest> requests;
    /**
     * Handler that ResultPoster runnables are posted to; views are bound on whatever thread owns
     * it.
     */
    Handler handler;
    /**
     * Holds at most 12 finished ContactInfo objects keyed by the caller's key string; both load()
     * and the worker read it.
     */
    private final LruCache<Object, Util.ContactInfo> cache = new LruCache<>(12);
    /**
     * The worker loop exits when this is false; it is checked each time the worker wakes from
     * waiting.
     */
    boolean running = true;

    private ViewHolderLoader(Context context, Handler handler) {
        this.context = context;
        requests = new LinkedList<>();
        // The worker starts before handler is assigned, but it only touches handler after taking a
        // request, and requests arrive only through load() on the returned instance.
        new Thread(this, "ViewHolderLoader").start();
        this.handler = handler;
    }

    /**
     * Only the context and handler from the first call are used; later calls get the same instance
     * and their arguments are ignored.
     */
    public static ViewHolderLoader getInstance(Context context, Handler handler) {
        synchronized (ViewHolderLoader.class) {
            if (sInstance == null) {
                sInstance = new ViewHolderLoader(context, handler);
            }

            return sInstance;
        }

    }

    /**
     * Returns without doing anything for a non-positive contactId or a null holder. The holder's
     * rootView must already be set, since it carries the tag. With sourceType 0 the worker
     * resolves a second contact through syncCid. withExtras widens the set of rows the worker
     * reads.
     */
    public final void load(int sourceType, long contactId, BaseViewHolder holder, ResultCallback callback, String key, String syncCid, boolean withExtras) {
        if (contactId <= 0 || holder == null) {
            return;
        }

        Util.ContactInfo info = cache.get(key);
        if (info != null) {
            synchronized (requests) {
                // The tag is set even on a cache hit, so a request still queued for this holder's
                // previous contact fails its tag check and is not bound over this result.
                holder.rootView.setTag(R.id.viewholder_id, contactId);
            }
            ((ResultBinder) callback).bind(holder, info);
        } else {
            synchronized (requests) {
                holder.rootView.setTag(R.id.viewholder_id, contactId);
                // Newest request first; drop the oldest when the queue is full
                requests.addFirst(new LoadRequest(sourceType, contactId, holder, callback, key, syncCid, withExtras));
                // Caps the queue at 12: adding a 13th request evicts the oldest, and the holder of
                // that dropped request gets nothing from it unless it is loaded again.
                if (requests.size() > 12) {
                    requests.removeLast();
                }

                // Wakes the worker if it is waiting on an empty queue.
                requests.notify();
            }
        }
    }

    @Override
    public final void run() {
        while (this.running) {
            LoadRequest request;
            synchronized (this.requests) {
                // The worker sleeps only while the queue is empty; an interrupt is logged and the
                // loop carries on.
                if (this.requests.size() <= 0) {
                    try {
                        this.requests.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Checked after waking, so a stopped loader returns before taking a request.
                if (!running) {
                    return;
                }

                // Takes the head of the list, which is the most recently queued request because
                // load() adds to the front.
                request = this.requests.removeFirst();
            }

            // Checked again here because an earlier request with the same key may have filled the
            // cache while this one was queued.
            Util.ContactInfo info = cache.get(request.key);
            if (info == null) {
                info = new Util.ContactInfo();
                long contactId;
                // sourceType 0 looks up the user_id of the type-0 card row whose sync_cid matches,
                // then finds the contact linked to that id. contactId is -1 when the cursor is
                // null or has no row. Any other sourceType uses the requested id, so every row
                // then counts as the resolved contact's row in the switch below.
                if (request.sourceType == 0) {
                    String[] projection = new String[]{"user_id"};
                    Cursor cursor = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, projection, "sync_cid=? AND type=0", new String[]{request.syncCid}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String userId = cursor.getString(0);
                            contactId = ContactSyncUtil.findContactByEcardId(context.getContentResolver(), userId);
                            info.userId = userId;
                        } else {
                            contactId = -1L;
                        }

                        cursor.close();
                    } else {
                        contactId = -1L;
                    }
                } else {
                    contactId = request.contactId;
                }

                // Rows of mimetype 12 and 14 are read only when withExtras is set; otherwise their
                // switch cases never run.
                String selection = "content_mimetype IN (1,19,15,4,24,2)";
                if (request.withExtras) {
                    selection = "content_mimetype IN (1,19,15,14,12,4,24,2)";
                }

                String order = "contact_id ASC ";
                // True when a resolved contact exists; the name case below uses it to decide
                // whether the other contact's names are merged.
                boolean bool = contactId > 0;
                // Query the resolved contact together with the requested one when they differ
                if (bool && contactId != request.contactId) {
                    if (contactId > request.contactId) {
                        order = "contact_id DESC ";
                    }

                    selection = selection + " AND contact_id IN (" + contactId + "," + request.contactId + ")";
                } else {
                    selection = selection + " AND contact_id=" + request.contactId;
                }

                // Within each contact, primary rows come before the others.
                order = order + ",is_primary DESC";
                Cursor cursor =
                        context.getContentResolver().query(CardContract.DataUris.CONTENT_URI, null, selection, null, order);
                int mimetypeColIdx;
                int idColIdx;
                if (cursor != null) {
                    idColIdx = cursor.getColumnIndex("contact_id");
                    mimetypeColIdx = cursor.getColumnIndex("content_mimetype");
                    ArrayList<PhoneData> phoneDatas = new ArrayList<>();
                    ArrayList<PhoneData> ecardPhoneDatas = new ArrayList<>();
                    String title = null;
                    String name = null;
                    // Each mimetype case writes into the shared info. Phones are collected into
                    // two lists that are merged after the loop.
                    while (cursor.moveToNext()) {
                        long cid = cursor.getLong(idColIdx);
                        int mimeType = cursor.getInt(mimetypeColIdx);
                        String data1;
                        String data5;
                        switch (mimeType) {
                            case 1:
                                data1 = cursor.getString(cursor.getColumnIndex("data1"));
                                if (!TextUtils.isEmpty(data1)) {
                                    // Whitespace-free copy of the full name, compared later
                                    // against names already collected.
                                    String processName = data1.replaceAll("\\s+", "");
                                    String lastName = cursor.getString(cursor.getColumnIndex("data2"));
                                    String middleName = cursor.getString(cursor.getColumnIndex("data3"));
                                    String firstName = cursor.getString(cursor.getColumnIndex("data5"));
                                    String phoneticMiddle = cursor.getString(cursor.getColumnIndex("data6"));
                                    String phoneticLast = cursor.getString(cursor.getColumnIndex("data4"));
                                    // The resolved contact's name row replaces any name set so
                                    // far. It builds both orders from the parts, or uses data1 for
                                    // all three names when every part is empty. continue moves on
                                    // to the next row.
                                    if (contactId == cid) {
                                        if (!TextUtils.isEmpty(lastName) || !TextUtils.isEmpty(middleName)
                                                || !TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(phoneticMiddle)
                                                || !TextUtils.isEmpty(phoneticLast)) {
                                            info.formattedName = Util.buildName(phoneticLast, lastName, firstName,
                                                    middleName, phoneticMiddle, false);
                                            info.reversedName = Util.buildName(phoneticLast, lastName, firstName,
                                                    middleName, phoneticMiddle, true);
                                            if (Util.useDefaultNameOrder(phoneticLast, middleName, firstName, lastName, phoneticMiddle)) {
                                                info.displayName = info.formattedName;
                                            } else {
                                                info.displayName = info.reversedName;
                                            }
                                        } else {
                                            info.displayName = info.formattedName = info.reversedName = data1;
                                        }

                                        continue;
                                    }

                                    // A row of the other contact is merged when there is no
                                    // resolved contact or it has name parts. With no name yet, the
                                    // built name is taken. Otherwise "(built name)" is appended
                                    // unless the current name, spaces removed and lowercased,
                                    // equals this row's data1 treated the same way. Example:
                                    // current "John Smith" and data1 "john smith" gives no change,
                                    // while data1 "Jon Smith" gives "John Smith(…)".
                                    if (!bool || !TextUtils.isEmpty(lastName) || !TextUtils.isEmpty(middleName)
                                            || !TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(phoneticMiddle)
                                            || !TextUtils.isEmpty(phoneticLast)) {
                                        String formattedName = Util.buildName(phoneticLast, lastName, firstName,
                                                middleName, phoneticMiddle, false);
                                        String reversedName = Util.buildName(phoneticLast, lastName, firstName,
                                                middleName, phoneticMiddle, true);
                                        if (TextUtils.isEmpty(info.formattedName)) {
                                            info.formattedName = formattedName;
                                        } else if (!TextUtils.equals(info.formattedName.replaceAll("\\s+", "").toLowerCase(), processName.toLowerCase())) {
                                            info.formattedName = info.formattedName + "(" + formattedName + ")";
                                        }

                                        if (TextUtils.isEmpty(info.reversedName)) {
                                            info.reversedName = reversedName;
                                        } else if (!TextUtils.equals(info.reversedName.replaceAll("\\s+", "").toLowerCase(), processName.toLowerCase())) {
                                            info.reversedName = info.reversedName + "(" + reversedName + ")";
                                        }

                                        // The display order is chosen from this row's parts, even
                                        // when the name came from an earlier row.
                                        if (Util.useDefaultNameOrder(phoneticLast, middleName, firstName, lastName, phoneticMiddle)) {
                                            info.displayName = info.formattedName;
                                        } else {
                                            info.displayName = info.reversedName;
                                        }
                                    }
                                }
                                break;
                            case 2:
                                // data3 is the phone label and data2 the numeric type. The type
                                // stays 0 when data2 is empty or does not parse as an integer.
                                data5 = cursor.getString(cursor.getColumnIndex("data3"));
                                data1 = cursor.getString(cursor.getColumnIndex("data2"));
                                int type = 0;
                                try {
                                    if (!TextUtils.isEmpty(data1)) {
                                        type = Integer.valueOf(data1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                data1 = cursor.getString(cursor.getColumnIndex("data1"));
                                if (!TextUtils.isEmpty(data1)) {
                                    PhoneData phoneData = new PhoneData(data1, type, data5);
                                    // A comparison key from the normalized number is set on each
                                    // phone, for PhoneDataMerger to match numbers across the two
                                    // lists.
                                    phoneData.setCompareData(PhoneKeyUtil.toCompareKey(PhoneKeyUtil.normalize(phoneData.getValue())));
                                    // The resolved contact's phones are marked as e-card and kept
                                    // apart from the other contact's phones.
                                    if (contactId == cid) {
                                        phoneData.setIsECard(true);
                                        ecardPhoneDatas.add(phoneData);
                                    } else {
                                        phoneData.setIsECard(false);
                                        phoneDatas.add(phoneData);
                                    }
                                }
                                break;
                            case 4:
                                // A row of the resolved contact is skipped when data13 or data14
                                // is positive and data16 is not 1.
                                if (contactId == cid) {
                                    long totalDownSize = cursor.getLong(cursor.getColumnIndex("data13"));
                                    long downSize = cursor.getLong(cursor.getColumnIndex("data14"));
                                    int status = cursor.getInt(cursor.getColumnIndex("data16"));
                                    if ((totalDownSize > 0L || downSize > 0L) && status != 1) {
                                        continue;
                                    }
                                }

                                data1 = cursor.getString(cursor.getColumnIndex("data4"));
                                data5 = cursor.getString(cursor.getColumnIndex("data6"));
                                // Company (data4) and job title (data6) are joined with commas,
                                // skipping values already contained as a substring. Example:
                                // "Acme" then "Acme Ltd" gives "Acme,Acme Ltd", and a later "Acme"
                                // changes nothing.
                                if (!TextUtils.isEmpty(data1)) {
                                    if (TextUtils.isEmpty(info.company)) {
                                        info.company = data1;
                                    } else if (!info.company.contains(data1)) {
                                        info.company = info.company + "," + data1;
                                    }
                                }

                                if (!TextUtils.isEmpty(data5)) {
                                    if (TextUtils.isEmpty(info.jobTitle)) {
                                        info.jobTitle = data5;
                                    } else if (!info.jobTitle.contains(data5)) {
                                        info.jobTitle = info.jobTitle + "," + data5;
                                    }
                                }
                                break;
                            case 12:
                                data1 = cursor.getString(cursor.getColumnIndex("data5"));
                                int imageId = cursor.getInt(cursor.getColumnIndex("data4"));
                                String companyName;
                                // The resolved contact's row fills the e-card image fields, with a
                                // download URL built from data6. Other rows fill the card image
                                // fields.
                                if (contactId == cid) {
                                    info.ecardImagePath = data1;
                                    info.ecardImageId = imageId;
                                    companyName = cursor.getString(cursor.getColumnIndex("data6"));
                                    info.ecardImage = DownloadUrlUtil.getDownloadUrl(context, companyName);
                                } else {
                                    info.cardImagePath = data1;
                                    info.cardImageId = imageId;
                                    companyName = cursor.getString(cursor.getColumnIndex("data1"));
                                    if (!TextUtils.isEmpty(companyName)) {
                                        // When the stored image path is empty or its file is
                                        // missing, the path is rebuilt under PathConstants.IMAGE_DIR from
                                        // data1 and written back to the provider.
                                        if (TextUtils.isEmpty(info.cardImagePath) || !(new File(info.cardImagePath)).exists()) {
                                            String tmp = Util.getFileName(companyName);
                                            // The provider is written only when the rebuilt path
                                            // differs from the stored one. The update runs on this
                                            // worker thread and targets the requested contact's
                                            // mimetype-12 rows.
                                            if (!TextUtils.equals(info.cardImagePath, PathConstants.IMAGE_DIR + tmp)) {
                                                info.cardImagePath = PathConstants.IMAGE_DIR + tmp;
                                                ContentValues values = new ContentValues();
                                                values.put("data5", info.cardImagePath);
                                                context.getContentResolver().update(CardContract.DataUris.CONTENT_URI, values,
                                                        "content_mimetype=12 AND contact_id=" + request.contactId, null);
                                            }
                                        }
                                    }
                                }
                                break;
                            case 14:
                                data5 = cursor.getString(cursor.getColumnIndex("data1"));
                                // The last such row wins. A non-empty value only matters after the
                                // loop, where it clears cardImagePath.
                                name = data5;
                                break;
                            case 15:
                                // Each row of the resolved contact overwrites the extra text and
                                // label, so the last one in sort order wins. The other contact's
                                // rows only fill extraText when it is still empty.
                                if (contactId == cid) {
                                    info.extraText = cursor.getString(cursor.getColumnIndex("data1"));
                                    data1 = cursor.getString(cursor.getColumnIndex("data4"));
                                    info.extraLabel = NameFormatUtil.format(data1);
                                } else {
                                    if (TextUtils.isEmpty(info.extraText)) {
                                        info.extraText = cursor.getString(cursor.getColumnIndex("data1"));
                                    }
                                }
                                break;
                            case 24:
                                data5 = cursor.getString(cursor.getColumnIndex("data7"));
                                // The last such row's data7 is kept as a fallback for any name
                                // still empty after the loop.
                                title = data5;
                        }
                    }

                    cursor.close();
                    // The resolved contact's phones are passed first, the other contact's second.
                    info.phones = PhoneDataMerger.merge(ecardPhoneDatas, phoneDatas);
                    if (TextUtils.isEmpty(info.displayName) && !TextUtils.isEmpty(title)) {
                        info.displayName = title;
                    }

                    if (TextUtils.isEmpty(info.reversedName) && !TextUtils.isEmpty(title)) {
                        info.reversedName = title;
                    }

                    if (TextUtils.isEmpty(info.formattedName) && !TextUtils.isEmpty(title)) {
                        info.formattedName = title;
                    }

                    // Any non-empty value from a mimetype-14 row drops the card image path
                    // gathered above.
                    if (!TextUtils.isEmpty(name)) {
                        info.cardImagePath = null;
                    }
                }

                // Cached even when the data cursor was null. Later loads for this key then reuse
                // the mostly empty info instead of querying again.
                cache.put(request.key, info);
            }

            // The result is cached either way, but it is posted only if the holder still shows
            // this contact. ResultPoster repeats the check because the holder can be rebound
            // before the posted runnable runs.
            if (request.holder.rootView.getTag(R.id.viewholder_id).equals(request.contactId)) {
                this.handler.post(new ResultPoster(request, info));
            }
        }

    }

    /**
     * Carries no methods; both binding sites cast it to ResultBinder, so a callback of any other
     * type fails with ClassCastException.
     */
    public interface ResultCallback {
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * The view whose tag under R.id.viewholder_id holds the contact id last requested for this
         * holder. The constructor does not set it, so callers must assign it before load().
         */
        public View rootView;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Arguments of one load() call, carried from the queue to the worker and then to ResultPoster.
     */
    public static final class LoadRequest {
        long contactId;
        BaseViewHolder holder;
        ViewHolderLoader.ResultCallback callback;
        String key;
        String syncCid;
        int sourceType;
        boolean withExtras;

        public LoadRequest(int sourceType, long contactId, BaseViewHolder holder, ResultCallback callback, String key, String syncCid, boolean withExtras) {
            this.contactId = contactId;
            this.holder = holder;
            this.callback = callback;
            this.key = key;
            this.syncCid = syncCid;
            this.sourceType = sourceType;
            this.withExtras = withExtras;
        }
    }
}
