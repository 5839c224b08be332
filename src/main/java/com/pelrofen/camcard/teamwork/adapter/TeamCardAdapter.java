/*
 * Shows a team's cards in a RecyclerView list followed by one footer row. Each card row gets a
 * section header only where its pinyin or date tag differs from the row above, plus name, role and
 * company text and one image: the card photo, a name avatar or a default picture. Taps go through
 * TeamCardClickListener, which reads this adapter's activity and teamId, and name avatars arrive
 * through TeamCardAvatarCallback. Cards are filled through the list from getCards, while
 * setSortMode and setFooterState change how the next bind draws headers and the footer.
 */
package com.pelrofen.camcard.teamwork.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.teamwork.data.TeamCardBean;
import com.pelrofen.util.glide.RotateTransformation;
import com.pelrofen.vcard.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = TeamCardAdapter.class.getSimpleName();

    /**
     * Card rows in display order; each header is decided by comparing an entry with the one before
     * it, so a tag forms a single section only when equal tags sit next to each other.
     */
    private List<TeamCardBean> cards = new ArrayList<>();
    /**
     * Width and height in pixels of a list item image, read from dimension resources in the
     * constructor.
     */
    private int[] imageSize = new int[2];
    Activity activity;
    private String sortMode;
    private AvatarLoader imageLoader;
    /**
     * Footer mode: 0 hides the footer, 1 shows the rl_my_infoflow view, 2 shows the
     * ll_no_more_dynamic view; any other value leaves the footer as it was last drawn.
     */
    private int footerState = 0;
    /**
     * Passed on as the TEAM_ID extra when a card is tapped.
     */
    String teamId;

    public TeamCardAdapter(Activity context, String sortMode, String teamId) {
        super();
        this.activity = context;
        this.sortMode = sortMode;
        this.teamId = teamId;
        // new Handler() binds to the calling thread's looper, so the adapter must be built on a
        // thread that has one, such as the main thread.
        imageLoader = AvatarLoader.getInstance(new Handler());
        imageSize[0] = context.getResources().getDimensionPixelSize(R.dimen.list_item_img_width);
        imageSize[1] = context.getResources().getDimensionPixelSize(R.dimen.list_item_img_height);
    }

    @Override
    public int getItemCount() {
        // One extra position is reserved for the footer, so an empty card list still yields one
        // item.
        return cards.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return cards.get(position).getSourceVcfId().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, index cards.size(), is the footer (type 2); all others are cards
        // (type 1). Example: 3 cards give a count of 4, positions 0 to 2 are type 1 and position 3
        // is type 2.
        int itemViewType = 1;
        if (position + 1 == getItemCount()) {
            itemViewType = 2;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        try {
            if (viewHolder instanceof CardViewHolder) {
                CardViewHolder holder = (CardViewHolder) viewHolder;
                final TeamCardBean teamCard = cards.get(position);
                // The first row always shows a header; later rows show one only when their tag
                // differs from the previous card's. Example in namepy mode with tags A, A, B:
                // headers appear at rows 0 and 2 and are hidden at row 1.
                if (position == 0) {
                    holder.dateHeader.setVisibility(View.VISIBLE);
                    // "namepy" selects the pinyin tag; any other sort mode, null included, uses
                    // the date tag.
                    holder.dateHeader.setText("namepy".equals(sortMode) ? teamCard.getPyTag() : teamCard.getDateTag());
                } else {//不是第一个
                    if ("namepy".equals(sortMode)) {
                        String pyTag = teamCard.getPyTag();
                        String lastPyTag = cards.get(position - 1).getPyTag();
                        if (pyTag.equals(lastPyTag)) {//和前一个拼音一样
                            // Visibility is set in both branches because a recycled holder may
                            // still carry the previous row's header state.
                            holder.dateHeader.setVisibility(View.GONE);
                        } else {
                            holder.dateHeader.setVisibility(View.VISIBLE);
                            holder.dateHeader.setText(teamCard.getPyTag());
                        }
                    } else {
                        String dateTag = teamCard.getDateTag();
                        String lastDateTag = cards.get(position - 1).getDateTag();
                        if(dateTag.equals(lastDateTag)){//和前一个时间一样
                            holder.dateHeader.setVisibility(View.GONE);
                        } else {
                            holder.dateHeader.setVisibility(View.VISIBLE);
                            holder.dateHeader.setText(teamCard.getDateTag());
                        }
                    }
                }

                holder.companyText.setText(teamCard.getOrg());
                holder.nameText.setText(teamCard.getName());
                holder.roleText.setText(teamCard.getRole());

                // A card photo wins over the name avatar; the card image and avatar views are
                // toggled so only one of them shows.
                if (!TextUtils.isEmpty(teamCard.getCardPhoto())) {//有名片头像，显示名片头像
                    holder.cardImage.setVisibility(View.VISIBLE);
                    holder.avatarImage.setVisibility(View.GONE);
                    RotateTransformation transformation;
                    // The photo is rotated by the card's getRotateAngel value, its key is turned
                    // into a URL by InfoFlowUtil.getMultimediaUrl, and default_card is passed to
                    // both chained builder calls.
                    transformation = new RotateTransformation(teamCard.getRotateAngel());
                    String imageUrl = InfoFlowUtil.getMultimediaUrl(teamCard.getCardPhoto());
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity).load(imageUrl).a(transformation))
                            .a(R.drawable.default_card)).b(R.drawable.default_card)).into(holder.cardImage);
                } else if (!TextUtils.isEmpty(teamCard.getName())) {//没有名片，则根据名字，显示名字头像
                    holder.avatarImage.setVisibility(View.VISIBLE);
                    holder.cardImage.setVisibility(View.GONE);

                    String uri = "";
                    // The loader gets empty id and uri strings plus "uid"; the callback then
                    // paints the returned bitmap together with this card's name.
                    imageLoader.loadAvatarWithFallback("", holder.avatarImage, uri, "uid", "", new TeamCardAvatarCallback(this, teamCard));
                } else {//全都没有，显示默认拟人头像
                    holder.avatarImage.setVisibility(View.GONE);
                    holder.cardImage.setVisibility(View.VISIBLE);
                    // With neither a photo nor a name, the user drawable is loaded into the card
                    // image view.
                    Glide.with(activity).load(R.drawable.user).into(holder.cardImage);
                }

                // A fresh listener per bind ties the click to the card now shown in this recycled
                // holder.
                holder.rootLayout.setOnClickListener(new TeamCardClickListener(this, teamCard));
            } else {
                // Any holder that is not a CardViewHolder is the footer.
                switch (footerState) {
                    case 0:
                        viewHolder.itemView.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                        viewHolder.itemView.findViewById(R.id.rl_my_infoflow).setVisibility(View.VISIBLE);
                        viewHolder.itemView.findViewById(R.id.ll_no_more_dynamic).setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                        viewHolder.itemView.findViewById(R.id.rl_my_infoflow).setVisibility(View.GONE);
                        viewHolder.itemView.findViewById(R.id.ll_no_more_dynamic).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            // An exception during binding is only logged, so the row stays as far as it had been
            // filled.
            Util.debug(TAG, e.toString());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            // viewType 1 inflates a card row and 2 the footer; any other type returns null.
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_team_card, viewGroup, false);
            viewHolder = new CardViewHolder(rootView);
        } else if (viewType == 2) {
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.info_flow_list_footer, viewGroup, false);
            viewHolder = new FooterViewHolder(rootView);
        }
        return viewHolder;
    }

    public void setSortMode(String sortMode) {
        // Takes effect on the next bind; rows already on screen keep their headers until they are
        // rebound.
        this.sortMode = sortMode;
    }

    /**
     * Returns the adapter's own list, not a copy, so adding to it changes what getItemCount and
     * binding see; the adapter still has to be notified for RecyclerView to redraw.
     */
    public List<TeamCardBean> getCards() {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        return cards;
    }

    /**
     * Holds the views of one card row, found once so binding skips repeated lookups.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView dateHeader;
        public TextView nameText;
        public TextView roleText;
        public TextView companyText;
        public LinearLayout rootLayout;
        public ImageView cardImage;
        public ImageView avatarImage;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            dateHeader = itemView.findViewById(R.id.tv_header_date);
            nameText = itemView.findViewById(R.id.tv_team_card_name);
            roleText = itemView.findViewById(R.id.tv_team_card_role);
            companyText = itemView.findViewById(R.id.tv_team_card_company);
            rootLayout = itemView.findViewById(R.id.ll_root);
            cardImage = itemView.findViewById(R.id.cardImageView);
            avatarImage = itemView.findViewById(R.id.cardImageView_avatar);
        }

    }

    /**
     * Has no fields; footer children are looked up by id at each bind.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Only stores the value; the footer changes when it is next bound.
     */
    public void setFooterState(int state) {
        this.footerState = state;
    }

    public int getFooterState() {
        return footerState;
    }
}
