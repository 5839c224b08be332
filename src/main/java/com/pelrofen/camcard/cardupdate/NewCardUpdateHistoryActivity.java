/*
 * Shows a timeline of card updates for the user named by EXTRA_USER_ID, below a list header with
 * that user's avatar and name. A CursorLoader fetches this user's update rows, newest first, and
 * HistoryAdapter turns each row's JSON columns into company and phone item views. If the query
 * yields no rows, the activity closes and, when the caller asked for it, opens the user's card
 * instead. The exchange-card button first shows a confirmation dialog, whose result comes back
 * through onBundle and leads to requestExchange. The EventBus subscription lives between onStart
 * and onStop and forwards matching notifications to a Handler.
 */
package com.pelrofen.camcard.cardupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.message.data.CardUpdateMessage.NewCardInfo;
import com.pelrofen.tianshu.message.data.CardUpdateMessage.NewOrgInfo;
import com.pelrofen.tianshu.message.data.CardUpdateMessage.NewPhoneInfo;
import com.pelrofen.tianshu.message.data.CardUpdateMessage.OldCardInfo;
import com.pelrofen.tianshu.message.data.CardUpdateMessage.OldOrgInfo;
import com.pelrofen.tianshu.message.data.CardUpdateMessage.OldPhoneInfo;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.log.LogAgent2;
import app.callback.BundleListener;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the header's complete-card button and the exchange guide's
 * button, and as the BundleListener that receives results from the dialog opened in onClick.
 */
