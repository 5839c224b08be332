/*
 * Shows one page of the tool box as a two-column grid of tiles. The FRAGMENT_INDEX argument picks
 * the first tile set (index 0) or the sync and backup set (any other index). Tile size and gaps
 * come from the screen width, and each tile carries a listener object built with this fragment.
 * The static helpers handleLoginClick and handleToolClick take the fragment and type codes and
 * route them to LoginActivity, GoogleOAuthActivity or openToolLink. Shared state lives on the
 * ToolBoxFragment tagged "MainActivitytool", which holds the cached sync link, card state, card id
 * and a refresh-pending flag. EventBus registration spans onCreate to onDestroy.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.login.LoginActivity;
import com.pelrofen.gcm.GoogleOAuthActivity;
import com.pelrofen.tianshu.captcha.SmartSyncLink;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.webview.WebViewActivity;

import account.AccountManager;
import feature.FeatureSwitch;
import executor.MessageCenter;
import logging.AppLog;
import com.pelrofen.log.LogAgent2;
import display.DisplayUtil;
import session.LoginState;
import kotlinx.coroutines.g0_2;
import oauth.OAuthEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToolsBaseItemFragment extends Fragment implements View.OnClickListener
{
    /**
     * The FRAGMENT_INDEX value that selects the first tile set. Every other value selects the sync
     * set, but only 1 also reacts to OAuth results.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Stays 0 when no arguments are given, and Bundle.getInt also returns 0 when the key is
     * missing.
     */
    private int fragmentIndex = DEFAULT_INDEX;

    /**
     * Data for one tile: label text, drawable resource, and the listener that onBindViewHolder
     * wraps in a ToolItemClickListener.
     */
    public final class ToolItem
    {
        private String title; // item的名称
        private int iconRes;
        View.OnClickListener clickListener;

        public ToolItem(String title, int iconRes, View.OnClickListener clickListener)
        {
            this.title = title;
            this.iconRes = iconRes;
            this.clickListener = clickListener;
        }
    }

    /**
     * Binds ToolItems to tiles that all share the width and height computed once in onCreateView.
     * The list is held by reference, not copied.
     */
    public class ToolItemAdapter extends RecyclerView.Adapter<ToolItemAdapter.ToolItemViewHolder>
    {
        private List<ToolItem> items;
        private int itemWidth, itemHeight;

        /**
         * Takes a raw ArrayList that must hold only ToolItem objects, since onBindViewHolder reads
         * it as a List<ToolItem>.
         */
        public ToolItemAdapter(ArrayList toolItems, int width, int height)
        {
            this.items = toolItems;
            this.itemWidth = width;
            this.itemHeight = height;
        }

        @Override
        public final ToolItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tool_item_layout, parent, false);
            // Inflating with a parent and attachToRoot false gives layout params of the parent's
            // type, so lp is non-null here. Its size from the XML is then replaced with the fixed
            // tile size.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            view.setLayoutParams(lp);
            return new ToolItemViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(ToolItemViewHolder holder, int position)
        {
            ToolItem item = items.get(position);
            holder.titleView.setText(item.title);
            holder.iconView.setImageResource(item.iconRes);
            // 设置点击监听
            holder.rootView.setOnClickListener(new ToolItemClickListener(item));
        }

        @Override
        public final int getItemCount()
        {
            return items.size();
        }

        /**
         * Looks up the three views by id once per inflated tile. The click target is rootView
         * (R.id.root_item), not itemView itself.
         */
        public class ToolItemViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView iconView;
            public TextView titleView;
            public View rootView;

            public ToolItemViewHolder(View itemView)
            {
                super(itemView);
                rootView = itemView.findViewById(R.id.root_item);
                iconView = (ImageView) itemView.findViewById(R.id.tool_item_iv);
                titleView = (TextView) itemView.findViewById(R.id.tool_item_tv);
            }
        }
    }

    private RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Unregistered only in onDestroy, so an OAuthEvent can arrive after the view is gone but
        // before the fragment is destroyed.
        EventBus.getDefault().register(this);
        if (getArguments() != null)
            fragmentIndex = getArguments().getInt("FRAGMENT_INDEX");
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.item_fragment_tool, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.item_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false)); // 两列网格布局

        // item宽度
        int totalWidth = getResources().getDisplayMetrics().widthPixels;
        int spacing = DisplayUtil.dpToPx(12.0f);
        int screenMargin = DisplayUtil.dpToPx(16.0f);
        // For example, if dpToPx gives 36 and 48 on a 1080 px wide screen, each tile is (1080 - 36
        // - 96) / 2 = 474 px wide. Integer division drops any odd pixel.
        int itemWidth = (totalWidth - spacing - screenMargin * 2) / 2;
        // item高度
        int itemHeight = (int) (itemWidth * 1.0909091f);

        ArrayList toolItems;
        // Index 0 lists six tiles, or five when FeatureSwitch.isEnabled returns false, because the
        // proofreading tile is conditional.
        if (fragmentIndex == DEFAULT_INDEX)
        {
            toolItems = new ArrayList<ToolItem>();
            // If an exception is thrown part way, the tiles added so far stay in the list, so the
            // grid shows a partial set instead of failing the view.
            try
            {
                // When the fragment is invalid, the list stays empty and the grid shows no tiles.
                if (!DisplayUtil.isFragmentInvalid(this))
                {
                    toolItems.add(new ToolItem(getString(R.string.cc_base_6_1_new_function_hint_1), R.drawable.email_signatures_img, new EmailSignatureListener(this)));
                    toolItems.add(new ToolItem(getString(R.string.cc_base_6_1_video_card), R.drawable.video_congerence_card_img, new VideoCardListener(this)));
                    toolItems.add(new ToolItem(getString(R.string.cc_base_6_10_dashboard), R.drawable.dashboard_img, new DashboardListener(this)));
                    if (FeatureSwitch.isEnabled(getActivity()))
                    {
                        toolItems.add(new ToolItem(getString(R.string.cc_base_6_20_guide_title_3), R.drawable.artificial_proofreading_img, new ProofreadingListener(this)));
                    }
                    toolItems.add(new ToolItem(getString(R.string.cc_base_6_23_enterprise_enquiry), R.drawable.enterprise_enquiry_img, new EnterpriseEnquiryListener(this)));
                    toolItems.add(new ToolItem(getString(R.string.cc_base_6_23_team_card), R.drawable.team_business_card_img, new TeamCardListener(this)));
                }
            } catch (Exception e)
            {
                AppLog.e("ToolsBaseItemFragment", e.toString());
            }
        }
        else
        {
            // Any index other than 0 lists six backup, sync and export tiles, with no conditional
            // entry.
            toolItems = new ArrayList<ToolItem>();
            try
            {
                if (!DisplayUtil.isFragmentInvalid(this))
                {
                    toolItems.add(new ToolItem(getString(R.string.cc_base_6_23_backup_to_phone_contact), R.drawable.backup_to_phone_contacts_img, new PhoneBackupListener(this)));
                    toolItems.add(new ToolItem(getString(R.string.cc_base_5_7_privilege_contact_backup), R.drawable.contacts_backup_img, new ContactsBackupListener(this)));
                    toolItems.add(new ToolItem(getString(R.string.cc_base_6_23_salesforce), R.drawable.saleforce_img, new SalesforceListener(this)));
                    toolItems.add(new ToolItem(getString(R.string.cc_base_6_23_google_contact), R.drawable.google_contacts_img, new GoogleContactListener(this)));
                    toolItems.add(new ToolItem(getString(R.string.cc_base_6_23_outlook_office), R.drawable.outlook_office_img, new OutlookListener(this)));
                    toolItems.add(new ToolItem(getString(R.string.cc_base_6_23_export_to_excel_vcf), R.drawable.export_excel_vcf_img, new ExcelVcfExportListener(this)));
                }
            } catch (Exception e)
            {
                AppLog.e("ToolsBaseItemFragment", e.toString());
            }
        }

        ToolItemAdapter adapter = new ToolItemAdapter(toolItems, itemWidth, itemHeight);
        recyclerView.setAdapter(adapter);
        // The decoration is added once per onCreateView call. Each call inflates a new
        // RecyclerView, so offsets do not stack.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing));
        return rootView;
    }


    /**
     * Spreads the horizontal gaps so both columns lose the same width, and adds a top gap to every
     * row but the first. spanCount is fixed at 2 to match the GridLayoutManager built in
     * onCreateView.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
    {
        private final int spacing;
        private final int spanCount;

        public GridSpacingItemDecoration(int spacing)
        {
            this.spanCount = 2;
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
        {
            int position = parent.getChildAdapterPosition(view);

            // 计算当前列索引 (0-based)
            int column = position % spanCount;

            // 计算总间距 (左边距 + 右边距之和) 用固定值
            int totalSpacing = (spanCount + 1) * spacing;

            // 均分总间距到每列
            int cellSpacing = totalSpacing / spanCount;
            // Example with spacing 36: totalSpacing is 108 and cellSpacing is 54. Column 0 gets
            // left 36 and right 54 - 36 = 18. Column 1 gets left 72 - 54 = 18 and right 108 - 72 =
            // 36. Each column gives up 54 px, and the middle gap is 18 + 18 = 36.
            int leftRightOffset = spacing * (column + 1) - column * cellSpacing;
            int rightColumnOffset = cellSpacing * (column + 1) - spacing * (column + 1);

            // 设置左右间距
            outRect.left = leftRightOffset;
            outRect.right = rightColumnOffset;

            // Positions 0 and 1 form the first row, so only later rows get a top gap.
            if (position >= spanCount)
            {
                outRect.top = spacing;
            }

        }
    }

    @Override
    public final void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public final void onClick(View view)
    {

    }

    /**
     * Reads cardState from the ToolBoxFragment tagged "MainActivitytool". It returns 0 when this
     * fragment is invalid or when the lookup or cast throws, for example when findFragmentByTag
     * finds no fragment and returns null. A caller cannot tell this fallback from a real state of
     * 0.
     */
    static int getToolBoxTab(ToolsBaseItemFragment fragment)
    {
        try
        {
            if (!DisplayUtil.isFragmentInvalid(fragment))
            {
                ToolBoxFragment mDemoFragment = (ToolBoxFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("MainActivitytool");
                return mDemoFragment.cardState;
            }
        } catch (Exception e)
        {
            AppLog.e("ToolsBaseItemFragment", e.toString());
        }
        return 0;
    }

    /**
     * Returns the link cached on the same parent fragment, or null when this fragment is invalid
     * or the lookup throws. openToolLink treats null as a signal to fetch the link.
     */
    private SmartSyncLink getSyncLink()
    {
        try
        {
            if (!DisplayUtil.isFragmentInvalid(this))
            {
                ToolBoxFragment mDemoFragment = (ToolBoxFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MainActivitytool");
                return mDemoFragment.getSyncLink();
            }

        } catch (Exception e)
        {
            AppLog.e("ToolsBaseItemFragment", e.toString());
        }
        return null;
    }

    /**
     * Type 1 always calls startLogin with the stored account email, even a null one. Type 0 calls
     * startLogin only when an email is stored; otherwise it opens LoginActivity directly, choosing
     * extras by LoginState.isEnabled. Other type values do nothing. Action 100340 is logged only
     * on the LOGIN_WAY branch here, while startLogin logs 100341 on every call.
     */
    static void handleLoginClick(ToolsBaseItemFragment fragment, int type)
    {
        String accountName = Util.getAccountEmail(fragment.getActivity());
        if (type == 1)
        {
            fragment.startLogin(accountName);
        }
        else if (type == 0)
        {
            if (accountName != null)
            {
                fragment.startLogin(accountName);
            }
            else if (!LoginState.isEnabled())
            {
                LogAgent2.logAction(100340);
                Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
                intent.putExtra("LOGIN_WAY", 1);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                fragment.startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
                intent.putExtra("LoginAccountFragment.Login_from", 108);
                intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * A non-null email opens the login screen prefilled through extra_login_email. With a null
     * email, the screen is chosen by LoginState.isEnabled, mirroring the type 0 branch of
     * handleLoginClick.
     */
    private void startLogin(String an)
    {
        LogAgent2.logAction(100341);
        if (an != null)
        {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LoginAccountFragment.Login_from", 108);
            intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
            intent.putExtra("extra_login_email", an);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(intent);
        }
        else if (!LoginState.isEnabled())
        {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LOGIN_WAY", 1);
            intent.putExtra("extra_login_email", an);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LoginAccountFragment.Login_from", 108);
            intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(intent);
        }
    }

    /**
     * For a non-VIP account, a FeatureCheckTask is posted on every call before the switch,
     * whatever the tool type. Tool types 1 and 3 open a sync link and 2 starts
     * GoogleOAuthActivity. Any other value gets only the VIP step.
     */
    static void handleToolClick(ToolsBaseItemFragment fragment, int toolType, int openType)
    {
        if (!(AccountManager.getInstance(fragment.getActivity())).isVip())
        {
            try
            {
                MessageCenter.getInstance().post(new FeatureCheckTask());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        switch (toolType)
        {
            case 1:
            case 3:
                // Defaults to false, so a missing or invalid parent fragment lets the link open
                // without the refresh gate.
                boolean isRefreshPending = false;
                try
                {
                    if (!DisplayUtil.isFragmentInvalid(fragment))
                    {
                        ToolBoxFragment mDemoFragment = (ToolBoxFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("MainActivitytool");
                        isRefreshPending = mDemoFragment.isRefreshPending();
                    }
                } catch (Exception e)
                {
                    AppLog.e("ToolsBaseItemFragment", e.toString());
                }
                try
                {
                    // When a refresh is pending and the account is not VIP, this calls g0_2.c
                    // instead of opening the link and clears the flag, so the next click goes
                    // through. VIP accounts always skip this gate.
                    if (isRefreshPending && !(AccountManager.getInstance(fragment.getActivity())).isVip())
                    {
                        g0_2.c(fragment.getActivity(), "");
                        try
                        {
                            if (!DisplayUtil.isFragmentInvalid(fragment))
                            {
                                ToolBoxFragment mDemoFragment2 = (ToolBoxFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("MainActivitytool");
                                mDemoFragment2.clearRefreshPending();
                            }
                        } catch (Exception e)
                        {
                            AppLog.e("ToolsBaseItemFragment", e.toString());
                        }
                        return;
                    }
                    fragment.openToolLink(toolType, openType);
                } catch (Exception e)
                {
                    AppLog.e("ToolsBaseItemFragment", e.toString());
                }
                return;
            case 2:
                try
                {
                    Intent i = new Intent(fragment.getActivity(), GoogleOAuthActivity.class);
                    fragment.getActivity().startActivity(i);
                } catch (Exception e)
                {
                    AppLog.e("ToolsBaseItemFragment", e.toString());
                }
                return;
        }

    }

    final void openToolLink(int toolType, int openType)
    {
        try
        {
            // A null link at any level posts a LinkFetchTask. The fetched link is then cached by
            // LinkOpenTask, which calls this method again with the same arguments.
            if (getSyncLink() != null && getSyncLink().data != null && getSyncLink().data.link != null)
            {
                StringBuilder url = new StringBuilder();
                // Only tool types 1 (outlook), 2 (googleContact) and 3 (salesforce) open a page;
                // other values do nothing. An openType of 1 is passed as true to
                // WebViewActivity.open, and any other openType as false.
                switch (toolType)
                {
                    case 1:
                        // The builder only feeds the log line. WebViewActivity.open receives the
                        // link field itself, not the builder text.
                        url.append(TextUtils.isEmpty(getSyncLink().data.link.outlook) ? "" : getSyncLink().data.link.outlook);
                        AppLog.i("ToolsBaseItemFragment", url.toString());
                        WebViewActivity.open(getActivity(), getSyncLink().data.link.outlook,
                                (openType == 1));
                        break;
                    case 2:
                        url.append(TextUtils.isEmpty(getSyncLink().data.link.googleContact) ? "" : getSyncLink().data.link.googleContact);
                        AppLog.i("ToolsBaseItemFragment", url.toString());
                        WebViewActivity.open(getActivity(), getSyncLink().data.link.googleContact,
                                (openType == 1));
                        break;
                    case 3:
                        url.append(TextUtils.isEmpty(getSyncLink().data.link.salesforce) ? "" : getSyncLink().data.link.salesforce);
                        AppLog.i("ToolsBaseItemFragment", url.toString());
                        WebViewActivity.open(getActivity(), getSyncLink().data.link.salesforce,
                                (openType == 1));
                        break;
                }
            }
            else
            {
                // Carries toolType and openType, so LinkOpenTask can repeat this call with the
                // same values once the link is cached.
                MessageCenter.getInstance().post(new LinkFetchTask(this, toolType, openType));
            }
        } catch (Exception e)
        {
            AppLog.e("ToolsBaseItemFragment", e.toString());
        }
    }

    /**
     * EventBus already delivers this on the main thread, so runOnUiThread runs the Runnable at
     * once. Only the page with fragmentIndex 1 reacts, opening the googleContact link with
     * openType 1 after a successful OAuth. If getActivity returns null, the exception is caught
     * and printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oAuthResult(final OAuthEvent event)
    {
        try
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    if (event.success && fragmentIndex == 1)
                    {
                        openToolLink(2, 1);
                    }
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Pushes the current card id to the parent ToolBoxFragment on each resume. The id is read
        // even when the fragment is invalid, and is then dropped.
        long cardId = Util.getMyCardId(getActivity(), false);
        try
        {
            if (!DisplayUtil.isFragmentInvalid(this))
            {
                ToolBoxFragment mDemoFragment = (ToolBoxFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MainActivitytool");
                mDemoFragment.setCardId(cardId);
            }
        } catch (Exception e)
        {
            AppLog.e("ToolsBaseItemFragment", e.toString());
        }
    }
}
