/*
 * Shows the employees of one company, named by the company_id query parameter of the launching
 * URI, and lets the user open a chat or send an exchange request with a short message. onCreate
 * reads the URI, titles the screen with the total count and shows a login-only pre-operation
 * dialog. Employee loading and exchange requests run on new threads, and outcomes are posted to
 * handler as message codes: 1004 when offline, and 1005 to 1007 for exchange results.
 * EmployeeAdapter binds the shared employees list, and clicks find their item again through
 * position tags. myUserId, separatorPosition and inputText are shared by the adapter, the dialogs
 * and the request results.
 */
package com.pelrofen.camcard.findcompany;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.connections.NewCardsActivity;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.fragment.MyCardViewFragment;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.enterpriseinfo.EmployeeItem;
import com.pelrofen.tianshu.imhttp.RequireExchangeStoken;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;

import app.util2.CommonUtils;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EmployeelistActivity extends ActionBarActivity implements View.OnClickListener, ProgressCallback {
    private static final String TAG = "EmployeelistActivity";
    ListView listView;
    TextView footerText;
    ProgressBar progressBar;
    /**
     * Backs the adapter and is indexed by the position tags read in onClick, so it must stay in
     * the order the list shows.
     */
    List<EmployeeItem> employees = new ArrayList<EmployeeItem>();
    EmployeeAdapter adapter = null;
    String companyId;
    String companyName;
    View emptyView;
    View footerView = null;
    /**
     * Index of the row whose header shows the separator text. Row 0 shows it only when that row is
     * neither a card_type 1 item nor the user's own entry.
     */
    int separatorPosition = 0;
    /**
     * Set on the first kick-off notice so the dialog is built only once; it is not reset in this
     * class.
     */
    boolean kickedOff = false;
    private ImageLoader2 imageLoader;
    /**
     * Counts chat-button taps on card_type 1 and card_type 2 rows; both counts are traced in
     * onDestroy.
     */
    private int vcfClickCount = 0;
    private int cardClickCount = 0;

    long lastRequestTime = 0;
    /**
     * Message text put back into the exchange dialog when it reopens, and cleared after an
     * exchange request succeeds.
     */
    String inputText = null;

    /**
     * When row 0 carries this user id, that row is treated as the user's own entry.
     */
    String myUserId = null;

    /**
     * Receives the result codes sent by loadEmployees and requestExchange.
     */
    Handler handler = new AccountLoadTask(this);

    Runnable refreshRunnable = new RefreshRunnable(this);

    /**
     * When non-empty, headerText and separatorText replace the default header and separator
     * strings.
     */
    class EmployeeAdapter extends ArrayAdapter<EmployeeItem> {
        String separatorText;
        String headerText;

        public EmployeeAdapter(Context context, int textViewResourceId,
                               List<EmployeeItem> objects) {
            super(context, textViewResourceId, objects);
            // Each adapter construction replaces the activity's imageLoader. The new Handler binds
            // to the constructing thread, which is the main thread because the adapter is built in
            // onCreate.
            imageLoader = ImageLoader2.newInstance(new Handler());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmployeeViewHolder holder;

            // Rows are recycled, so each visual property below is set on every bind; a value set
            // in only one branch would carry over into other items.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_employee, parent, false);
                holder = new EmployeeViewHolder();
                holder.contentView = convertView.findViewById(R.id.ll_employee_item_content);
                holder.header = (TextView) convertView.findViewById(R.id.tv_item_header);
                holder.avatar = (RoundRectImageView) convertView.findViewById(R.id.iv_item_avatar);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.chatButton = (Button) convertView.findViewById(R.id.btn_tmp_chat);
                convertView.setTag(holder);
            } else {
                holder = (EmployeeViewHolder) convertView.getTag();
            }
            EmployeeItem item = getItem(position);
            String title = item.title;

            holder.nameText.setText(item.name);
            holder.titleText.setText(title);

            // Resets the button to the enabled blue look first, because a recycled row may still
            // show a previous item's disabled gray state.
            holder.chatButton.setVisibility(View.VISIBLE);
            holder.chatButton.setEnabled(true);
            holder.chatButton.setBackgroundResource(R.drawable.btn_bg_blue);
            holder.chatButton.setTextColor(getResources().getColor(R.color.color_white));
            // Checked in order: the user's own entry at row 0 gets no button, card_type 1 gets
            // send-message, status 1 gets send-private-message, and anything else is disabled with
            // the cc656_btn_sent label. For example, card_type 2 with status 2 is disabled.
            if (position == 0 && TextUtils.equals(myUserId, item.getUser_id())) {
                holder.chatButton.setVisibility(View.GONE);
            } else if (item.card_type == 1) {
                holder.chatButton.setText(R.string.cc656_send_msg);
            } else if (item.getStatus() == 1) {
                holder.chatButton.setText(R.string.cc656_send_private_msg);
            } else {
                holder.chatButton.setBackgroundResource(android.R.color.transparent);
                holder.chatButton.setTextColor(getResources().getColor(R.color.color_gray));
                holder.chatButton.setEnabled(false);
                holder.chatButton.setText(R.string.cc656_btn_sent);
            }

            // Row 0 shows the header text when it is a card_type 1 item or the user's own entry.
            // Otherwise the row at separatorPosition shows the separator text; with
            // separatorPosition 3, only row 3 shows it.
            holder.header.setVisibility(View.GONE);
            if (position == 0 && (item.card_type == 1 || TextUtils.equals(myUserId, item.getUser_id()))) {
                holder.header.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(headerText)) {
                    holder.header.setText(R.string.cc656_employee_in_ch);
                } else {
                    holder.header.setText(headerText);
                }
            } else if (separatorPosition == position) {
                holder.header.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(separatorText)) {
                    holder.header.setText(R.string.cc656_tips_no_ch_emploee);
                } else {
                    holder.header.setText(separatorText);
                }
            }
            // Style picks the grouped background: 0 alone, 1 top, 2 center, 3 bottom. Any other
            // value leaves whatever background the recycled row already had.
            if (item.getStyle() == 0) {
                holder.contentView.setBackgroundResource(R.drawable.list_selector_white);
            } else if (item.getStyle() == 1) {
                holder.contentView.setBackgroundResource(R.drawable.list_selector_white_top);
            } else if (item.getStyle() == 2) {
                holder.contentView.setBackgroundResource(R.drawable.list_selector_white_center);
            } else if (item.getStyle() == 3) {
                holder.contentView.setBackgroundResource(R.drawable.list_selector_white_bottom);
            }
            // Card_type 1 rows and the user's own entry get a letter avatar from the name; other
            // rows get the add placeholder until an image loads.
            if (item.card_type == 1 || TextUtils.equals(myUserId, item.getUser_id())) {
                String key = ChatMediaUtils.getNameIndexKey(item.getName());
                holder.avatar.setTextAvatar(key, item.getName());
            } else {
                holder.avatar.setImageResource(R.drawable.ic_mycard_avatar_add);
            }

            // Clears the avatar's tag, keyed by its own id, before any new load starts on this
            // recycled view.
            holder.avatar.setTag(holder.avatar.getId(), "");
            if (!TextUtils.isEmpty(item.profile_key)) {
                final String imageUrl = NewCardsActivity.getAvatarUrl(EmployeelistActivity.this, item);

                // Loads only when both the profile key and the URL are non-empty and hasAvatar is
                // not 2. Otherwise hasAvatar is set to 2, so later binds of the same item skip the
                // load.
                if (!TextUtils.isEmpty(imageUrl) && item.hasAvatar() != 2) {
                    imageLoader.load(imageUrl, null, holder.avatar, true, new AvatarLoadCallback(this, item));
                } else {
                    item.setHasAvatar(2);
                }
            } else {
                item.setHasAvatar(2);
            }
            holder.chatButton.setOnClickListener(EmployeelistActivity.this);
            // onClick reads these position tags to find the item in employees.
            holder.chatButton.setTag(position);
            holder.contentView.setTag(position);
            // Only card_type 1 rows and the user's own entry take row clicks. Other rows are
            // disabled, so the row branch of onClick never sees them.
            if (item.card_type == 1 || TextUtils.equals(myUserId, item.getUser_id())) {
                holder.contentView.setEnabled(true);
                holder.contentView.setClickable(true);
                holder.contentView.setOnClickListener(EmployeelistActivity.this);
            } else {
                holder.contentView.setEnabled(false);
                holder.contentView.setClickable(false);
            }
            return convertView;
        }
    }

    /**
     * A chat-button tap counts the tap by card type and opens a pre-operation dialog (from type
     * 13) whose callback gets the item; the dialog auto-loads the user's card except for card_type
     * 1. A row tap on the user's own entry at row 0 opens the user's own card. A row tap on a
     * card_type 1 item opens its local card when findContactId returns a value above 0; otherwise
     * nothing happens.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_tmp_chat) {
            int position = (Integer) v.getTag();
            final EmployeeItem item = employees.get(position);
            if (item.card_type == 1) {
                LogAgent2.trace(100632);
                vcfClickCount++;
            } else if (item.card_type == 2) {
                LogAgent2.trace(100636);
                cardClickCount++;
            }
            PreOperationDialogFragment f = PreOperationDialogFragment.newInstance(new ChatPreOperationCallback(this, item));
            f.setFromType(13);
            f.setAutoLoadMyCard(item.card_type == 1 ? false : true);
            f.show(this.getSupportFragmentManager(), "EmployeelistActivity_PreOperationDialogFragment");
        } else if (R.id.ll_employee_item_content == id) {
            int position = (Integer) v.getTag();
            final EmployeeItem item = employees.get(position);
            if (position == 0 && TextUtils.equals(myUserId, item.getUser_id())) {
                AppUtils.startActivityOf(this, MyCardViewFragment.Activity.class);
            } else if (item.card_type == 1 && !TextUtils.isEmpty(item.getVcfId())) {
                long cardId = CardUpdateHelper.findContactId(EmployeelistActivity.this, item.getVcfId());
                if (cardId > 0) {
                    Intent intent = new Intent(EmployeelistActivity.this, CardViewFragment.Activity.class);
                    intent.putExtra("contact_id", cardId);
                    intent.putExtra("extra_from_cardexchange", true);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_list);
        listView = (ListView) findViewById(R.id.lv_employee_list);
        progressBar = (ProgressBar) findViewById(R.id.pb_load_data);
        emptyView = findViewById(R.id.tv_list_emptyview);
        adapter = new EmployeeAdapter(this, R.layout.item_employee, employees);

        // Inflated against listView only for its layout parameters; attach is false.
        footerView = getLayoutInflater().inflate(R.layout.list_employeelist_footer, listView, false);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer);
        listView.setAdapter(adapter);

        Uri uri = getIntent().getData();
        // finish() does not end onCreate, so the rest of this method still runs when company_id or
        // the URI is missing.
        if (uri != null) {
            companyId = uri.getQueryParameter("company_id");
            if (TextUtils.isEmpty(companyId)) {
                finish();
            }
            try {
                // A missing or non-numeric total throws and is only logged. For example, total=12
                // titles the screen with the list title followed by (12), while 0 leaves the title
                // unchanged.
                int total = Integer.valueOf(uri.getQueryParameter("total"));
                if (total > 0) {
                    setTitle(getString(R.string.cc656_title_employeelist) + "(" + total + ")");
                }
            } catch (Exception e) {
                AppUtils.logException(e, AppUtils.newBuilderOf("error="), TAG);
            }
        } else {
            finish();
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A login-only check (from type 14, no card auto-load) is shown on every creation; its
        // callback is LoginPreOperationCallback.
        PreOperationDialogFragment f = PreOperationDialogFragment.newInstance(new LoginPreOperationCallback(this));
        f.setFromType(14);
        f.setAutoLoadMyCard(false);
        f.setOnlyNeedLogin(true);
        f.show(this.getSupportFragmentManager(), "EmployeelistActivity_PreOperationDialogFragment1");

        LogAgent2.trace(100630);
    }

    @Override
    protected void onDestroy() {
        // Reports the tap counters once per activity instance, then releases the loader the
        // adapter created.
        LogAgent2.traceValue(100631, vcfClickCount);
        LogAgent2.traceValue(100635, cardClickCount);
        if (null != imageLoader) {
            imageLoader.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The application's resume check comes first. The chat channel is started only when the
        // network is up, IM was not taken over by another login and IM is not already online.
        if (((BcrApplication) getApplication()).checkActivity(this, true)) {
            return;
        } else if (Util.isNetworkAvailable(this)) {
            if (!CCIMPolicy.isKickedOut() && !CCIMPolicy.isOnline()) {
                GroupHeadUtil.startChannelService(this);
            }
        }
    }

    void loadEmployees(final String phone) {
        // Offline, a toast is shown and code 1004 is still sent to handler. Online, the progress
        // bar shows, the request time is stamped and LoadEmployeesRunnable runs on a new thread
        // with the phone.
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            handler.sendEmptyMessage(1004);
            return;
        }
        progressBar.setProgress(1);
        progressBar.setVisibility(View.VISIBLE);
        lastRequestTime = System.currentTimeMillis();

        new Thread(new LoadEmployeesRunnable(this, phone)).start();
    }

    /**
     * Builds a ContactInfo for the chat screen. The card id is set only when a local contact is
     * found (id above 0). The sync CID is the vcf id plus ".vcf", so vcf id "abc" gives "abc.vcf".
     * The identity is the first non-empty value of user_id, email and phone.
     */
    protected void openChat(EmployeeItem item) {
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            return;
        }

        long cardId = -1;
        if (!TextUtils.isEmpty(item.getVcfId())) {
            cardId = CardUpdateHelper.findContactId(EmployeelistActivity.this, item.getVcfId());
        }

        ContactInfo ci = new ContactInfo();
        if (cardId > 0) {
            ci.setCardId(cardId);
        }
        ci.setName(item.name);

        if (!TextUtils.isEmpty(item.getVcfId())) {
            ci.setSyncCID(item.getVcfId() + ".vcf");
        }
        ci.setOrganization(companyName, null, item.title);
        if (!TextUtils.isEmpty(item.user_id)) {
            ci.setUserId(item.user_id);
        } else if (!TextUtils.isEmpty(item.email)) {
            ci.addEmail(item.email);
        } else if (!TextUtils.isEmpty(item.phone)) {
            ci.addPhone(new ContactInfo.PhoneData(item.phone));
        }

        // The source id is the parsed source vcf id, an underscore, then source_user_id, or
        // source_device_id when source_user_id is empty.
        if (!TextUtils.isEmpty(item.source_user_id)) {
            ci.setSourceId(ChatHelper.parseSyncCid(item.source_vcf_id) + "_" + item.source_user_id);
        } else {
            ci.setSourceId(ChatHelper.parseSyncCid(item.source_vcf_id) + "_" + item.source_device_id);
        }

        // The session is looked up from the user id, the parsed sync CID and the source id, so ci
        // must be filled in first.
        long sessionId = ChatHelper.getSessionId(this, item.user_id, ChatHelper.parseSyncCid(ci.getSyncCID()), ci.getSourceId());
        Intent chatIntent = AppUtils.intentWithIntExtra(this, ChatsDetailFragment.Activity.class, "EXTRA_FROM_SOURCE", 5);
        chatIntent.putExtra("EXTRA_CARD_INFO", ci);
        chatIntent.putExtra("EXTRA_SESSION_TYPE", 0);
        chatIntent.putExtra("EXTRA_SESSION_ID", sessionId);
        startActivity(chatIntent);
    }

    /**
     * Checks the network on the caller's thread, then runs ExportProgressCallback with the item
     * and message on a new thread.
     */
    final void requestExchangeAsync(EmployeeItem item, String msg) {
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            return;
        }
        Thread t = new Thread(new ExportProgressCallback(this, item, msg));
        t.start();
    }

    /**
     * The tip shows the limit of 100, and InputLimitWatcher updates it while the user types.
     * inputText refills the box, the OK button hands edt, the tip and the item to
     * InputConfirmListener, and dismissal goes to InputDialogCloseListener.
     */
    void showInputDialog(final EmployeeItem item) {
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            return;
        }
        View v = getLayoutInflater().inflate(R.layout.limit_input_layout, null);
        final EditText edt = (EditText) v.findViewById(R.id.edt_input);
        final TextView tvTip = (TextView) v.findViewById(R.id.tv_input_left);
        tvTip.setVisibility(View.VISIBLE);

        final int limit = 100;
        tvTip.setTextColor(getResources().getColor(R.color.color_gray2));
        tvTip.setText(getString(R.string.cc_630_group_inputbox_worldlimit, limit));
        edt.addTextChangedListener(new InputLimitWatcher(this, tvTip));

        edt.setText(inputText);

        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(this);
        b.setTitle(R.string.cc656_employeelist_dialog_title);
        b.setView(v, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);

        b.setNegativeButton(R.string.cancle_button, null);
        b.setPositiveButton(R.string.ok_button, new InputConfirmListener(this, edt, tvTip, item));
        b.setOnDismissListener(new InputDialogCloseListener(this));
        b.create().show();
        LogAgent2.trace(100637);
        CommonUtils.showSoftKeyboardDelayed(this, edt);
    }

    /**
     * Sends the request with the user's own card name, company and title, and reports the outcome
     * only through handler messages.
     */
    void requestExchange(EmployeeItem item, String msg) {
        Util.d(TAG, "requestExchange");
        Context context = getApplicationContext();
        String uid = item.user_id;
        String email = item.email;
        String phone = item.phone;
        AppUtils.logBuilder(AppUtils.newBuilderOf(" email ").append(email).append(" uid ").append(uid).append(" phone="), phone, TAG);
        Stoken st = null;
        try {

            ContactInfo ci = CloudUtil.buildContactInfo(context,
                    Util.getMyCardId(context));
            String source_user_id = item.source_user_id;
            // The source id here uses the raw source_vcf_id, not the parsed one, with
            // source_device_id as the fallback for an empty source_user_id.
            if (TextUtils.isEmpty(source_user_id)) {
                source_user_id = item.source_device_id;
            }
            String source_id = item.source_vcf_id + "_" + source_user_id;

            String toPhone = ChatMediaUtils.resolveContactPhone(context, item.getVcfId(), uid);
            st = BlockedIMApi.requestExchange(ci.getName(), msg, uid, phone, email, ci.getCompany(), ci.getTitle(), item.getName(), toPhone, source_id,
                    item.type, item.id, item.source_device_id, item.person_id,
                    companyId, item.getCompany(), item.getTitle());
        } catch (RuntimeException e) {
            // A failed call leaves st null, which is reported as failure 1006 below.
            e.printStackTrace();
        }
        // ret 0 clears inputText, sets status 2 and sends 1005; status 2 makes getView show the
        // disabled button for rows that are not card_type 1. ret 112 sends 1007. A
        // RequireExchangeStoken with a limit above 0 sends 1006 with the limit in arg1, so limit 5
        // gives arg1 5. Any other result, including a null token, sends plain 1006.
        if (st != null && st.ret == 0) {
            inputText = null;
            item.setStatus(2);
            handler.sendEmptyMessage(1005);
        } else if (st != null && st.ret == 112) {
            handler.sendEmptyMessage(1007);
        } else if (st != null) {
            if (st instanceof RequireExchangeStoken) {
                int limit = ((RequireExchangeStoken) st).limit;
                if (limit > 0) {
                    handler.sendMessage(handler.obtainMessage(1006, limit, 0));
                } else {
                    handler.sendEmptyMessage(1006);
                }
            } else {
                handler.sendEmptyMessage(1006);
            }
        } else {
            handler.sendEmptyMessage(1006);
        }
    }

    /**
     * Cached row views, stored by getView as each row view's tag.
     */
    public class EmployeeViewHolder {
        public TextView header;
        public RoundRectImageView avatar;
        public TextView nameText;
        public TextView titleText;
        public Button chatButton;
        public View contentView;
    }

    @Override
    public void onProgress(String type, int what) {
        // Reacts only to type "IM" with what 1; kickedOff keeps repeated notices from stacking
        // dialogs.
        if (TextUtils.equals(type, "IM") && what == 1) {
            if (kickedOff) {
                return;
            }
            kickedOff = true;
            androidx.appcompat.app.AlertDialog.Builder customBuilder = AppUtils.createAlertBuilderWithMessage(this, R.string.c_im_kickoff_dialog_title, R.string.cc_630_kicked_off);

            customBuilder.setPositiveButton(R.string.ok_button, new KickoffConfirmListener(this));
            customBuilder.setNegativeButton(R.string.cancle_button, new KickoffCancelListener(this));
            AppUtils.showDialogOnDismiss(customBuilder, new KickoffDismissListener(this));
        }
    }
}
