/*
 * Lists the people whose user ids arrive in the "reference_cards" intent extra. Each row loads its
 * card info and avatar through loaders, and shows an exchange button styled by that user's
 * exchange status. onCreate builds one placeholder entity per id and queries statuses for all of
 * them. Exchange clicks show a prepare dialog. onBundle treats a non-negative action as a row
 * position, and onCardAction turns it into either a request dialog (state 0) or an accept task
 * (state 2). EventBus exchange notifications, received only between onStart and onStop, update the
 * status list and post a refresh of the matching row.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.callback.BundleListener;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.camcard.infoflow.entity.ReferenceCardInfo.ReferenceCardInfoEntity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.ExchangeCompleteMsg;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class RelevantCardsActivity extends ActionBarActivity implements View.OnClickListener, BundleListener
{
    /**
     * These views and the adapter belong to this activity; the static ActivityHandler reaches the
     * adapter through its activity.
     */
    private View emptyView = null;
    private InfoFlowViewHolderLoader cardLoader;
    private ImageLoader2 avatarLoader;
    /**
     * Holds one entity per intent id, in intent order. Row positions, view and button tags, and
     * onBundle actions all index into this list, so it must keep its order while rows are shown.
     */
    LinkedList<ReferenceCardInfoEntity> cardEntities = new LinkedList<ReferenceCardInfoEntity>();
    /**
     * Holds the same ids as cardEntities, kept as plain strings for the status queries in onCreate
     * and onResume.
     */
    private List<String> cardUids = new ArrayList<String>();
    private RecyclerView recyclerView;
    CardAdapter cardAdapter;
    /**
     * Passed to both loaders in onCreate, and used by updateExchangeStatus to post single-row
     * refreshes.
     */
    final ActivityHandler handler = new ActivityHandler(this);
    /**
     * While this is null or empty, onBindViewHolder leaves each exchange button as inflated.
     * updateExchangeStatus changes its entries in place.
     */
    List<ExchangeStatus> exchangeStatuses;
    /**
     * Holds the last "related_clicked" flag returned for request 103; while it is true, every
     * onResume queries statuses again.
     */
    private boolean relatedClicked = false;

    /**
     * Negative actions are ignored; any other value is taken as a position in cardEntities.
     */
    @Override
    public void onBundle(int action, Bundle b)
    {
        if (action >= 0)
        {
            onCardAction(action);
        }
    }

    /**
     * Timeouts change no row state.
     */
    @Override
    public void onTimeout(int action)
    {
    }

    /**
     * Acts on the row according to its state. State 0 with known user info opens a non-cancelable
     * exchange-request dialog, and state 2 runs an accept task. Any other state, or state 0
     * without user info, does nothing. A position outside cardEntities throws.
     */
    public void onCardAction(int action)
    {
        ReferenceCardInfoEntity card = cardEntities.get(action);
        ChatMediaUtils.logInfo("RelevantCardsActivity", "Position = " + action + "  UserName = " + (card.getUserInfo() == null ? null : card.getUserInfo().getName()));
        if (card.state == 0 && card.getUserInfo() != null)
        {
            String userId = card.getUserId();
            ContactInfo tmp = card.getUserInfo();
            String userMobile = null;
            // Only the first mobile entry is offered; with none, the dialog gets a null mobile.
            if (tmp.getMobiles() != null && tmp.getMobiles().size() > 0)
            {
                userMobile = ((ContactInfo.PhoneData) tmp.getMobiles().get(0)).data;
            }
            ExchangeRequestDialog dlg = ExchangeRequestDialog.newInstance(userId, userMobile, card.getUserInfo().getEmail(), userId, 
                ChatCallbackHolder.getInstance().getCallbacks().getSyncCid(card.getUserInfo().getCardId()),
                card.getUserInfo().getName(), card.getUserInfo().getAvatarLocalPath(), card.getUserInfo().getCardId(),
                card.getUserInfo().getSourceData(), 0);
            
            // The callback gets both the activity and this row's position.
            dlg.setCallback(new CardExchangeRequestCallback(RelevantCardsActivity.this, action));

            dlg.setCancelable(false);

            dlg.show(getSupportFragmentManager(), "RequestExchange");
        }
        else if (card.state == 2)
        {
            LogAgent2.trace(5159);
            ChatMediaUtils.logInfo("RelevantCardsActivity", "click accept request from : " + card.getUserId() + ", at " + System.currentTimeMillis());
            // Runs the accept for this user; ExchangeStatusCallback receives the activity and the
            // row position.
            CardExchangeTask exchTask = new CardExchangeTask(this, card.getUserId(), new ExchangeStatusCallback(RelevantCardsActivity.this, action), false);
            exchTask.execute(new String[0]);
        }
    }

    @Subscribe
    public void handleNotification(NotificationList.NotifiMsg notifi)
    {
        // Type 10 builds a request message and maps to status 2 (accept offered). Type 9 builds a
        // completion message and maps to status 3 (friends). Every other type is ignored.
        int type = notifi.type;
        JSONObject json = notifi.getContent();
        if (type == 10 || type == 9)
        {
            String uid = null;
            int status = 0;
            if (type == 10)
            {
                status = 2;
                RequestExchangeCardMsg requestMsg = new RequestExchangeCardMsg(json);
                uid = requestMsg.uid;
                ChatMediaUtils.logInfo("RelevantCardsActivity", "receive request notification type " + type + " " + uid + " " + requestMsg.from_name + ", at " + System.currentTimeMillis());

            }
            else if (type == 9)
            {
                ExchangeCompleteMsg exchMsg = new ExchangeCompleteMsg(json);
                uid = exchMsg.uid;
                status = 3;
                ChatMediaUtils.logInfo("RelevantCardsActivity", "receive accept notification type " + type + " " + uid + ", at " + System.currentTimeMillis());
            }
            // If the uid is missing from exchangeStatuses, only the row refresh is attempted.
            updateExchangeStatus(exchangeStatuses, uid, status);
        }
    }

    /**
     * Picks one of three screens. The current user's own id opens their own card. A local contact
     * with a positive id opens that contact with 103. Anything else opens a short-card screen
     * filled from the ContactInfo fields, also with request 103.
     */
    void openCard(ContactInfo user)
    {
        if (TextUtils.equals(user.getUserId(), ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId()))
        {
            ImIntents.openCardView(this, -1L, true);
        }
        else
        {
            if (ChatHelper.hasLocalCard(user.getUserId(), this))
            {
                long id = ChatHelper.getContactIdByUserId(this, user.getUserId());
                // A local card whose contact id is not positive falls through to the short-card
                // screen.
                if (id > 0)
                {
                    ChatCallbackHolder.getInstance().getCallbacks().viewCardForResult(id, 103);
                    return;
                }
            }

            Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(this, Const.Enum_Jump_Intent.SHORT_CARD);
            intent.putExtra("EXTRA_USER_ID", user.getUserId());
            intent.putExtra("EXTRA_COMPANY_NAME", user.getCompany());
            intent.putExtra("EXTRA_TITLE", user.getTitle());
            intent.putExtra("EXTRA_DEPARTMENT", user.getDepartment());
            intent.putExtra("EXTRA_PERSONAL_NAME", user.name);
            startActivityForResult(intent, 103);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 103 that carries data updates relatedClicked; a missing
        // extra sets it to false.
        if(resultCode == RESULT_OK && requestCode == 103){
            if(cardEntities != null && data != null){
                this.relatedClicked = data.getBooleanExtra("related_clicked", false);
            }
           
        }
    }
    
    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    static class ActivityHandler extends Handler
    {
        private final WeakReference<RelevantCardsActivity> activityRef;

        public ActivityHandler(RelevantCardsActivity activity)
        {
            this.activityRef = new WeakReference<RelevantCardsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            RelevantCardsActivity activity = activityRef.get();
            if (activity == null)
            {
                return;
            }
            // message 105 refreshes the list
            switch (msg.what)
            {
                case 105:
                {
                    // Rebinds every row through the activity's adapter, not only the changed one.
                    activity.cardAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only the exchange button is handled. When offline it shows a toast and stops; otherwise it
     * shows a prepare dialog carrying the button's row position as EXTRA_ACTION_ID.
     */
    @Override
    public void onClick(View v)
    {
        int action = v.getId();
        if (action == R.id.btn_exchange)
        {
            if (!ChatMediaUtils.isNetworkAvailable(this))
            {
                Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The tag is the row position set in onBindViewHolder; a button without an Integer tag
            // throws here.
            int position = (Integer) v.getTag();
            DialogFragment prepareDialog = (DialogFragment) AppUtils.createFragment(1, 6);
            
            Bundle args = new Bundle();
            args.putInt("EXTRA_ACTION_ID", position);
            prepareDialog.setArguments(args );
            
            prepareDialog.show(getSupportFragmentManager(), "RelevantCardsActivity_prepare");
            
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reference_cards);

        setTitle(R.string.cc_info_1_1_label_related_users);

        Intent intent = getIntent();
        String[] ids = intent.getStringArrayExtra("reference_cards");
        // Both lists are cleared and then filled in the same loop, so entity i and uid i always
        // match. With no extra, both stay empty.
        cardEntities.clear();
        cardUids.clear();
        if (ids != null)
        {
            for (String id : ids)
            {
                // Each entity is a placeholder with only its uid set; rows without e-card info are
                // filled through cardLoader when bound.
                ReferenceCardInfoEntity entity = new ReferenceCardInfoEntity(null);
                entity.uid = id;
                cardEntities.add(entity);
                cardUids.add(id);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both loaders are obtained with this activity's handler.
        avatarLoader = ImageLoader2.getInstance(handler);
        cardLoader = InfoFlowViewHolderLoader.getInstance(handler);

        emptyView = findViewById(R.id.layout_empty_view);
        recyclerView = (RecyclerView) findViewById(R.id.lv_newcards_list);
        LinearLayoutManager llm = new LinearLayoutManager(RelevantCardsActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        cardAdapter = new CardAdapter();
        recyclerView.setAdapter(cardAdapter);

        // Statuses are queried only when there is at least one id.
        if (cardUids != null && cardUids.size() > 0)
        {
            ChatHelper.queryExchangeStatus(this, cardUids, new ExchangeListCallback(
                this));
        }
    }

    @Override
    protected void onDestroy()
    {
        getSupportLoaderManager().destroyLoader(1);

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Runs on every resume. It warns when offline, starts the channel service when the IM
        // policy reports offline, toggles the empty view, and queries statuses again when
        // relatedClicked is set.
        long start = System.currentTimeMillis();
        super.onResume();

        if (!ChatMediaUtils.isNetworkAvailable(this))
        {
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
        }

        if (!CCIMPolicy.isOnline())
        {
            GroupHeadUtil.startChannelService(this);
        }

        // This depends only on the number of intent ids, not on whether any card has loaded yet.
        if (cardAdapter.getItemCount() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
        }
        
        if(relatedClicked){
            if (cardUids != null && cardUids.size() > 0)
            {
                ChatHelper.queryExchangeStatus(this, cardUids, new ExchangeListCallback(
                    this));
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with the unregister in onStop, so notifications are handled only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds one row per entry in cardEntities; the row position travels through view and button
     * tags.
     */
    class CardAdapter extends RecyclerView.Adapter
    {
        final RelevantCardsActivity activity = RelevantCardsActivity.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder holder = null;
            // Inflated without a parent, so the layout params are set by hand to fill the width.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_connection_list, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder = new CardViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            CardViewHolder cardHolder = (CardViewHolder) holder;

            // CardViewHolder.onClick reads this tag to find the entity.
            cardHolder.view.setTag(position);

            ReferenceCardInfoEntity entity = cardEntities.get(position);
            String mUserId = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
            // On the current user's own row, their own card replaces the entity's user info, but
            // only when its card id is positive.
            if (TextUtils.equals(entity.uid, mUserId))
            {
                ContactInfo my = ChatHelper.getMyContactInfo();
                if (my != null && my.getCardId() > 0)
                    entity.setUserInfo(my);

            }
            cardHolder.view.setTag(R.id.im_viewholder_id, "");

            // Entities that already carry e-card info are bound directly. All others go through
            // cardLoader keyed by uid, with CardInfoLoadCallback getting the result.
            if (entity.getUserInfo() != null && entity.getUserInfo().isEcard())
            {
                ContactInfo contactInfo = entity.getUserInfo();
                // Copies the entity's user id into the contact, so the avatar load and openCard
                // see it.
                contactInfo.setUserId(entity.getUserId());
                bindCardView(cardHolder, contactInfo);
            }
            else
            {
                cardLoader.load(entity, true, cardHolder, entity.uid, entity.uid, 
                    new CardInfoLoadCallback(this));
            }

            Button exchangeButton = cardHolder.exchangeButton;
            exchangeButton.setTag(position);

            // The entity's state is overwritten with the looked-up status, 0 when its uid is
            // absent, and onCardAction later reads that state. updateActionButton then re-enables
            // and styles the button.
            if (exchangeStatuses != null && exchangeStatuses.size() > 0)
            {
                Integer status = findExchangeStatus(exchangeStatuses, entity.uid);
                entity.state = status;
                exchangeButton.setEnabled(false);
                exchangeButton.setVisibility(View.VISIBLE);
                updateActionButton(cardHolder.requestProgress, cardHolder.exchangeButton, entity, status);
            }
        }

        @Override
        public int getItemCount()
        {
            return cardEntities.size();
        }

    }

    /**
     * Sets the status on the first matching entry, then posts a refresh for the first row whose
     * user id matches. Example: a type-9 notification for uid "u2" stored at index 1 sets that
     * entry to 3 and posts RefreshRelevantCardsRunnable for row 1.
     */
    public void updateExchangeStatus(List<ExchangeStatus> statuses, String uid, int status)
    {
        if (statuses != null)
        {
            for (ExchangeStatus exchangeStatus : statuses)
            {
                if (exchangeStatus.uid.equals(uid))
                {
                    exchangeStatus.status = status;
                    break;
                }
            }
        }

        for (int i = 0; i < cardEntities.size(); i++)
        {
            ReferenceCardInfoEntity entity = cardEntities.get(i);
            if (entity.getUserId().equals(uid))
            {
                // Posted through the activity's handler, so the refresh runs on the thread that
                // created the activity.
                handler.post(new RefreshRelevantCardsRunnable(this, i));
                break;
            }
        }
    }

    /**
     * Maps a status to the button's look. 3 shows the friends label and 1 the exchange label, both
     * gray with no background and no click. 2 shows a blue accept button. 0 shows send-card when a
     * local contact exists and save otherwise, and hides the button on the user's own row. Any
     * other value leaves the previous look.
     */
    private void updateActionButton(ProgressBar progressBar, Button exchangeButton, ReferenceCardInfoEntity card, Integer status)
    {
        // Every call first hides the progress bar and shows and enables the button, so each branch
        // starts from the same base.
        progressBar.setVisibility(View.GONE);

        exchangeButton.setVisibility(View.VISIBLE);
        exchangeButton.setEnabled(true);

        if (status == 3)
        {
            exchangeButton.setText(R.string.cc_630_cc_friends);
            exchangeButton.setTextColor(this.getResources().getColor(R.color.color_font_gray));
            exchangeButton.setBackgroundDrawable(null);
            exchangeButton.setOnClickListener(null);
        }
        else if (status == 1)
        {
            exchangeButton.setText(R.string.cc_630_group_exchange_btn);
            exchangeButton.setTextColor(this.getResources().getColor(R.color.color_font_gray));
            exchangeButton.setBackgroundDrawable(null);
            exchangeButton.setOnClickListener(null);
        }
        else if (status == 2)
        {
            exchangeButton.setBackgroundResource(R.drawable.btn_bg_blue);
            exchangeButton.setPadding(this.getResources().getDimensionPixelSize(R.dimen.im_window_margin),
                this.getResources().getDimensionPixelSize(R.dimen.im_window_margin), this.getResources().getDimensionPixelSize(R.dimen.im_window_margin),
                this.getResources().getDimensionPixelSize(R.dimen.im_window_margin));
            exchangeButton.setTextColor(this.getResources().getColor(R.color.color_font_white));
            exchangeButton.setText(R.string.c_btn_accept);
            // Clicks reach this activity's onClick, which shows the prepare dialog for the row.
            exchangeButton.setOnClickListener(this);
        }
        else if (status == 0)
        {
            String mUserId = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
            if (TextUtils.equals(card.uid, mUserId))
            {
                // Returns early, so the user's own row gets no click listener.
                exchangeButton.setVisibility(View.GONE);
                return;
            }

            long id = ChatHelper.getContactIdByUserId(this, card.uid);
            if (id > 0)
            {
                exchangeButton.setText(R.string.c_im_btn_send_card);
                exchangeButton.setBackgroundResource(R.drawable.btn_bg_blue_stoken);
                exchangeButton.setTextColor(this.getResources().getColor(R.color.btn_blue_stoken_color));
            }
            else
            {
                exchangeButton.setText(R.string.button_save);
                exchangeButton.setBackgroundResource(R.drawable.btn_bg_blue_stoken);
                exchangeButton.setTextColor(this.getResources().getColor(R.color.btn_blue_stoken_color));
            }
            exchangeButton.setPadding(this.getResources().getDimensionPixelSize(R.dimen.im_window_margin),
                this.getResources().getDimensionPixelSize(R.dimen.im_window_margin), this.getResources().getDimensionPixelSize(R.dimen.im_window_margin),
                this.getResources().getDimensionPixelSize(R.dimen.im_window_margin));
            exchangeButton.setOnClickListener(this);
        }
    }

    /**
     * Linear search by uid. An empty uid, a null list or no match all give 0, the state that
     * offers send or save.
     */
    private int findExchangeStatus(List<ExchangeStatus> statuses, String uid)
    {
        if (!TextUtils.isEmpty(uid) && statuses != null)
        {
            for (ExchangeStatus tmp : statuses)
            {
                if (tmp.uid.equals(uid))
                {
                    return tmp.status;
                }
            }
        }
        return 0;
    }

    /**
     * Fills the three text views. When there is neither a local avatar path nor a URL, it shows a
     * text avatar built from the name; otherwise it hands both to avatarLoader with
     * ContactAvatarLoadCallback.
     */
    void bindCardView(CardViewHolder holder, ContactInfo contactInfo)
    {
        holder.nameText.setText(contactInfo.getName());
        holder.titleText.setText(contactInfo.getTitle());
        holder.companyText.setText(contactInfo.getCompany());

        String avatarUrl = contactInfo.buildAvatarUrl();
        String avatarLocal = contactInfo.getAvatarLocalPath();
        if (TextUtils.isEmpty(avatarLocal) && TextUtils.isEmpty(avatarUrl))
        {
            holder.avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(contactInfo.getName()), contactInfo.getName());
        }
        else
        {
            avatarLoader.load(avatarUrl, avatarLocal, contactInfo.getUserId(), holder.avatarView, false, 
                new ContactAvatarLoadCallback(this, contactInfo), 0);
        }
    }

    /**
     * Only the inner item layout opens the card. The base class's view field is set to that
     * layout, so the position tag from onBindViewHolder lands on the view this listener receives.
     */
    class CardViewHolder extends InfoFlowViewHolderLoader.ViewHolder implements View.OnClickListener
    {
        TextView nameText;
        TextView titleText;
        TextView companyText;
        RoundRectImageView avatarView;
        ProgressBar requestProgress;
        Button exchangeButton;

        public CardViewHolder(View view)
        {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            companyText = (TextView) view.findViewById(R.id.tv_company);
            avatarView = (RoundRectImageView) view.findViewById(R.id.iv_avatar);
            exchangeButton = (Button) view.findViewById(R.id.btn_exchange);
            requestProgress = (ProgressBar) view.findViewById(R.id.pb_request);

            this.view = view.findViewById(R.id.item_click_layout);
            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            int position = (Integer) v.getTag();
            ReferenceCardInfoEntity cardEntity = cardEntities.get(position);
            ContactInfo contactInfo = cardEntity.getUserInfo();
            // A row whose info has not loaded opens with a bare ContactInfo that carries only the
            // user id.
            if (contactInfo == null)
            {
                contactInfo = new ContactInfo();
                contactInfo.setUserId(cardEntity.getUserId());
            }
            openCard(contactInfo);
        }
    }
}
