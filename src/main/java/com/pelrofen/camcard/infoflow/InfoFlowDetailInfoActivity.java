/*
 * Binds a post passed in the intent at once, then loads the post and its likers from the server on
 * two background threads whose results come back through the handler, the same handler the image
 * and user loaders deliver to. bindDetail is the one place the post's views are filled, and it
 * reads only the entity field, so it can run again after that field is replaced. It also rebuilds
 * the options menu so the delete entry follows the post's owner. The like, chat and share actions
 * are carried out in onBundle, keyed by the pressed button's id, and the change flags they set
 * decide in finish whether the caller gets the post back.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.BundleListener;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.tianshu.infoflow.CompanyInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowLikeList;
import com.pelrofen.tianshu.infoflow.InfoFlowItem;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One info flow post in full: the poster, the text, pictures and link, the related companies and
 * people, the review state of an own post, who liked it, and like, chat and share buttons. It
 * opens from EXTRA_INFO_FLOW_ENTITY (the post) or EXTRA_INFO_ID (loaded from the server). Deleting
 * an own post returns RESULT_OK with infoflow_id and infoflow_delete.
 */
public class InfoFlowDetailInfoActivity extends ActionBarActivity implements BundleListener {

    /**
     * The post on screen; null when the screen was opened by EXTRA_INFO_ID alone until a loaded
     * post is put here.
     */
    InfoFlowList.InfoFlowEntity entity;
    /**
     * Id used for both server loads; taken from the entity when there is one, and reset from it on
     * each bind.
     */
    String infoId;

    /** The post was sent again or changed its review state: the list reloads it. */
    boolean infoChanged = false;
    /**
     * Checked in finish together with infoChanged: either one set returns the post to the caller.
     */
    boolean examineChanged = false;
    /** A failed or refused own post can be sent again from the review panel. */
    boolean needsResend = false;
    boolean dialogShown = false;

    /**
     * Created at field initialisation so it exists before onCreate hands it to the image loader,
     * the user loader and the loading threads.
     */
    Handler handler = new DetailInfoHandler(this);
    LikeListAdapter adapter;
    private ImageLoader2 imageLoader;
    private InfoFlowViewHolderLoader userLoader;

