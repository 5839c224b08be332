package com.pelrofen.camcard.main;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.util.executor.AppExecutors;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Loads what a card list row shows of a card (name, company, created date, card picture,
 * thumbnail and avatar paths) from the card database off the main thread, keeps it by the row's
 * key, and hands it to the row's binder on the handler's thread. A row that has been given another
 * card meanwhile is left alone.
 */
public class CardThumbLoader {

    /** A list row that this loader fills; itemView is the row's view. */
    public static class ViewHolderBase {
        public View itemView;
        String loadKey;
    }

    /** Fills a row from the loaded card. */
    public interface ViewBinder {
        void bindItem(ViewHolderBase holder, Util.CardSummary item);
    }

    private static CardThumbLoader instance;

    private final Context context;
    private final Handler handler;
    private final LruCache<String, Util.CardSummary> cache = new LruCache<String, Util.CardSummary>(200);

    CardThumbLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public static synchronized CardThumbLoader getInstance(Context context, Handler handler) {
        if (instance == null || handler != null && instance.handler != handler) {
            instance = new CardThumbLoader(context.getApplicationContext(), handler);
        }
        return instance;
    }

    /**
     * Binds the card cardId to holder: at once when key is cached, else once it is read. key
     * changes with the card's last change, so an edited card is read again. cardType is the
     * contacts row's cardtype (0 a captured card, else an e-card); loadEcardAvatar lets an
     * e-card's avatar stand as its IM avatar.
     */
    public void loadThumb(long cardId, ViewHolderBase holder, String key, String cloudId, int cardType,
            boolean loadEcardAvatar, ViewBinder binder) {
        holder.loadKey = key;
        Util.CardSummary cached = cache.get(key);
        if (cached != null) {
            binder.bindItem(holder, cached);
            return;
        }
        AppExecutors.getInstance().getLoadExecutor().execute(
                new LoadTask(cardId, holder, key, cardType, loadEcardAvatar, binder));
    }

    Util.CardSummary readCard(long cardId, int cardType, boolean loadEcardAvatar) {
        Util.CardSummary item = new Util.CardSummary();
        item.cardId = cardId;
        item.avatarIcon = R.drawable.default_card;
        item.imAvatarIcon = R.drawable.noavatar;
        Cursor card = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[] {"created_date"}, "_id=?", new String[] {String.valueOf(cardId)}, null);
        if (card != null) {
            if (card.moveToFirst() && !card.isNull(0)) {
                item.createdTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(card.getLong(0)));
            }
            card.close();
        }
        Cursor data = context.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"content_mimetype", "data1", "data2", "data3", "data4", "data5", "data6", "is_primary"},
                "contact_id=? AND content_mimetype IN(1,4,12,15)", new String[] {String.valueOf(cardId)}, null);
        if (data == null) {
            return item;
        }
        String title = null;
        while (data.moveToNext()) {
            switch (data.getInt(0)) {
                case 1:
                    // data1 the formatted name; data2 given and data3 family name
                    item.name = data.getString(1);
                    item.alternateName = joinNames(data.getString(3), data.getString(2), item.name);
                    break;
                case 4:
                    // data6 company, data4 title; the primary company goes first
                    if (item.tagText == null || data.getInt(7) > 0) {
                        item.tagText = data.getString(6);
                        title = data.getString(4);
                    }
                    break;
                case 12:
                    // data1 the card picture, data5 its thumbnail
                    item.cardImagePath = data.getString(1);
                    item.cardThumbPath = data.getString(5);
                    break;
                case 15:
                    // data1 the avatar, data5 the large avatar's address
                    item.avatarPath = data.getString(1);
                    if (cardType != 0 && loadEcardAvatar) {
                        item.imAvatarPath = data.getString(1);
                        item.imAvatarUrl = data.getString(5);
                    }
                    break;
            }
        }
        data.close();
        if (TextUtils.isEmpty(item.tagText)) {
            item.tagText = title;
        }
        item.highlightText = item.name;
        return item;
    }

    private static String joinNames(String family, String given, String fallback) {
        if (TextUtils.isEmpty(family) && TextUtils.isEmpty(given)) {
            return fallback;
        }
        return (TextUtils.isEmpty(given) ? "" : given + " ") + (family == null ? "" : family);
    }

    class LoadTask implements Runnable {
        final long cardId;
        final ViewHolderBase holder;
        final String key;
        final int cardType;
        final boolean loadEcardAvatar;
        final ViewBinder binder;

        LoadTask(long cardId, ViewHolderBase holder, String key, int cardType, boolean loadEcardAvatar,
                ViewBinder binder) {
            this.cardId = cardId;
            this.holder = holder;
            this.key = key;
            this.cardType = cardType;
            this.loadEcardAvatar = loadEcardAvatar;
            this.binder = binder;
        }

        @Override
        public void run() {
            final Util.CardSummary item = readCard(cardId, cardType, loadEcardAvatar);
            cache.put(key, item);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.equals(key, holder.loadKey)) {
                        binder.bindItem(holder, item);
                    }
                }
            });
        }
    }
}
