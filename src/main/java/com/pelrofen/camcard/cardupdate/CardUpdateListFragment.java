/*
 * Lists card update messages, each tied to a local contact, and lets the user open, delete or
 * apply them. A CursorLoader started in onStart and destroyed in onStop queries the message
 * provider. onLoadFinished turns each kept row into a CardUpdateItem, fills in its name, card
 * thumbnail and avatar from the contact data, rebuilds the shared items list, then refreshes
 * CardUpdateAdapter, which draws from that same list. Tapping a row opens a pre-operation dialog
 * whose callback picks the next screen, and a long press offers deletion. The menu action runs
 * UpdateAllCardsTask behind a progress dialog.
 */
package com.pelrofen.camcard.cardupdate;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.entity.CardUpdateEntity;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.message.activity.SendFeedbackTask;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.view.RoundRectImageView;

import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CardUpdateListFragment extends ListFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private CardUpdateAdapter adapter;
    private View emptyView;
    private ImageLoader2 imageLoader;
    /**
     * Rebuilt from scratch on each load; positions here match list positions, which getView and
     * onItemClick rely on.
     */
    private ArrayList<CardUpdateItem> items = new ArrayList<>();
    /**
     * Set the first time a batch of "List" feedback is sent and never cleared, so loader restarts
     * in onStart don't send it again for this fragment instance.
     */
    boolean feedbackSent = false;

    class CardUpdateAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CardUpdateAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CardUpdateListFragment.this.items.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; click handlers work from the position and the view tag
            // instead.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the entity rather than the CardUpdateItem; onItemClick and onItemLongClick
            // cast getItemAtPosition to CardUpdateEntity and depend on this.
            return ((CardUpdateItem) CardUpdateListFragment.this.items.get(position)).entity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A recycled row keeps its ViewHolder in the view tag, so child lookups happen only
            // when a row is first inflated.
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.fragment_updatelist_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.updateList_item_name);
                holder.imageView = (ImageView) view.findViewById(R.id.updateList_item_imageView);
                holder.avatarView = (RoundRectImageView) view.findViewById(R.id.updateList_item_avatar);
                holder.timeText = (TextView) view.findViewById(R.id.updateList_item_time);
                holder.detailText = (TextView) view.findViewById(R.id.updateList_item_detail);
                holder.headerLayout = (LinearLayout) view.findViewById(R.id.updateList_item_header_layout);
                holder.headerText = (TextView) view.findViewById(R.id.updateList_item_header);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            CardUpdateItem item = (CardUpdateItem) CardUpdateListFragment.this.items.get(position);
            // The first row compares against -1, so it always gets a header; because the query
            // sorts by status, equal statuses sit together. For statuses 0, 0, 1, headers show on
            // rows 0 and 2 only.
            int previousIsProcess = position > 0 ? ((CardUpdateItem) CardUpdateListFragment.this.items.get(position - 1)).entity.process_status : -1;
            int process_status = item.entity.process_status;
            // Show a section header where the processing status changes
            if (process_status != previousIsProcess) {
                if (process_status == 0) {
                    holder.headerText.setText(R.string.c_text_cardupdate_request);
                } else if (process_status == 1) {
                    holder.headerText.setText(R.string.c_text_cardupdate_already);
                }
                holder.headerLayout.setVisibility(View.VISIBLE);
            } else {
                holder.headerLayout.setVisibility(View.GONE);
            }
            // The stored time is in seconds and is multiplied by 1000 for the millisecond
            // formatter.
            holder.timeText.setText(ChatHelper.formatTime(CardUpdateListFragment.this.getResources(), item.time * 1000, false));
            Util.d("CardUpdateListFragment", "entity.type=" + item.type);
            holder.nameText.setText(item.name);
            // Visibility is reset on every bind because views are recycled; type 1 then hides the
            // detail and type 3 sets its text.
            holder.detailText.setVisibility(View.VISIBLE);
            int itemType = item.type;
            if (itemType == 1) {
                holder.detailText.setVisibility(View.GONE);
            } else if (itemType == 3) {
                holder.detailText.setText(R.string.c_tips_msg_all_um03);
            }
            // Rows with status 0 get a black name, all other statuses gray.
            if (process_status == 0) {
                AppUtils.setFragmentTextColor(CardUpdateListFragment.this, R.color.color_black, holder.nameText);
            } else {
                AppUtils.setFragmentTextColor(CardUpdateListFragment.this, R.color.color_gray2, holder.nameText);
            }
            // An avatar URL that is null or only whitespace falls back to the card thumbnail in
            // the plain image view; otherwise the round avatar view is used.
            if (item.avatarUrl == null || item.avatarUrl.trim().length() <= 0) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.avatarView.setVisibility(View.GONE);
                // Clearing the drawable stops a recycled row from showing the previous row's image
                // while the new thumbnail loads.
                holder.imageView.setImageDrawable(null);
                AppUtils.logBuilder(new StringBuilder().append("entity.thumb->"), item.thumbUrl, "CardUpdateListFragment");
                CardUpdateListFragment.this.imageLoader.loadImage(item.thumbUrl, holder.imageView, new ThumbnailHolderCallback(this));
            } else {
                holder.imageView.setVisibility(View.GONE);
                holder.avatarView.setVisibility(View.VISIBLE);
                RoundRectImageView roundRectImageView = holder.avatarView;
                roundRectImageView.setVisibility(View.VISIBLE);
                // The add-avatar drawable stays as a placeholder until loadAvatar delivers;
                // ThumbnailPlaceholderCallback restores it when the load yields null.
                roundRectImageView.setImageResource(R.drawable.ic_mycard_avatar_add);
                CardUpdateListFragment.this.imageLoader.loadAvatar(item.avatarUrl, null, null, roundRectImageView, new ThumbnailPlaceholderCallback(this), true, new int[]{CardUpdateListFragment.this.getResources().getDimensionPixelSize(R.dimen.cardupdatelist_item_image_width), CardUpdateListFragment.this.getResources().getDimensionPixelSize(R.dimen.cardupdatelist_item_image_height)}, null, 0, 2);
            }
            // onItemClick reads this tag back to get the contact id of the tapped row.
            view.setTag(R.id.cardUpdate_contactId, Long.valueOf(item.contactId));
            return view;
        }
    }

    class CardUpdateItem {
        public CardUpdateEntity entity;
        public String avatarUrl;
        public long contactId;
        public String name;
        public String thumbUrl;
        public long time;
        public int type;
    }

    class CardUpdateLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        CardUpdateLoaderCallbacks() {
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Uses message type "2", the same type string later passed to
            // MsgFeedbackEntity.parserType.
            Uri uri = AppUtils.buildUri(new StringBuilder(), MessageContract.TYPE_URI_PREFIX, "2");
            FragmentActivity activity = CardUpdateListFragment.this.getActivity();
            // Keeps only rows with data_is_download=1 whose robot_sub_type is not 3. They are
            // sorted by status_process ascending, then newest first, which keeps equal statuses
            // contiguous for the section headers.
            return new CursorLoader(activity, uri, null, "data_is_download=1 AND robot_sub_type!=3", null, "status_process ASC,time DESC");
        }

        public void onLoadFinished(Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            // Cleared before refilling; with a null cursor the list stays empty and the empty view
            // is shown.
            CardUpdateListFragment.this.items.clear();
            List<MsgFeedbackEntity> list2 = new ArrayList<>();
            if (cursor != null) {
                // Column indices are resolved once per load rather than once per row.
                int index_id = cursor.getColumnIndex("_id");
                int index_upgrademasterdata_downloadpath = cursor.getColumnIndex("data_download_file");
                int index_upgrademasterdata_msgid = cursor.getColumnIndex("msg_id");
                int index_upgrademasterdata_updatedetail = cursor.getColumnIndex("data6");
                int index_upgrademasterdata_vcf_id = cursor.getColumnIndex("data1");
                int index_info_process_status = cursor.getColumnIndex("status_process");
                int index_upgrademasterdata_robotfilename = cursor.getColumnIndex("robot_file_name");
                int index_upgrademasterdata_robotfoldername = cursor.getColumnIndex("robot_msg_name");
                int index_upgrademasterdata_robotpersonid = cursor.getColumnIndex("robot_person_id");
                int index_upgrademasterdata_robotcardsource = cursor.getColumnIndex("robot_vcf_source_type");
                int index_upgrademasterdata_robotmsgid = cursor.getColumnIndex("robot_msg_id");
                int index_info_msg_channel_type = cursor.getColumnIndex("msg_channel_type");
                int index_upgrademasterdata_robotsubtype = cursor.getColumnIndex("robot_sub_type");
                int index_message_time = cursor.getColumnIndex("time");
                int index_message_status = cursor.getColumnIndex("status");
                while (cursor.moveToNext()) {
                    CardUpdateItem cardUpdateItem = new CardUpdateItem();
                    cardUpdateItem.entity = new CardUpdateEntity();
                    cardUpdateItem.entity.fileName = cursor.getString(index_upgrademasterdata_downloadpath);
                    cardUpdateItem.entity.msgId = cursor.getString(index_upgrademasterdata_msgid);
                    cardUpdateItem.entity.mUpdateDetail = cursor.getString(index_upgrademasterdata_updatedetail);
                    cardUpdateItem.entity.mVCF_ID = cursor.getString(index_upgrademasterdata_vcf_id);
                    cardUpdateItem.entity.process_status = cursor.getInt(index_info_process_status);
                    cardUpdateItem.entity.robot_file_name = cursor.getString(index_upgrademasterdata_robotfilename);
                    cardUpdateItem.entity.robot_folder_name = cursor.getString(index_upgrademasterdata_robotfoldername);
                    cardUpdateItem.entity.robot_person_id = cursor.getString(index_upgrademasterdata_robotpersonid);
                    cardUpdateItem.entity.robot_vcf_type = cursor.getString(index_upgrademasterdata_robotcardsource);
                    cardUpdateItem.entity.rowId = cursor.getLong(index_id);
                    cardUpdateItem.entity.robotMsgId = cursor.getString(index_upgrademasterdata_robotmsgid);
                    cardUpdateItem.entity.forChannelType = cursor.getInt(index_info_msg_channel_type);
                    // Resolves the local contact from the VCF id; -1 marks a contact that was not
                    // found, as the check below expects.
                    cardUpdateItem.contactId = CardUpdateHelper.getContactIdByVcfId(CardUpdateListFragment.this.getActivity(), cardUpdateItem.entity.mVCF_ID);
                    cardUpdateItem.type = cursor.getInt(index_upgrademasterdata_robotsubtype);
                    cardUpdateItem.entity.robotSubType = cardUpdateItem.type;
                    cardUpdateItem.time = cursor.getLong(index_message_time);
                    int status = cursor.getInt(index_message_status);
                    // Skip contact updates whose local contact could not be found
                    if (cardUpdateItem.contactId != -1 || cardUpdateItem.type != 1) {
                        // Only status 0 rows with a non-empty robotMsgId are queued for "List"
                        // feedback.
                        if (status == 0) {
                            String parserType = MsgFeedbackEntity.parserType("2", cardUpdateItem.type);
                            if (!TextUtils.isEmpty(cardUpdateItem.entity.robotMsgId)) {
                                MsgFeedbackEntity msgFeedbackEntity = new MsgFeedbackEntity(cardUpdateItem.entity.robotMsgId, parserType, "List");
                                list2.add(msgFeedbackEntity);
                            }
                        }
                        if (cardUpdateItem.type == 3) {
                            // Type 3 rows point at the user's own card, so the data query below
                            // and the row's view tag use the my-card id.
                            cardUpdateItem.contactId = Util.getMyCardId(CardUpdateListFragment.this.getActivity());
                        }
                        Uri withAppendedId = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardUpdateItem.contactId);
                        // Reads data1, data5 and the mimetype for the contact; the loop below
                        // reads the mimetype from column index 2.
                        Cursor query = CardUpdateListFragment.this.getActivity().getContentResolver().query(withAppendedId, new String[]{"data1", "data5", "content_mimetype"}, "content_mimetype IN (15,1,12) ", null, "content_mimetype ASC, is_primary DESC");
                        if (query != null) {
                            // Mimetype 1 holds the name, 12 the card image, 15 the avatar
                            while (query.moveToNext()) {
                                int type = query.getInt(2);
                                if (type != 1) {
                                    if (type != 12) {
                                        if (type == 15) {
                                            cardUpdateItem.avatarUrl = query.getString(0);
                                        }
                                    } else {
                                        // The thumbnail comes from data5, while the name and
                                        // avatar come from data1.
                                        cardUpdateItem.thumbUrl = query.getString(1);
                                    }
                                } else {
                                    cardUpdateItem.name = query.getString(0);
                                }
                            }
                            query.close();
                        }
                        // Rows without a name found in the contact data show the generic no-name
                        // label.
                        if (TextUtils.isEmpty(cardUpdateItem.name)) {
                            cardUpdateItem.name = CardUpdateListFragment.this.getActivity().getString(R.string.no_name_label);
                        }
                        CardUpdateListFragment.this.items.add(cardUpdateItem);
                    }
                }
            }
            // The list and the empty view are toggled so that exactly one of them is visible.
            if (CardUpdateListFragment.this.items.size() == 0) {
                CardUpdateListFragment.this.getListView().setVisibility(View.GONE);
                CardUpdateListFragment.this.emptyView.setVisibility(View.VISIBLE);
            } else {
                CardUpdateListFragment.this.emptyView.setVisibility(View.GONE);
                CardUpdateListFragment.this.getListView().setVisibility(View.VISIBLE);
            }
            // Feedback goes out on a plain background thread; the flag is set before the thread
            // starts, so a second load cannot queue it again.
            if (!CardUpdateListFragment.this.feedbackSent && list2.size() > 0) {
                CardUpdateListFragment.this.feedbackSent = true;
                new Thread(new SendFeedbackTask(CardUpdateListFragment.this.getActivity(), list2)).start();
            }
            // Notifying after the list is fully rebuilt lets the adapter recompute headers from
            // the new order.
            CardUpdateListFragment.this.adapter.notifyDataSetChanged();
        }

        /**
         * Nothing is released here; items keeps its last contents until the next load.
         */
        public void onLoaderReset(Loader loader) {
        }
    }

    class UpdateAllCardsTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;
        private ProgressDialog2 progressDialog;

        public UpdateAllCardsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable, with a maximum of 100 to match the percentages published from
            // doInBackground.
            this.progressDialog = new ProgressDialog2(this.context);
            this.progressDialog.setMessage(this.context.getString(R.string.cardUpdate_updating));
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMax(100);
            this.progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ArrayList downloadedCardUpdates = MessageUtil.getDownloadedCardUpdates(this.context);
            if (downloadedCardUpdates.size() == 0) {
                // -1 means there was nothing to update; onPostExecute turns it into a toast.
                return Integer.valueOf(-1);
            }
            for (int i = 0; i < downloadedCardUpdates.size(); i++) {
                CardUpdateEntity cardUpdateEntity = (CardUpdateEntity) downloadedCardUpdates.get(i);
                // The card is downloaded only when it is missing, and its message is marked
                // downloaded only after a successful download.
                if (!CardUpdateHelper.isCardDownloaded(cardUpdateEntity.mVCF_ID)) {
                    try {
                        CardUpdateHelper.downloadCardUpdate(this.context, cardUpdateEntity);
                        MessageUtil.markMessageDownloaded(this.context, cardUpdateEntity.mVCF_ID, null);
                    } catch (TianShuException e) {
                        int errorCode = e.getErrorCode();
                        // Error codes -1 and -2 delete the update; every other code is only
                        // logged. In both cases the entry is skipped, with no apply and no
                        // progress step.
                        if (errorCode == -2 || errorCode == -1) {
                            CardUpdateHelper.deleteCardUpdate(this.context, cardUpdateEntity.mVCF_ID);
                        }
                        StringBuilder sb = AppUtils.newBuilderWithInt("UpdateAllCardsTask TianShuException errorCode:", errorCode, ",errorMsg");
                        sb.append(e.getErrorMsg());
                        Util.error("CardUpdateListFragment", sb.toString());
                        continue;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        continue;
                    }
                }
                try {
                    // The update is applied first, then its message is marked processed; any
                    // failure skips the progress step for that entry.
                    CardUpdateHelper.applyCardUpdate(this.context, cardUpdateEntity.mVCF_ID);
                    CardUpdateHelper.markMessageProcessed((BcrApplication) CardUpdateListFragment.this.getActivity().getApplication(), cardUpdateEntity.msgId);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    continue;
                }
                // Percent done is (i + 1) / size * 100, truncated. For three updates the bar reads
                // 33, 66, then 100; skipped entries publish nothing, so the bar can jump.
                publishProgress(new Integer[]{Integer.valueOf((int) ((((float) (i + 1)) / ((float) downloadedCardUpdates.size())) * 100.0f))});
            }
            // Returns 0 even when some entries failed, so no toast reports partial failures.
            return Integer.valueOf(0);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            this.progressDialog.setProgress(values[0].intValue());
        }

        @Override
        protected void onPostExecute(Integer result) {
            Dialog dialog = this.progressDialog;
            // The dialog is dismissed only if it exists and is still showing.
            if (dialog != null && dialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (result.intValue() == -1) {
                Toast.makeText(this.context, CardUpdateListFragment.this.getString(R.string.tips_no_card_update), Toast.LENGTH_SHORT).show();
            }
        }
    }

    class ViewHolder {
        public RoundRectImageView avatarView;
        public TextView detailText;
        public LinearLayout headerLayout;
        public TextView headerText;
        public ImageView imageView;
        public TextView nameText;
        public TextView timeText;

        ViewHolder() {
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // Setup runs here because the list view and the empty view from onCreateView must already
        // exist; choice mode 0 is CHOICE_MODE_NONE.
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
        this.imageLoader = ImageLoader2.getInstance(new Handler());
        this.emptyView = getView().findViewById(R.id.ll_empty);
        this.adapter = new CardUpdateAdapter(getActivity());
        getListView().setAdapter(this.adapter);
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        getListView().setChoiceMode(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.d("CardUpdateListFragment", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_cardupdatelist, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cardupdatelist, container, false);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The contact id comes from the tag set in getView, the entity from the adapter's getItem,
        // and the item from items at the same position.
        long contactId = ((Long) view.getTag(R.id.cardUpdate_contactId)).longValue();
        CardUpdateEntity entity = (CardUpdateEntity) parent.getItemAtPosition(position);
        CardUpdateItem item = (CardUpdateItem) this.items.get(position);
        String parserType = MsgFeedbackEntity.parserType("2", entity.robotSubType);
        // "View" feedback is posted only when the subtype maps to a non-empty parser type.
        if (!TextUtils.isEmpty(parserType)) {
            ColorResolver.postFeedback(getActivity().getApplication(), new MsgFeedbackEntity(entity.robotMsgId, parserType, "View"));
        }
        // ListItemConfirmCallback chooses which screen to open once the dialog is confirmed.
        PreOperationDialogFragment dialog = PreOperationDialogFragment.newInstance(new ListItemConfirmCallback(this, entity, item, contactId));
        dialog.setFromType(7);
        dialog.setAutoLoadMyCard(false);
        dialog.setOnlyNeedLogin(true);
        dialog.show(getFragmentManager(), "CardUpdateListFragmentPreOperationDialogFragment1");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        CardUpdateEntity entity = (CardUpdateEntity) adapterView.getItemAtPosition(position);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.confirm_delete_title);
        alertDialogBuilder.setMessage(R.string.c_text_delete_message);
        AppUtils.showDialogTwoButtons(alertDialogBuilder, R.string.card_delete, new DeleteConfirmListener(this, entity), R.string.button_cancel, null);
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_update_all_cards) {
            // Offline users get a toast, and no dialog is shown.
            if (Util.isNetworkAvailable(getActivity())) {
                PreOperationDialogFragment dialog = PreOperationDialogFragment.newInstance(new UpdateAllConfirmCallback(this));
                dialog.setFromType(7);
                dialog.setAutoLoadMyCard(false);
                dialog.setOnlyNeedLogin(true);
                dialog.show(getFragmentManager(), "CardUpdateListFragmentPreOperationDialogFragment");
            } else {
                Toast.makeText(getActivity(), getString(R.string.c_global_toast_network_error), Toast.LENGTH_SHORT).show();
            }
        }
        // Returns false even when the update-all item was handled.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loader 1 is created here and destroyed in onStop, so every return to the foreground
        // reloads the list from the provider.
        LoaderManager.getInstance(this).initLoader(1, null, new CardUpdateLoaderCallbacks());
    }

    @Override
    public void onStop() {
        super.onStop();
        LoaderManager.getInstance(this).destroyLoader(1);
    }
}
