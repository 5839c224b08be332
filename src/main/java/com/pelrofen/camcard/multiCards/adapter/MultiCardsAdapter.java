/*
 * Binds MultiCardItem rows to one of three layouts chosen by item type. The base multi-item
 * adapter inflates the layout registered in the constructor, then calls convert. For card rows,
 * convert fills name, title and company, marks the single card as current, loads the header image
 * through ImageLoader2 with HeaderImageCallback, and sets the VIP icon. Add-new rows get only
 * their layout, with no data bound.
 */
package com.pelrofen.camcard.multiCards.adapter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.multiCards.model.MultiCardItem;
import com.pelrofen.util.PhotoPathUtil;
import com.pelrofen.view.RoundRectImageView;

import java.util.List;

public class MultiCardsAdapter extends BaseMultiItemQuickAdapter<MultiCardItem, BaseViewHolder> {

    /**
     * Each value must equal the itemType set on a MultiCardItem for that row to get the matching
     * layout below.
     */
    private static final int NORMAL_ITEM_TYPE = 0;
    private static final int SINGLE_CARD_TYPE = 1;
    private static final int ADD_NEW_CARD_TYPE = 2;

    public MultiCardsAdapter(List<MultiCardItem> data) {
        super(data);

        addItemType(NORMAL_ITEM_TYPE, R.layout.item_multi_cards_normal_item);
        addItemType(SINGLE_CARD_TYPE, R.layout.item_multi_cards_single_item);
        addItemType(ADD_NEW_CARD_TYPE, R.layout.item_multi_cards_add_new);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiCardItem item) {
        switch (helper.getItemViewType()) {
            case NORMAL_ITEM_TYPE:
                bindCard(helper, item, false);
                break;
            case SINGLE_CARD_TYPE:
                bindCard(helper, item, true);
                break;
            default:
                break;
        }
    }

    /**
     * Shared binding for both card rows; isSingleCard only switches the panel background and
     * whether the current-card label is visible.
     */
    private void bindCard(BaseViewHolder helper, MultiCardItem item, boolean isSingleCard) {
        if (item == null) return;
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_company, item.getCompany());
        View infoPanel = helper.getView(R.id.info_panel);

        if (isSingleCard) {
            infoPanel.setBackgroundResource(R.drawable.shape_multi_card_current_selected);
            helper.setVisible(R.id.tv_current_card, true);
        } else {
            infoPanel.setBackgroundResource(R.drawable.shape_multi_card_normal);
            helper.setVisible(R.id.tv_current_card, false);
        }

        String headerUrl = item.getHeaderUrl();
        String path = item.getPhotoPath();
        RoundRectImageView iconView = (RoundRectImageView) helper.getView(R.id.iv_round_header);
        if (iconView != null) {
            if (!TextUtils.isEmpty(headerUrl)) {
                BcrApplication.AccountState as = ((BcrApplication) BcrApplication.getAppInstance()).getCurrentAccount();
                // With no account, or with the default no-account uid, there is nothing to load
                // against, so the default icon is shown.
                if (as == null || "noaccount@default".equals(as.getUid())) {
                    iconView.setImageResource(R.drawable.user);
                } else {
                    // The account uid is passed as the save argument and the resolved photo path
                    // as the key; an empty or null path is passed on unchanged.
                    String savePath = as.getUid();
                    String photoKey = path;
                    if (!TextUtils.isEmpty(path)) {
                        photoKey = PhotoPathUtil.resolvePath(getContext(), path);
                    }
                    // A new Handler is built on every bind, using the looper of the binding
                    // thread.
                    ImageLoader2.getInstance(new Handler()).loadImage(headerUrl, photoKey, savePath, iconView, new HeaderImageCallback(), false, null, null, 0, 2);
                }
            } else {
                // Setting the default here also replaces any image left on a recycled row.
                iconView.setImageResource(R.drawable.user);
            }
        }
        // Only a vipStatus of 1 shows the icon; any other value, including the default 0, hides it
        // and frees its space.
        if(item.getVipStatus() == 1) {
            helper.setImageResource(R.id.ic_vip_status, R.drawable.icon_vip_yellow);
            helper.setVisible(R.id.ic_vip_status, true);
        } else {
            helper.setGone(R.id.ic_vip_status, true);
        }

    }
}