public class NewCardUpdateHistoryActivity extends ActionBarActivity
        implements View.OnClickListener, BundleListener {
    /**
     * Created in onCreate without a cursor; the loader callbacks swap its cursor in and out.
     */
    private HistoryAdapter adapter;
    private ListView listView;
    /**
     * The exchange guide area, which is always shown in the opposite state to completeCardButton
     * (see updateEmptyState).
     */
    private View guideLayout;
    TextView exchangeCardButton;
    private TextView completeCardButton = null;
    private RoundRectImageView avatarView;
    private AvatarLoader imageLoader = null;
    /**
     * Required key for every query here; onCreate closes the activity at once when it is null or
     * empty.
     */
    private String userId;
    private TextView userNameView;
    private String personalName;
    /**
     * Checked in onCreate to choose between initLoader and restartLoader for loader id 1.
     */
    private HistoryLoaderCallback loaderCallback;
    /**
     * Keeps onPause from logging more than once per activity instance.
     */
    private boolean pauseLogged;
    /**
     * Compared with 3 in onPause to decide which action code is logged.
     */
    int sourceType;

    /**
     * Receives message 100 from handleNotification; it is created during activity construction, so
     * it is bound to the main looper.
     */
    Handler handler = new HistoryHandler(this);

    /**
     * Relationship 3 shows the complete-card button and hides the exchange guide, and any other
     * value does the reverse. It does nothing once the activity is finishing.
     */
    protected void updateEmptyState(int relationship) {
        if (isFinishing()) {
            return;
        }
        if (relationship == 3) {
            completeCardButton.setVisibility(View.VISIBLE);
            guideLayout.setVisibility(View.GONE);
        } else {
            completeCardButton.setVisibility(View.GONE);
            guideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus delivers here only while the activity is registered between onStart and onStop.
     * Only notification type 9 is handled: it becomes message 100 with obj 3, so the work runs on
     * the handler's looper rather than on the posting thread.
     */
    @Subscribe
    public void handleNotification(NotificationList.NotifiMsg notifiMsg) {
        switch (notifiMsg.type) {
            case 9:
                Message msg =
                        Message.obtain(handler, 100, 3);
                handler.sendMessage(msg);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the card view started from the complete-card button. When that screen
        // reports the card was deleted, this history is closed too and passes RESULT_OK back to
        // its own caller.
        if (resultCode == RESULT_OK && requestCode == 1001
                && data != null && data.getBooleanExtra("EXTRA_IS_CARD_DELETED_SUCCESS", false)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exchange_card:
                LogAgent2.action(101157);
                // Without a network, only a long toast appears and no dialog opens.
                if (!ChatMediaUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.c_tips_title_network_error, Toast.LENGTH_LONG).show();
                } else {
                    // The dialog comes from AppUtils.createFragment(1, 3). The clicked view id
                    // stored as EXTRA_ACTION_ID is the same code that onBundle checks before
                    // starting the exchange request.
                    DialogFragment dialogFragment = (DialogFragment) AppUtils.createFragment(1, 3);
                    Bundle data = new Bundle();
                    data.putInt("EXTRA_ACTION_ID", v.getId());
                    dialogFragment.setArguments(data);
                    dialogFragment.show(getSupportFragmentManager(), "preopreation");
                }
                break;
            case R.id.tv_view_complete_card:
                LogAgent2.action(101156);
                // The contact id is looked up from userId and passed to the card view, which
                // reports back through onActivityResult with request 1001.
                long contactId = ChatHelper.getContactIdByUserId(this, userId);
                Intent intent = new Intent(this, CardViewFragment.Activity.class);
                intent.putExtra("contact_id", contactId);
                startActivityForResult(intent, 1001);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        userId = intent.getStringExtra("EXTRA_USER_ID");
        personalName = intent.getStringExtra("EXTRA_PERSONAL_NAME");
        // With no user id there is nothing to query, so the activity closes before any layout is
        // set up.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_new_card_update_history);
        listView = findViewById(R.id.listview_new_card_update_history);
        // The header is inflated with listView as the parent only for its layout params, and
        // addHeaderView attaches it. It must be added before setAdapter, which older platform
        // versions require.
        View headerView = LayoutInflater.from(this)
                .inflate(R.layout.new_card_update_history_header_layout, listView, false);
        avatarView = headerView.findViewById(R.id.img_avatar);
        userNameView = headerView.findViewById(R.id.tv_user_name);
        completeCardButton = headerView.findViewById(R.id.tv_view_complete_card);
        completeCardButton.setOnClickListener(this);
        listView.addHeaderView(headerView);
        guideLayout = findViewById(R.id.ll_exchange_card_guide);
        exchangeCardButton = findViewById(R.id.tv_exchange_card);
        exchangeCardButton.setOnClickListener(this);

        userNameView.setText(personalName);
        if (imageLoader == null){
            imageLoader = AvatarLoader.getInstance(new Handler());
        }
        // A text avatar built from the name's index key is set first. The remote avatar at
        // Const.AVATAR_DIR plus userId is then requested, and its result is handed to
        // HistoryImageCallback.
        String key = ChatMediaUtils.getNameIndexKey(personalName);
        avatarView.setTextAvatar(key, personalName);
        String avatarUrl = Const.AVATAR_DIR + userId;
        imageLoader.displayAvatar(avatarUrl, avatarView, new HistoryImageCallback(this));

        // The empty from/to arrays make SimpleCursorAdapter map no columns by itself, so bindView
        // fills every view. The cursor stays null until the loader delivers one.
        adapter = new HistoryAdapter(this, R.layout.new_card_update_history_item, null, new String[]{}, new int[] {});
        listView.setAdapter(adapter);
        if (loaderCallback == null) {
            loaderCallback = new HistoryLoaderCallback();
            // Loader id 1 is the same id that onDestroy destroys.
            getSupportLoaderManager().initLoader(1,
                    null, loaderCallback);
        } else {
            getSupportLoaderManager().restartLoader(1,
                    null, loaderCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying loader 1 triggers onLoaderReset, which detaches and closes the adapter's
        // cursor. If onCreate returned early, no loader exists and this call has no effect.
        getSupportLoaderManager().destroyLoader(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!pauseLogged) {
            // pauseLogged makes only the first pause of this instance log; sourceType 3 selects
            // the other action code.
            if (3 == sourceType) {
                LogAgent2.action(101155);
            } else {
                LogAgent2.action(101154);
            }
            pauseLogged = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The exchange status is queried again on every resume, and the result goes to an
        // ExchangeStatusCallback bound to this activity.
        ChatHelper.queryExchangeStatus(this, userId, new ExchangeStatusCallback(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop, so notifications arrive only
        // while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens ExchangeRequestDialog for this user, passing userId in two argument positions plus
     * personalName, and attaches an ExchangeCallback bound to this activity.
     */
    public void requestExchange() {
        ExchangeRequestDialog requestDialog = ExchangeRequestDialog
                .newInstance(userId, null, null,
                        userId, null, personalName, null,
                        -1L, false,
                        null, true, 0, null);
        ExchangeCallback callback = new ExchangeCallback(this);
        requestDialog.setCallback(callback);
        requestDialog.show(getSupportFragmentManager(), "NewCardUpdateHistoryActivity_RequestExchange");
    }

    @Override
    public void onBundle(int code, Bundle bundle) {
        // Only the code equal to the exchange button id, the id placed in the dialog's arguments
        // in onClick, starts the request; other codes are ignored.
        if (code == R.id.tv_exchange_card) {
            requestExchange();
        }
    }

    @Override
    public void onTimeout(int code) {

    }

    /**
     * Supplies loader id 1 with its query and moves the resulting cursor into the adapter, or
     * closes the screen when the result is empty.
     */
    private class HistoryLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public void onLoadFinished(Loader<Cursor> cursorCursorLoader, Cursor cursor) {
            // A null or empty cursor means there is no history. The activity finishes first, and
            // the rest of this branch can still start another screen from it.
            if (cursor == null || cursor.getCount() <= 0) {
                finish();
                boolean showIfNoHistory = getIntent().getBooleanExtra("EXTRA_SHOW_CARDVIEW_IF_NO_HISTORY",
                        false);
                if (showIfNoHistory) {
                    ContactInfo contactInfo = ChatHelper.getContactInfo(NewCardUpdateHistoryActivity.this, userId);
                    // When the contact is not stored locally, a minimal ContactInfo is built from
                    // the id and name passed in the intent.
                    if (contactInfo == null) {
                        contactInfo = new ContactInfo(null);
                        contactInfo.setUserId(userId);
                        contactInfo.setName(personalName);
                    }
                    Activity activity = NewCardUpdateHistoryActivity.this;
                    // If the contact is the signed-in user, that user's own card is opened with
                    // contact id -1.
                    if (android.text.TextUtils.equals(contactInfo.getUserId(),
                            ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId())) {
                        ImIntents.openCardView(activity, -1L, true);
                    } else {
                        // A local card with a positive contact id is shown through viewCard and
                        // the method returns. Otherwise, including when the id is not positive,
                        // the short-card screen opens with the contact's company, title,
                        // department and name.
                        if (ChatHelper.hasLocalCard(contactInfo.getUserId(), activity)) {
                            long cardId = ChatHelper.getContactIdByUserId(activity, contactInfo.getUserId());
                            if (cardId > 0) {
                                ChatCallbackHolder.getInstance().getCallbacks().viewCard(cardId);
                                return;
                            }
                        }
                        Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(activity,
                                Const.Enum_Jump_Intent.SHORT_CARD);
                        intent.putExtra("EXTRA_USER_ID", contactInfo.getUserId());
                        intent.putExtra("EXTRA_COMPANY_NAME", contactInfo.getCompany());
                        intent.putExtra("EXTRA_TITLE", contactInfo.getTitle());
                        intent.putExtra("EXTRA_DEPARTMENT",
                                contactInfo.getDepartment());
                        intent.putExtra("EXTRA_PERSONAL_NAME",
                                contactInfo.name);
                        intent.putExtra("EXTRA_DEPARTMENT",
                                contactInfo.getDepartment());
                        activity.startActivity(intent);
                    }
                }
            } else {
                // changeCursor closes the adapter's previous cursor, so each reload releases the
                // last one.
                adapter.changeCursor(cursor);
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // The query URI is built from MessageContract.TYPE_URI_PREFIX and "10".
            Uri uri = AppUtils.buildUri(new StringBuilder(), MessageContract.TYPE_URI_PREFIX, "10");
            // Columns that bindView reads: data5 is the time, data6 the entry type, data7 the
            // old-card JSON and data8 the new-card JSON.
            String[] PROJECTION = new String[] {
                    "_id",
                    "data5",
                    "data6",
                    "data7",
                    "data8"
            };

            // Only rows whose data2 equals this user's id are selected.
            String selection = "data2=?";
            String[] selectionArgs = new String[] {
                    userId
            };
            // Sorting by time descending puts the newest update at position 0 and the earliest at
            // the last position, which is what bindView's timeline drawing relies on.
            String sortOrder = String.format("data5 DESC");
            return new CursorLoader(
                    NewCardUpdateHistoryActivity.this,
                    uri,
                    PROJECTION,
                    selection,
                    selectionArgs,
                    sortOrder);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Detaching the cursor here stops the list from reading a cursor the loader is about
            // to release.
            adapter.changeCursor(null);
        }
    }



    /**
     * Renders each row as one timeline entry. New company and phone items come from data8, the
     * pre-update card from data7 on the last row only, and a description names the groups that
     * changed.
     */
    private class HistoryAdapter extends SimpleCursorAdapter {
        public HistoryAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            // Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
            super(context, layout, c, from, to, 2);
        }


        /**
         * The order matters: first timeline decoration by position, then the old-info block (last
         * row only), then the new items, whose update flags feed the description at the end.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // Row views are recycled, so the view lookups are cached in the tag once. Every
            // visibility below is therefore set in both branches, and the item containers are
            // cleared before they are refilled.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                RelativeLayout newInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_new_info);
                viewHolder.timelineSpot = view.findViewById(R.id.new_timeline_spot);
                viewHolder.topVerticalLine = view.findViewById(R.id.new_top_vertical_line);
                viewHolder.descriptionView = view.findViewById(R.id.tv_update_description);
                viewHolder.timeView = view.findViewById(R.id.tv_update_time);
                viewHolder.newCompanyInfoField = view.findViewById(R.id.new_company_info_field);
                viewHolder.dividerNewCompanyAndPhone = view.findViewById(R.id.divider_new_company_and_phone);
                viewHolder.newPhoneInfoField = view.findViewById(R.id.new_phone_info_field);
                viewHolder.bottomVerticalLine = view.findViewById(R.id.new_bottom_vertical_line);

                RelativeLayout oldInfoLayout = view.findViewById(R.id.rl_old_info);
                viewHolder.oldInfoLayout = oldInfoLayout;
                viewHolder.oldCompanyInfoField = view.findViewById(R.id.old_company_info_field);
                viewHolder.dividerOldCompanyAndPhone = view.findViewById(R.id.divider_old_company_and_phone);
                viewHolder.oldPhoneInfoField = view.findViewById(R.id.old_phone_info_field);
                view.setTag(viewHolder);
            }

            int idTime = cursor.getColumnIndex("data5");
            int idNewData = cursor.getColumnIndex("data8");
            int idType = cursor.getColumnIndex("data6");
            long time = cursor.getLong(idTime);
            String newRawData = cursor.getString(idNewData);
            int type = cursor.getInt(idType);
            NewCardInfo newCardInfo = null;
            // If the JSON is malformed, newCardInfo stays null: no new items are drawn and the
            // description gets no changed groups.
            try {
                newCardInfo = new NewCardInfo(new JSONObject(newRawData));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int position = cursor.getPosition();
            // The newest row has no line above its dot and uses a blue dot; every other row shows
            // the top line and a gray dot.
            if (position == 0) {
                viewHolder.topVerticalLine.setVisibility(View.INVISIBLE);
                viewHolder.timelineSpot.setBackgroundResource(R.drawable.shape_blue_circle);
            } else {
                viewHolder.topVerticalLine.setVisibility(View.VISIBLE);
                viewHolder.timelineSpot.setBackgroundResource(R.drawable.shape_gray_circle);
            }
            // Reset on each bind because the last row can hide this line, and a recycled view
            // would otherwise keep it hidden.
            viewHolder.bottomVerticalLine.setVisibility(View.VISIBLE);

            // the last entry also shows the card info from before the first update
            if (position == getCount() - 1) {
                // Only the last row gets an 8dp bottom padding; the else branch resets it to 0 so
                // recycled views do not keep it.
                view.setPadding(0, 0, 0, Util.dip2px(context, 8f));
                int idOldData = cursor.getColumnIndex("data7");
                OldCardInfo oldCardInfo = null;
                String oldRawData = cursor.getString(idOldData);
                try {
                    oldCardInfo = new OldCardInfo(new JSONObject(oldRawData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //填充公司和电话信息
                viewHolder.oldCompanyInfoField.removeAllViews();
                viewHolder.oldPhoneInfoField.removeAllViews();
                if (oldCardInfo!= null) {
                    viewHolder.oldInfoLayout.setVisibility(View.VISIBLE);
                    OldOrgInfo[] orgInfoArray = oldCardInfo.org;
                    OldPhoneInfo[] oldPhoneInfos = oldCardInfo.phone;
                    // The divider between the old company and phone blocks appears only when both
                    // arrays are non-empty.
                    if (orgInfoArray != null && orgInfoArray.length != 0
                            && oldPhoneInfos != null && oldPhoneInfos.length != 0) {
                        viewHolder.dividerOldCompanyAndPhone.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.dividerOldCompanyAndPhone.setVisibility(View.GONE);
                    }
                    if (orgInfoArray != null && orgInfoArray.length > 0) {
                        final int infoCount = orgInfoArray.length;
                        for (int j = 0; j < infoCount; j++) {
                            LinearLayout parentContainer = viewHolder.oldCompanyInfoField;
                            OldOrgInfo  currentItemInfo = orgInfoArray[j];
                            // Marks the final item so its divider can be hidden; with three orgs,
                            // for example, items 0 and 1 show dividers and item 2 does not.
                            boolean lastInfo = (j == infoCount - 1);
                            View itemView = LayoutInflater.from(context)
                                    .inflate(R.layout.new_card_update_company_info_item_layout,
                                            parentContainer, false);
                            View companyLayout = itemView.findViewById(R.id.rl_view_company);
                            TextView companyTitleView = itemView.findViewById(R.id.tv_company);
                            View dividerView = itemView.findViewById(R.id.divider_between_company_and_departmenttitle);
                            TextView departmentTitleView = itemView.findViewById(R.id.tv_department_and_title);
                            View topDividerView = topDividerView = itemView.findViewById(R.id.divider_between_items);
                            // 设置信息
                            {
                                String company = currentItemInfo.company;
                                String department = currentItemInfo.department;
                                String title = currentItemInfo.title;
                                // Department and title are joined by one space, so "Sales" and
                                // "Manager" give "Sales Manager". Either one alone is used as it
                                // is, and both empty gives an empty buffer that hides the line.
                                StringBuffer jobTitleStrBuffer = new StringBuffer();
                                if (!TextUtils.isEmpty(department)) {
                                    jobTitleStrBuffer.append(department);
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    if (jobTitleStrBuffer.length() > 0) {
                                        jobTitleStrBuffer.append(" ");
                                    }
                                    jobTitleStrBuffer.append(title);
                                }
                                boolean isCompanyEmpty = false;
                                boolean isJobtitleDeailEmpty = false;
                                companyLayout.setClickable(false);
                                if (TextUtils.isEmpty(company)) {
                                    companyTitleView.setVisibility(View.GONE);
                                    isCompanyEmpty = true;
                                } else {
                                    companyTitleView.setVisibility(View.VISIBLE);
                                    companyTitleView.setText(company);
                                }
                                if (TextUtils.isEmpty(jobTitleStrBuffer)) {
                                    departmentTitleView.setVisibility(View.GONE);
                                    isJobtitleDeailEmpty = true;
                                } else {
                                    departmentTitleView.setVisibility(View.VISIBLE);
                                    departmentTitleView.setText(jobTitleStrBuffer);
                                }
                                // The divider between company and job title is shown only when
                                // both texts are visible.
                                if (!isCompanyEmpty && !isJobtitleDeailEmpty) {
                                    dividerView.setVisibility(View.VISIBLE);
                                } else {
                                    dividerView.setVisibility(View.GONE);
                                }
                                topDividerView.setVisibility(lastInfo ? View.GONE : View.VISIBLE);
                            }
                            parentContainer.addView(itemView);
                        }
                    }
                    if (oldPhoneInfos != null && oldPhoneInfos.length > 0) {
                        final int infoCount = oldPhoneInfos.length;
                        for (int j = 0; j < infoCount; j++) {
                            LinearLayout parentContainer = viewHolder.oldPhoneInfoField;
                            OldPhoneInfo currentItemInfo = oldPhoneInfos[j];
                            boolean lastInfo = (j == infoCount - 1);
                            View itemView = LayoutInflater.from(context)
                                    .inflate(R.layout.new_card_update_phone_info_item_layout,
                                            parentContainer, false);
                            TextView phoneTitleView = itemView.findViewById(R.id.tv_phone);
                            View topDividerView = itemView.findViewById(R.id.divider_between_items);
                            // 设置信息
                            {
                                String phoneTitle = currentItemInfo.value;
                                phoneTitleView.setText(phoneTitle);
                                topDividerView.setVisibility(lastInfo ? View.GONE : View.VISIBLE);
                            }
                            parentContainer.addView(itemView);
                        }
                    }
                    // When there are no old orgs and no old phones, both the old-info block and
                    // the bottom line are hidden, so the timeline ends at this entry.
                    if ((orgInfoArray == null || orgInfoArray.length == 0) &&
                            (oldPhoneInfos == null || oldPhoneInfos.length == 0)) {
                        viewHolder.oldInfoLayout.setVisibility(View.GONE);
                        viewHolder.bottomVerticalLine.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.oldInfoLayout.setVisibility(View.GONE);
                    viewHolder.bottomVerticalLine.setVisibility(View.GONE);
                }
            } else {
                view.setPadding(0, 0, 0, 0);
                // The old-info block belongs only to the last row, so it is hidden on every other
                // row, including recycled ones.
                viewHolder.oldInfoLayout.setVisibility(View.GONE);
            }

            viewHolder.newCompanyInfoField.removeAllViews();
            viewHolder.newPhoneInfoField.removeAllViews();
            long groupTime = time;
            // The time comes from data5 and is formatted by ChatHelper.formatTime.
            viewHolder.timeView.setText(ChatHelper.formatTime(NewCardUpdateHistoryActivity.this.getResources(), groupTime, false));
            // These flags collect across all items which groups changed; the description below is
            // built from them.
            boolean companyUpdated = false, titleUpdated = false, phoneUpdate = false;
            if (newCardInfo != null) {
                NewOrgInfo[] orgs = newCardInfo.org;
                NewPhoneInfo[] phoneInfos = newCardInfo.phone;
                // The new-info divider is hidden when either orgs or phones is missing or empty.
                if (orgs == null || orgs.length == 0 || phoneInfos == null || phoneInfos.length == 0) {
                    viewHolder.dividerNewCompanyAndPhone.setVisibility(View.GONE);
                } else {
                    viewHolder.dividerNewCompanyAndPhone.setVisibility(View.VISIBLE);
                }
                //公司和职位
                if (orgs != null && orgs.length > 0) {
                    final int infoCount = orgs.length;
                    for (int j = 0; j < infoCount; j++) {
                        LinearLayout parentContainer = viewHolder.newCompanyInfoField;
                        NewOrgInfo  currentItemInfo = orgs[j];
                        boolean lastInfo = (j == infoCount - 1);
                        // only the newest entry of an update message is highlighted
                        boolean hilight = position == 0 && type == 0;
                        // Item views are inflated fresh on every bind, so text color and icon
                        // visibility start from the layout defaults and need no reset when hilight
                        // is false.
                        View itemView = LayoutInflater.from(context)
                                .inflate(R.layout.new_card_update_company_info_item_layout,
                                        parentContainer, false);
                        View companyLayout = itemView.findViewById(R.id.rl_view_company);
                        TextView companyTitleView = itemView.findViewById(R.id.tv_company);
                        TextView companyIconView = itemView.findViewById(R.id.tv_company_update_icon);
                        TextView departMentAndTitleIconView = itemView.findViewById(R.id.tv_department_and_title_icon);
                        View dividerView = itemView.findViewById(R.id.divider_between_company_and_departmenttitle);
                        TextView departmentTitleView = itemView.findViewById(R.id.tv_department_and_title);
                        View topDividerView = topDividerView = itemView.findViewById(R.id.divider_between_items);
                        // 设置信息
                        {
                            String company = currentItemInfo.company;
                            String department = currentItemInfo.department;
                            String title = currentItemInfo.title;
                            StringBuffer jobTitleStrBuffer = new StringBuffer();
                            if (!TextUtils.isEmpty(department)) {
                                jobTitleStrBuffer.append(department);
                            }
                            if (!TextUtils.isEmpty(title)) {
                                if (jobTitleStrBuffer.length() > 0) {
                                    jobTitleStrBuffer.append(" ");
                                }
                                jobTitleStrBuffer.append(title);
                            }
                            boolean isCompanyEmpty = false;
                            boolean isJobtitleDeailEmpty = false;
                            companyLayout.setClickable(false);
                            if (TextUtils.isEmpty(company)) {
                                companyTitleView.setVisibility(View.GONE);
                                isCompanyEmpty = true;
                            } else {
                                companyTitleView.setVisibility(View.VISIBLE);
                                companyTitleView.setText(company);
                            }
                            if (TextUtils.isEmpty(jobTitleStrBuffer)) {
                                departmentTitleView.setVisibility(View.GONE);
                                isJobtitleDeailEmpty = true;
                            } else {
                                departmentTitleView.setVisibility(View.VISIBLE);
                                departmentTitleView.setText(jobTitleStrBuffer);
                            }
                            if (!isCompanyEmpty && !isJobtitleDeailEmpty) {
                                dividerView.setVisibility(View.VISIBLE);
                            } else {
                                dividerView.setVisibility(View.GONE);
                            }

                            // When the job title is empty, only a company change can be
                            // highlighted; otherwise company and job title are checked
                            // independently.
                            if (!isJobtitleDeailEmpty) {
                                if (currentItemInfo.isCompanyUpdate()) {
                                    companyTitleView.setText(company);
                                    if (hilight) {
                                        companyTitleView.setTextColor(getResources()
                                                .getColor(R.color.color_1da9ff));
                                        companyIconView.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (currentItemInfo.isTitleUpdate()) {
                                    departmentTitleView.setText(jobTitleStrBuffer.toString());
                                    if (hilight) {
                                        departmentTitleView.setTextColor(getResources()
                                                .getColor(R.color.color_1da9ff));
                                        departMentAndTitleIconView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (currentItemInfo.isCompanyUpdate()) {
                                    companyTitleView.setText(company);
                                    if (hilight) {
                                        companyTitleView.setTextColor(getResources()
                                                .getColor(R.color.color_1da9ff));
                                        companyIconView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            topDividerView.setVisibility(lastInfo ? View.GONE : View.VISIBLE);
                        }

                        parentContainer.addView(itemView);
                        // companyUpdated and titleUpdated each need the update flag plus a
                        // non-empty company or title. For titleUpdated this means the title field
                        // itself, so a change to the department alone does not count.
                        if (!companyUpdated && orgs[j].isCompanyUpdate()
                                && !android.text.TextUtils.isEmpty(orgs[j].company)) {
                            companyUpdated = true;
                        }
                        if (!titleUpdated && orgs[j].isTitleUpdate()
                                && !android.text.TextUtils.isEmpty(orgs[j].title)) {
                            titleUpdated = true;
                        }
                    }
                }
                //手机号
                {
                    if (phoneInfos != null && phoneInfos.length > 0) {
                        final int infoCount = phoneInfos.length;
                        for (int j = 0; j < infoCount; j++) {
                            LinearLayout parentContainer = viewHolder.newPhoneInfoField;
                            NewPhoneInfo currentItemInfo = phoneInfos[j];
                            boolean lastInfo = (j == infoCount - 1);
                            boolean hilight = position == 0 && type == 0;
                            View itemView = LayoutInflater.from(context)
                                    .inflate(R.layout.new_card_update_phone_info_item_layout,
                                            parentContainer, false);
                            TextView phoneTitleView = itemView.findViewById(R.id.tv_phone);
                            TextView quickDialView = itemView.findViewById(R.id.tv_phone_icon);
                            View dividerView = itemView.findViewById(R.id.divider_between_items);
                            // 设置信息
                            {
                                String phoneTitle = currentItemInfo.value;
                                // Every phone value is shown; an updated number gets the highlight
                                // color and dial icon only when hilight is true.
                                if (currentItemInfo.isUpdate()) {
                                    phoneTitleView.setText(phoneTitle);
                                    if (hilight) {
                                        phoneTitleView.setTextColor(getResources()
                                                .getColor(R.color.color_1da9ff));
                                        quickDialView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    phoneTitleView.setText(phoneTitle);
                                }
                                dividerView.setVisibility(lastInfo ? View.GONE : View.VISIBLE);
                            }
                            parentContainer.addView(itemView);
                            // Unlike the org flags, phoneUpdate needs only the update flag, not a
                            // non-empty value.
                            if (!phoneUpdate && phoneInfos[j].isUpdate()) {
                                phoneUpdate = true;
                            }
                        }
                    }
                }
            }
            // 设置description
            String groupName = companyUpdated ?
                    AppUtils.newBuilderOf("").append(getString(R.string.company)).append("/").toString()
                    : "";
            // Labels are appended in the fixed order company, job title, phone, each followed by
            // "/". With company and phone updated, for example, the text is the company label,
            // "/", the phone label and "/".
            if (titleUpdated) {
                groupName = AppUtils.newBuilderOf(groupName).append(getString(R.string.jobtitle)).append("/").toString();
            }
            if (phoneUpdate) {
                groupName = AppUtils.newBuilderOf(groupName).append(getString(R.string.label_phone)).append("/").toString();
            }
            String groupNameText = "";
            // The trailing "/" is cut off, so that example becomes company label + "/" + phone
            // label; with no group updated, the text stays empty.
            if (!android.text.TextUtils.isEmpty(groupName)) {
                groupNameText = groupName.substring(0, groupName.length() - 1);
            }
            // Type 0 rows describe the update with the changed groups; any other type shows the
            // card-creation text instead.
            if (type == 0) {
                viewHolder.descriptionView.setText(getString(R.string.cc_ecard10_new_card_update_message, groupNameText));
            } else {
                viewHolder.descriptionView.setText(getString(R.string.cc_ecard10_new_card_create_time_str));
            }
        }

        /**
         * Lookups cached in the row's tag. The old-info fields are filled only when the row is the
         * last one.
         */
        class ViewHolder {
            public View topVerticalLine;
            public View timelineSpot;
            public TextView descriptionView;
            public TextView timeView;
            public LinearLayout newCompanyInfoField;
            public View dividerNewCompanyAndPhone;
            public LinearLayout newPhoneInfoField;
            public View bottomVerticalLine;
            public LinearLayout oldCompanyInfoField;
            public View dividerOldCompanyAndPhone;
            public LinearLayout oldPhoneInfoField;
            public RelativeLayout oldInfoLayout;
        }
    }
}
