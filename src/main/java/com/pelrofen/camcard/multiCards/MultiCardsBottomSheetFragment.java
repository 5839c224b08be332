/*
 * Shows the account's cards in a bottom-sheet list, with a close button and a VIP icon. initViews
 * attaches a MultiCardsAdapter built over cardList and starts the first load. reloadCards runs the
 * load again on an executor, and each ReservedModelTwo event triggers it while the fragment is
 * registered, between onCreate and onDestroy. The click listener, the switch runnable and the
 * handler read and write this fragment's package fields, so cardList, selectedIndex, showVipIcon
 * and progressDialog are shared state.
 */
package com.pelrofen.camcard.multiCards;

import android.content.ContentUris;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.provider.AccountsHelper;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.multiCards.model.MultiCardItem;
import com.pelrofen.camcard.multiCards.model.ReservedModelTwo;
import com.pelrofen.camcard.multiCards.adapter.MultiCardsAdapter;
import com.pelrofen.database.entitys.AccountsEntity;
import com.pelrofen.util.executor.AppExecutors;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiCardsBottomSheetFragment extends BaseBottomSheetFragment {
    private RecyclerView recyclerView;
    MultiCardsAdapter adapter;
    /**
     * Created empty in initViews and handed to the adapter; it stays null until initViews runs,
     * which the click handlers check.
     */
    List<MultiCardItem> cardList; //名片列表数据
    /**
     * Starts true, so the icon shows and adding a card requires VIP until the flag is cleared.
     */
    boolean showVipIcon = true; // 标志是否显示了付费图标
    View vipIconView;//付费会员图标
    ProgressDialog2 progressDialog;
    /**
     * SwitchCardRunnable compares it with the tapped position to skip switching to the card
     * already in use; it starts at 0.
     */
    int selectedIndex = 0; //标识当前使用中的名片索引

    @Override
    public void initViews() {
        if (contentView != null) {
            vipIconView = contentView.findViewById(R.id.vip_icon);
            // The VIP switch loads on a new thread; the visibility set just below uses the current
            // flag, and FragmentHandler can apply a later value on message 1.
            new Thread(new LoadVipSwitchRunnable(this)).start();
            if (showVipIcon) {
                vipIconView.setVisibility(View.VISIBLE);
            } else {
                vipIconView.setVisibility(View.GONE);
            }
            View closeButton = contentView.findViewById(R.id.close_btn);
            closeButton.setOnClickListener(new CloseClickListener(this));

            recyclerView = (RecyclerView) contentView.findViewById(R.id.multi_cards_recylerview);
            cardList = new ArrayList<>();
            adapter = new MultiCardsAdapter(cardList);
            // The load starts before the adapter is attached to the list, and its results arrive
            // asynchronously.
            reloadCards();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            // Only clicks on these child ids reach ItemClickListener.
            adapter.addChildClickViewIds(R.id.item_content, R.id.iv_edit_profile, R.id.swipe_layout, R.id.btn_edit_card, R.id.btn_delete_card);
            adapter.setOnItemChildClickListener(new ItemClickListener(this));
        }
    }

    /**
     * 消息处理
     */
    Handler mHandler = new FragmentHandler(this);

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_switch_multi_cards;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //设置dialog的背景色为透明色，这里为了保证布局的透明
        try {
            // By this point the DialogFragment has already built the dialog in onCreateDialog, so
            // its sheet container can be made transparent; a failure is printed and the default
            // background stays.
            getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 更新名片列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRealEcardList(ReservedModelTwo modelTwo) {
        reloadCards();
    }

    /**
     * 增加名片的item
     *
     * @return List item
     */
    public MultiCardItem createAddCard() {
        MultiCardItem item = new MultiCardItem();
        // 2: 增加名片
        item.setItemType(2);
        return item;
    }

    /**
     * 重新加载多名片数据
     */
    public void reloadCards() {
        // LoadCardListRunnable runs on the shared executor, off the main thread.
        AppExecutors.getInstance().execute(new LoadCardListRunnable(this));

    }

    /**
     * Writes index, narrowed to int, as the card index of the account row whose id is contactId;
     * nothing happens once the fragment has lost its context.
     */
    public void updateCardIndex(long contactId, long index) {
        if (getContext() != null) {
            AccountsEntity accountsEntity = AccountsHelper.queryById(getContext(), contactId);
            if (accountsEntity != null) {
                accountsEntity.setCardIndex((int) index);
            }
            AccountsHelper.update(getContext(), ContentUris.withAppendedId(AccountsHelper.CONTENT_URI, contactId), accountsEntity);
        }
    }

    /**
     * 获取多名片的排序
     *
     * @param contactId 名片id
     */
    public long getCardIndex(long contactId) {
        // Stays -1 when no account row has this id.
        long cardIndex = -1;
        AccountsEntity accountsEntity = AccountsHelper.queryById(getContext(), contactId);
        if (accountsEntity != null) {
            Integer index = accountsEntity.getCardIndex();
            cardIndex = index.intValue();
        }
        return cardIndex;
    }
}
