/*
 * Lists recommended cards from the message provider and acts on them. onCreateView connects a
 * ListView to AdapterHolder and starts a thread that runs loadRecommendations. That method reads
 * the rows and posts each one to the handler as message 7, without touching entities from its own
 * thread. Each row's button gets an ExtBtnClickListener that holds that button and its progress
 * bar, and a long press opens a dialog whose DeleteConfirmListener holds the chosen entity.
 * requestExchange reports each stage to the handler as a numbered message, and onExchangeRequested
 * stores the new status and posts again.
 */
package com.pelrofen.camcard.message.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.message.entity.RecommendEntity;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cards recommended to the user (message rows of type 7). Each row shows the person of the
 * card and a button that asks its owner to exchange cards (status 1) or opens the saved card
 * (status 3); a long press removes the recommendation.
 */
public class CardRecommendListFragment extends Fragment implements AdapterView.OnItemLongClickListener {

    /** Status of a recommendation once an exchange has been asked for. */
    static final int STATUS_REQUESTED = 2;

    /**
     * The adapter reads its size, items and ids straight from this list, so any change needs a
     * notify on the adapter before the list next draws.
     */
    final ArrayList<RecommendEntity> entities = new ArrayList<RecommendEntity>();
    AdapterHolder adapter;
    /**
     * Receives every message posted in this class and is also handed to AvatarLoader. The codes
     * used here are 7, 10 to 14 and 16.
     */
    final Handler handler = new RecommendHandler(this);

    /** A row's entity with its button and progress bar, while an exchange for it runs. */
    public static class ExchangeItem {
        RecommendEntity entity;
        Button button;
        ProgressBar progressBar;
    }

    /** The views of one row. */
    public static class ItemViewHolder {
        View rootView;
        ImageView avatarView;
        /** The person, as the message's row names them (data4). */
        TextView nameView;
        TextView titleView;
        TextView subtitleView;
        Button button;
        ProgressBar progressBar;
    }

    /** The rows of the list; the avatar, company and title are read in the background. */
    static class AdapterHolder extends BaseAdapter {
        final CardRecommendListFragment fragment;
        final AvatarBinder binder = new AvatarBinder(this);

        AdapterHolder(CardRecommendListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            return fragment.entities.size();
        }