    View likeButton;
    View actionView;
    View examineStateLayout;
    View examiningText;
    View refusedContainer;
    private TextView refusedText;
    private RoundRectImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private LinearLayout imagesLayout;
    private TextView linkView;
    private TextView relatedCompaniesView;
    private TextView relatedUsersView;
    private TextView likeCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_info_flow_detail);
        // Both loaders deliver their results through this activity's handler.
        imageLoader = ImageLoader2.getInstance(handler);
        userLoader = InfoFlowViewHolderLoader.getInstance(handler);

        avatarView = findViewById(R.id.img_info_flow_detail_avatar);
        nameView = findViewById(R.id.tv_info_flow_detail_name);
        timeView = findViewById(R.id.tv_info_flow_detail_time);
        contentView = findViewById(R.id.tv_info_flow_detail_content);
        imagesLayout = findViewById(R.id.ll_info_flow_detail_images);
        linkView = findViewById(R.id.tv_info_flow_detail_link);
        relatedCompaniesView = findViewById(R.id.tv_info_flow_detail_related_companies);
        relatedUsersView = findViewById(R.id.tv_info_flow_detail_related_users);
        examineStateLayout = findViewById(R.id.ll_info_flow_detail_examine);
        examiningText = findViewById(R.id.tv_info_flow_detail_examining);
        refusedContainer = findViewById(R.id.ll_info_flow_detail_refused);
        refusedText = findViewById(R.id.tv_info_flow_detail_refused);
        likeCountView = findViewById(R.id.tv_info_flow_detail_like_count);
        likeButton = findViewById(R.id.btn_info_flow_detail_like);
        actionView = findViewById(R.id.ll_info_flow_detail_actions);

        findViewById(R.id.ll_info_flow_detail_user).setOnClickListener(new ContactClickListener(this));
        linkView.setOnClickListener(new CardUpdateClickListener(this));
        relatedCompaniesView.setOnClickListener(new RelatedCompanyClickListener(this));
        relatedUsersView.setOnClickListener(new RelatedCardClickListener(this));
        findViewById(R.id.btn_info_flow_detail_resend).setOnClickListener(new ExamineClickListener(this));
        likeButton.setOnClickListener(new NetworkCheckedClickListener(this));
        findViewById(R.id.btn_info_flow_detail_chat).setOnClickListener(new ContactDialogClickListener(this));
        findViewById(R.id.btn_info_flow_detail_share).setOnClickListener(new PrepareDialogClickListener(this));

        RecyclerView likeList = findViewById(R.id.rv_info_flow_detail_likes);
        likeList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LikeListAdapter(this);
        likeList.setAdapter(adapter);

        // A post passed in is shown at once, without waiting for the network.
        entity = (InfoFlowList.InfoFlowEntity) getIntent().getSerializableExtra("EXTRA_INFO_FLOW_ENTITY");
        infoId = entity != null ? entity.info_id : getIntent().getStringExtra("EXTRA_INFO_ID");
        if (entity != null) {
            bindDetail();
        }
        // Even with a post passed in, both loads still run so the post and its likers are fresh;
        // with neither a post nor an id there is nothing to show and the screen closes.
        if (!TextUtils.isEmpty(infoId)) {
            new Thread(new LoadDetailRunnable(this), "InfoFlowDetail").start();
            new Thread(new LikeListLoadTask(this, infoId), "InfoFlowLikes").start();
        } else if (entity == null) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the poster may delete a post.
        if (entity != null && TextUtils.equals(ChatHelper.getUserId(), entity.uid)) {
            // bindDetail calls invalidateOptionsMenu, so this runs again once a loaded post names
            // its poster; until then the entry is absent.
            menu.add(0, R.id.menu_info_flow_detail_delete, 0, R.string.c_im_chat_more_delete);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_info_flow_detail_delete && entity != null) {
            // Deletion starts only from the dialog's OK; cancel just closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.cc_info_flow_detail_delete_msg)
                    .setPositiveButton(R.string.ok_button, new DeleteInfoFlowConfirmListener(this))
                    .setNegativeButton(R.string.cancle_button, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // A resent or re-reviewed post goes back to the list.
        if ((infoChanged || examineChanged) && entity != null) {
            Intent data = new Intent();
            data.putExtra("infoflow_id", entity.getId());
            data.putExtra("EXTRA_INFO_FLOW_ENTITY", entity);
            // The result has to be set before super.finish for the caller to receive it; with
            // neither flag set the caller gets the default result.
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    /** Shows the post held in entity. */
    void bindDetail() {
        if (entity == null || isFinishing()) {
            // A post the server no longer has: nothing to like, chat about, share or open.
            actionView.setVisibility(View.GONE);
            linkView.setVisibility(View.GONE);
            relatedCompaniesView.setVisibility(View.GONE);
            relatedUsersView.setVisibility(View.GONE);
            return;
        }
        // Keeps infoId in step with the post that is actually bound.
        infoId = entity.info_id;
        bindPoster();
        // A time of 0 or less leaves the label empty rather than showing a span counted from the
        // epoch.
        timeView.setText(entity.time > 0 ? DateUtils.getRelativeTimeSpanString(entity.time) : null);
        contentView.setText(entity.getContent());
        bindImages();

        InfoFlowItem.Content content = entity.content;
        if (content != null && content.link != null) {
            linkView.setVisibility(View.VISIBLE);
            // An empty title falls back to the raw url.
            linkView.setText(!TextUtils.isEmpty(content.link.title) ? content.link.title : content.link.url);
        } else {
            linkView.setVisibility(View.GONE);
        }

        if (entity.hasRelatedCompanies()) {
            relatedCompaniesView.setVisibility(View.VISIBLE);
            // The count picks the plural form, for example 1 gives the singular wording and 3 the
            // plural, with the name from getRelatedCompanyName filled in.
            relatedCompaniesView.setText(getResources().getQuantityString(R.plurals.cc_info_flow_detail_related_companies,
                    entity.getRelatedCompanyCount(), entity.getRelatedCompanyName()));
            // The view carries the post as its plain tag and the company ids under its own view id
            // as the key.
            relatedCompaniesView.setTag(entity);
            relatedCompaniesView.setTag(relatedCompaniesView.getId(), entity.getRelatedCompanyIds());
        } else {
            relatedCompaniesView.setVisibility(View.GONE);
        }
        if (entity.hasRelatedUsers()) {
            relatedUsersView.setVisibility(View.VISIBLE);
            relatedUsersView.setText(getResources().getQuantityString(R.plurals.cc_info_flow_detail_related_users,
                    entity.getRelatedUserCount(), entity.getRelatedUserName()));
            relatedUsersView.setTag(entity);
            relatedUsersView.setTag(relatedUsersView.getId(), entity.getRelatedUserIds());
        } else {
            relatedUsersView.setVisibility(View.GONE);
        }

        bindExamineState();
        updateLikeCount(entity.reliable_num);
        // The button's selected state mirrors whether the current user has already liked the post.
        likeButton.setSelected(entity.click_reliable == InfoFlowList.InfoFlowEntity.CLICK_RELIABLE_YES);
        // The poster does not like, chat with or share to themselves.
        boolean own = TextUtils.equals(ChatHelper.getUserId(), entity.uid);
        actionView.setVisibility(own ? View.GONE : View.VISIBLE);
        // Rebuilds the menu so the delete entry matches the owner of the post just bound.
        invalidateOptionsMenu();
    }

    private void bindPoster() {
        String name = null;
        String avatar = null;
        // A company poster shows only its name; no avatar url is taken, so the text avatar stays.
        if (entity.getUserType() == InfoFlowList.InfoFlowEntity.TYPE_COMPANY) {
            CompanyInfo company = entity.getCompanyInfo();
            if (company != null) {
                name = company.company_name;
            }
        } else {
            ContactInfo user = entity.getUserInfo();
            if (user != null) {
                name = user.getName();
                avatar = user.getAvatar();
            }
        }
        // An empty or missing name falls back to the no-name label, so the text avatar always has
        // text.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.no_name_label);
        }
        nameView.setText(name);
        // The text avatar is drawn first so the poster has a face while the picture loads, or if
        // it never arrives.
        avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
        if (!TextUtils.isEmpty(avatar)) {
            imageLoader.load(avatar, null, avatarView, false, new NameAvatarLoadCallback(this, name));
        }
    }

    private void bindImages() {
        // Cleared first so that binding the same post again does not stack a second set of
        // pictures.
        imagesLayout.removeAllViews();
        String[] images = entity.content != null ? entity.content.images : null;
        if (images == null) {
            return;
        }
        // Each picture is full width and half the screen width tall, for example 540 px on a 1080
        // px wide screen.
        int height = getResources().getDisplayMetrics().widthPixels / 2;
        for (String url : images) {
            ImageView image = new RoundRectImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imagesLayout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            imageLoader.load(url, null, image, false, new RoundImageLoadCallback(this));
        }
    }

    /** A newly loaded post: its old pictures go, and the post is bound again (message 18). */
    void clearImageViews() {
        imagesLayout.removeAllViews();
        handler.sendEmptyMessage(18);
    }

    /** Review state of an own post: 0 under review, 2 refused, 4 not sent. */
    private void bindExamineState() {
        boolean own = TextUtils.equals(ChatHelper.getUserId(), entity.uid);
        int state = entity.examine_state;
        // The panel is hidden for other people's posts and for any state other than 0, 2 and 4,
        // and resend is then off.
        if (!own || (state != 0 && state != 2 && state != 4)) {
            examineStateLayout.setVisibility(View.GONE);
            needsResend = false;
            return;
        }
        examineStateLayout.setVisibility(View.VISIBLE);
        // State 0 shows only the under-review text; states 2 and 4 show the refusal text from
        // examine_text and allow a resend.
        boolean examining = state == 0;
        examiningText.setVisibility(examining ? View.VISIBLE : View.GONE);
        refusedContainer.setVisibility(examining ? View.GONE : View.VISIBLE);
        refusedText.setText(entity.examine_text);
        needsResend = !examining;
    }

    void updateLikeCount(int count) {
        likeCountView.setText(getString(R.string.cc_info_flow_detail_like_count, count));
    }

    /** Opens a contact's card: the own card, a saved card, or the short card of the user. */
    void openContactCard(ContactInfo contactInfo) {
        // There are three targets, checked in order: the user's own card, a locally saved card,
        // and otherwise the short card built from the contact's fields.
        if (TextUtils.equals(contactInfo.getUserId(), ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId())) {
            ImIntents.openCardView(this, -1L, true);
            return;
        }
        if (ChatHelper.hasLocalCard(contactInfo.getUserId(), this)) {
            long contactId = ChatHelper.getContactIdByUserId(this, contactInfo.getUserId());
            // A local card whose contact id is not positive falls through to the short card.
            if (contactId > 0) {
                ChatCallbackHolder.getInstance().getCallbacks().viewCard(contactId);
                return;
            }
        }
        Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(this, Const.Enum_Jump_Intent.SHORT_CARD);
        intent.putExtra("EXTRA_USER_ID", contactInfo.getUserId());
        intent.putExtra("EXTRA_COMPANY_NAME", contactInfo.getCompany());
        intent.putExtra("EXTRA_TITLE", contactInfo.getTitle());
        intent.putExtra("EXTRA_DEPARTMENT", contactInfo.getDepartment());
        intent.putExtra("EXTRA_PERSONAL_NAME", contactInfo.name);
        startActivity(intent);
    }

    void showContactInfo(ContactInfo contactInfo) {
        openContactCard(contactInfo);
    }

    /** The prepare dialog (sign-in, own card) answers with the id of the button that opened it. */
    @Override
    public void onBundle(int actionId, Bundle args) {
        // The button is made clickable again on every answer, even when there is no post to act
        // on; onTimeout does the same.
        likeButton.setClickable(true);
        if (entity == null) {
            return;
        }
        if (actionId == R.id.btn_info_flow_detail_like) {
            // The like is toggled locally before the server call: an unliked post with
            // reliable_num 5 becomes liked with 6, and tapping again takes it back to 5.
            boolean like = entity.click_reliable != InfoFlowList.InfoFlowEntity.CLICK_RELIABLE_YES;
            entity.click_reliable = like ? InfoFlowList.InfoFlowEntity.CLICK_RELIABLE_YES
                    : InfoFlowList.InfoFlowEntity.CLICK_RELIABLE_NO;
            entity.reliable_num += like ? 1 : -1;
            InfoFlowApi.postInfoFlowLike(entity.info_id, like);
            // Makes finish hand the changed like state back to the list.
            infoChanged = true;
            likeButton.setSelected(like);
            updateLikeCount(entity.reliable_num);
        } else if (actionId == R.id.btn_info_flow_detail_chat) {
            // The dialog may supply the contact to chat with; without one, the poster's user info
            // is used.
            ContactInfo userInfo = args != null
                    ? (ContactInfo) args.getSerializable("InfoFlowDetailInfoActivity.EXTRA_CONTACTINFO_BACK_DIALOG") : null;
            if (userInfo == null) {
                userInfo = entity.getUserInfo();
            }
            Intent intent = new Intent(this, ChatsDetailFragment.Activity.class);
            intent.putExtra("EXTRA_CARD_INFO", userInfo);
            intent.putExtra("EXTRA_SESSION_TYPE", 0);
            // The session is keyed by the poster's uid, whichever contact was passed.
            intent.putExtra("EXTRA_SESSION_ID", ChatHelper.getSessionId(this, entity.uid));
            intent.putExtra("EXTRA_INFO_FLOW_ITEM", entity);
            startActivity(intent);
            // Reported to the server once the chat screen has been started.
            InfoFlowApi.postComment(entity.info_id);
        } else if (actionId == R.id.btn_info_flow_detail_share) {
            InfoFlowUtil.shareInBackground(this, entity);
            InfoFlowApi.shareInfoFlow(entity.info_id);
        }
    }

    @Override
    public void onTimeout(int actionId) {
        // Only the button is released; no like, chat or share takes place.
        likeButton.setClickable(true);
    }

    /** Loads who liked the post and hands the list to the handler (message 17). */
    static class LikeListLoadTask implements Runnable {
        final InfoFlowDetailInfoActivity activity;
        final String infoId;

        LikeListLoadTask(InfoFlowDetailInfoActivity activity, String infoId) {
            this.activity = activity;
            this.infoId = infoId;
        }

        @Override
        public void run() {
            // Only the first page (0) of likers is fetched.
            InfoFlowLikeList likes = InfoFlowApi.getInfoFlowLikeList(infoId, 0);
            // A failed answer sends nothing, so the like list stays as it was.
            if (likes.isSuccess()) {
                activity.handler.obtainMessage(17, likes).sendToTarget();
            }
        }
    }

    /** Who liked the post: one row each, the name and avatar loaded by user id. */
    class LikeListAdapter extends RecyclerView.Adapter<LikeListAdapter.LikeItemHolder> {
        final InfoFlowDetailInfoActivity activity;
        /**
         * The adapter's own copy of the likers; setData replaces it completely, and null leaves it
         * empty.
         */
        private final List<InfoFlowLikeList.InfoFlowLikeEntity> likes = new ArrayList<>();
        /**
         * One callback is shared by every row.
         */
        private final LikeListCallback loadCallback = new LikeListCallback(this);

        LikeListAdapter(InfoFlowDetailInfoActivity activity) {
            this.activity = activity;
        }

        void setData(List<InfoFlowLikeList.InfoFlowLikeEntity> data) {
            likes.clear();
            if (data != null) {
                likes.addAll(data);
            }
            notifyDataSetChanged();
        }

        InfoFlowLikeList.InfoFlowLikeEntity getItem(int position) {
            return likes.get(position);
        }

        @Override
        public int getItemCount() {
            return likes.size();
        }

        @Override
        public LikeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LikeItemHolder(activity.getLayoutInflater().inflate(R.layout.item_info_flow_detail_like, parent, false));
        }

        @Override
        public void onBindViewHolder(LikeItemHolder holder, int position) {
            InfoFlowLikeList.InfoFlowLikeEntity like = getItem(position);
            // The uid shows until the contact has loaded.
            holder.nameView.setText(like.uid);
            // Clearing the tag makes a tap on a reused row do nothing until a ContactInfo is
            // stored there, so it never opens the previous liker's card.
            holder.nameView.setTag(null);
            holder.avatarView.setImageResource(R.drawable.noavatar);
            // Loads the liker's contact by uid; the row's holder is passed so the result lands on
            // this row.
            userLoader.load(like, true, holder, like.uid, like.uid, loadCallback);
            holder.view.setOnClickListener(new LikeItemClickListener(activity, holder));
        }

        void bindContact(LikeItemHolder holder, ContactInfo contact) {
            String name = contact.getName();
            holder.nameView.setText(name);
            // The text avatar needs a name; without one, the default picture set during binding
            // stays.
            if (!TextUtils.isEmpty(name)) {
                holder.avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
            }
            if (!TextUtils.isEmpty(contact.getAvatar())) {
                // When an avatar url is present, the loaded picture replaces the text avatar.
                imageLoader.load(contact.getAvatar(), null, holder.avatarView, false, new ContactAvatarBinder(this, contact));
            }
        }

        class LikeItemHolder extends InfoFlowViewHolderLoader.ViewHolder {
            final RoundRectImageView avatarView;
            final TextView nameView;

            LikeItemHolder(View itemView) {
                super(itemView);
                // Sets the loader base type's view field; the adapter attaches the row's click
                // listener to it.
                view = itemView;
                avatarView = itemView.findViewById(R.id.img_like_avatar);
                nameView = itemView.findViewById(R.id.tv_like_name);
            }
        }
    }

    /** A tap on a like opens the liker's card, once their contact is loaded. */
    static class LikeItemClickListener implements View.OnClickListener {
        final InfoFlowDetailInfoActivity activity;
        final LikeListAdapter.LikeItemHolder holder;

        LikeItemClickListener(InfoFlowDetailInfoActivity activity, LikeListAdapter.LikeItemHolder holder) {
            this.activity = activity;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The tag holds a ContactInfo only after the row's contact has loaded; any other
            // value, null included, is ignored.
            Object contact = holder.nameView.getTag();
            if (contact instanceof ContactInfo) {
                activity.openContactCard((ContactInfo) contact);
            }
        }
    }
}