        @Override
        public Object getItem(int position) {
            return fragment.entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the message rows' _id values, so they are unique for each
            // recommendation.
            return fragment.entities.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // A new row inflates its views and looks them up once, keeping them as its tag; a
            // recycled row reuses that holder. The click listener is bound once per view with only
            // the button and bar, while the entity is set on the button's tag at every bind below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_recommend, parent,
                        false);
                holder = new ItemViewHolder();
                holder.rootView = convertView;
                holder.avatarView = (ImageView) convertView.findViewById(R.id.img_recommend_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_recommend_name);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_recommend_title);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_recommend_subtitle);
                holder.button = (Button) convertView.findViewById(R.id.btn_recommend_action);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_recommend_action);
                holder.button.setOnClickListener(new ExtBtnClickListener(this, holder.button, holder.progressBar));
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            RecommendEntity entity = fragment.entities.get(position);
            holder.nameView.setText(entity.cardId);
            // Title and subtitle are cleared and the bar is hidden because a recycled row may
            // still carry the previous entity's text and progress; the background load fills these
            // again.
            holder.titleView.setText(null);
            holder.subtitleView.setText(null);
            holder.progressBar.setVisibility(View.GONE);
            // This tag is what ties a recycled row's once-bound listener to the recommendation now
            // shown.
            holder.button.setTag(entity);
            // Status 1 offers an exchange and status 3 opens the saved card. Any other value, such
            // as 2 once a request was stored, hides the button.
            if (entity.status == 1) {
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText(R.string.c_im_chat_btn_exchange_card);
            } else if (entity.status == 3) {
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText(R.string.c_recommend_view_card);
            } else {
                holder.button.setVisibility(View.GONE);
            }
            // Started on every bind, with the application context, the fragment's handler, the
            // row's holder and entity, and the adapter's binder.
            AvatarLoader.getInstance(parent.getContext().getApplicationContext(), fragment.handler)
                    .loadAvatar(holder, entity, binder);
            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_card_recommend_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_card_recommend);
        // The empty text shows whenever entities is empty, including before the first message 7
        // arrives.
        listView.setEmptyView(view.findViewById(R.id.tv_card_recommend_empty));
        adapter = new AdapterHolder(this);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        // The provider query and contact lookups run off the main thread, and the list fills as
        // the rows are posted.
        new Thread(new ReloadRunnable(this)).start();
        return view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The entity is picked by position with no header offset, and the confirm listener keeps
        // this entity.
        RecommendEntity entity = entities.get(position);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_title)
                .setMessage(R.string.c_recommend_delete_confirm)
                .setPositiveButton(R.string.ok_button, new DeleteConfirmListener(this, entity))
                .setNegativeButton(R.string.cancle_button, null)
                .show();
        // Returning true consumes the long press.
        return true;
    }

    /**
     * Reads the downloaded recommendations, newest first, and hands them to the list one by one.
     * Runs on a background thread.
     */
    void loadRecommendations() {
        // getActivity returns null once the fragment is detached, and then nothing is loaded.
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // Selects only type-7 rows whose card was downloaded (data_is_download=1), with the newest
        // time first.
        Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "7");
        Cursor cursor = context.getContentResolver().query(uri, null, "data_is_download=1", null, "time DESC");
        // A null cursor ends the load and leaves the list empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            RecommendEntity entity = new RecommendEntity();
            entity.id = cursor.getLong(cursor.getColumnIndex("_id"));
            entity.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            entity.title = cursor.getString(cursor.getColumnIndex("data1"));
            entity.url = cursor.getString(cursor.getColumnIndex("data2"));
            entity.createTime = cursor.getString(cursor.getColumnIndex("data3"));
            entity.cardId = cursor.getString(cursor.getColumnIndex("data4"));
            entity.status = cursor.getInt(cursor.getColumnIndex("data6"));
            entity.userId = cursor.getString(cursor.getColumnIndex("data7"));
            entity.downloadFile = cursor.getString(cursor.getColumnIndex("data_download_file"));
            entity.subType = cursor.getInt(cursor.getColumnIndex("robot_sub_type"));
            entity.sourceType = cursor.getString(cursor.getColumnIndex("robot_vcf_source_type"));
            entity.robotMsgId = cursor.getString(cursor.getColumnIndex("robot_msg_id"));
            // The contact is looked up only for rows that have a user id; all other rows keep
            // contactId 0.
            if (!TextUtils.isEmpty(entity.userId)) {
                entity.contactId = ChatHelper.getContactIdByUserId(context, entity.userId);
            }
            // Each row is posted as message 7 carrying its entity, so the list can grow row by row
            // instead of all at the end.
            handler.sendMessage(handler.obtainMessage(7, entity));
        }
        cursor.close();
    }

    /**
     * Fills the person of a recommendation that is no local card from the card file it came with
     * (card.vcf in its folder); leaves it as it is when there is none.
     */
    static void markNoContact(RecommendEntity entity) {
        // The folder is cardRecommendDir joined directly to downloadFile; for example,
        // downloadFile "abc" gives cardRecommendDir + "abc", with card.vcf inside it.
        File vcf = new File(CardExchangeUtil.cardRecommendDir + entity.downloadFile, "card.vcf");
        if (!vcf.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(vcf);
            // Only the first vCard entry and its first organization are used. With no
            // organizations, company and position stay as they were.
            List<VCardEntry> cards = VCard.parse(in);
            if (cards != null && cards.size() > 0) {
                VCardEntry card = cards.get(0);
                entity.name = card.getDisplayName();
                List<VCardEntry.OrganizationData> orgs = card.getOrganizationList();
                if (orgs != null && orgs.size() > 0) {
                    entity.company = orgs.get(0).companyName;
                    entity.position = orgs.get(0).titleName;
                }
            }
        } catch (IOException e) {
            // A read error is only printed, and any field already set, such as the name, is kept.
            e.printStackTrace();
        } finally {
            Util.closeQuietly(in);
        }
    }

    /**
     * Asks the owner of a recommended card to exchange cards with the user's own card; runs on a
     * background thread. The row shows progress meanwhile; with no card of the user's own, the user
     * is sent to make one.
     */
    void requestExchange(ExchangeItem item) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // Message 12 is posted first, before any check is made.
        handler.sendMessage(handler.obtainMessage(12, item));
        // A card id of 0 or below means the user has no card. Then 13 and 11 are posted and no
        // request is sent.
        if (Util.getMyCardId(context) <= 0) {
            handler.sendMessage(handler.obtainMessage(13, item));
            handler.sendEmptyMessage(11);
            return;
        }
        // withVcf tells the request whether card.vcf exists in this recommendation's folder.
        boolean withVcf = new File(CardExchangeUtil.cardRecommendDir + item.entity.downloadFile, "card.vcf").exists();
        String result = CardExchangeUtil.requestExchangeFromCard(item.entity.userId, item.entity.downloadFile,
                context, item.entity.subType, withVcf);
        // A non-null result counts as success and posts 10. A null result posts 13 and then 14.
        if (result != null) {
            handler.sendMessage(handler.obtainMessage(10, item));
        } else {
            handler.sendMessage(handler.obtainMessage(13, item));
            handler.sendEmptyMessage(14);
        }
    }

    /** Keeps that an exchange was asked for (data6), then hides the row's button. */
    void onExchangeRequested(ExchangeItem item) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Status 2 goes into data6, the column loadRecommendations reads as status, so a reload
        // also hides the button.
        values.put("data6", STATUS_REQUESTED);
        context.getContentResolver().update(MessageContract.CONTENT_URI, values, "_id=?",
                new String[] {String.valueOf(item.entity.id)});
        // The in-memory entity is updated too, so the next bind hides the button without a reload.
        item.entity.status = STATUS_REQUESTED;
        handler.sendMessage(handler.obtainMessage(16, item));
    }

    public static class Activity extends ActionBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            setTitle(R.string.c_text_recommend_title);
            // The fragment is added only on first creation. After a recreate the fragment manager
            // restores it, and adding it again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, new CardRecommendListFragment()).commit();
            }
        }
    }
}
