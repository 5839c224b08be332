/*
 * Base fragment for a card detail screen, with a scrolling column of header, contact, company,
 * resume, achievement and other-info sections under a toolbar that starts transparent. Subclasses
 * supply the action buttons and say whether the card is the user's own, then pass a CardAuthInfo
 * to bindCardData, which fills every section and stores the title. Each scroll callback compares
 * the offset with collapseThreshold and sets state. Crossing into COLLAPSED makes the toolbar
 * opaque with a title and a dark back icon. Each callback invalidates the options menu, so
 * onCreateOptionsMenu rebuilds it for the current state.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardAuthInfo;
import com.pelrofen.camcard.cardinfo.views.BlockableScrollView;
import com.pelrofen.camcard.cardinfo.views.CardAchievementView;
import com.pelrofen.camcard.cardinfo.views.CardCompanyInfoView;
import com.pelrofen.camcard.cardinfo.views.CardContactView;
import com.pelrofen.camcard.cardinfo.views.CardOtherInfoView;
import com.pelrofen.camcard.cardinfo.views.CardPersonResumeView;
import com.pelrofen.camcard.cardinfo.views.CardViewHeaderView;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.fragment.LastInfoflowsFragment;
import com.pelrofen.camcard.mycard.fragment.LocalShortCardViewFragment;
import com.pelrofen.camcard.mycard.fragment.MyCardViewFragment;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.config.AppConfig;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.PermissionRequester;

/**
 * 名片详情页面基类
 */

public abstract class AbsCardViewFragment extends Fragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, com.pelrofen.camcard.cardinfo.views.ScrollChangedListener {

    /**
     * Toolbar look: EXPANDED while the header shows through, COLLAPSED once scrolled past it;
     * onCreateOptionsMenu inflates nothing for any other value.
     */
    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    private CardViewHeaderView headerView = null;

    private CardContactView contactView = null;

    private CardCompanyInfoView companyInfoView = null;

    private CardPersonResumeView  personResumeView = null;

    private CardAchievementView achievementView = null;

    private CardOtherInfoView otherInfoView = null;

    private Toolbar toolbar = null;

    /**
     * Starts EXPANDED so the first menu built matches the transparent toolbar set up in
     * onActivityCreated.
     */
    private State state = State.EXPANDED;

    /**
     * -1 means no contact yet; the value is passed to the header, the infoflow and the edit screen
     * as is.
     */
    public long contactId = -1;
    protected long cardId = -1;
    protected String cardKey = null;
    protected String title = null;

    protected boolean fromCardHolder = false;
    protected boolean fromRadar = false;


    protected ECardCompanyInfo companyInfo = null;

    protected int displayMode = 0;

    private LastInfoflowsFragment lastInfoflowsFragment;
    /**
     * Read once in onCreate; when true the infoflow is never attached and the header is bound
     * without identity, badge or auth data.
     */
    private boolean useCompactLayout = false;

    private BlockableScrollView scrollView = null;

    /**
     * Scroll offset in pixels at which the toolbar collapses, set in onActivityCreated; it stays 0
     * before that.
     */
    private int collapseThreshold = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on every onCreate, but attached in onCreateView only when the layout is not
        // compact and shouldShowInfoflow is true.
        lastInfoflowsFragment = LastInfoflowsFragment.newInstance();
        useCompactLayout = AppConfig.getInstance().isCompactLayout();
        Bundle args = getArguments();
        // Without arguments both origin flags keep their false defaults.
        if (args != null) {
            fromCardHolder = args.getBoolean("EXTRA_FROM_CH", false);
            fromRadar = args.getBoolean("EXTRA_FROM_RADER", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fg_cardview, container, false);

        toolbar = (Toolbar) mainView.findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        headerView = (CardViewHeaderView) mainView.findViewById(R.id.card_view_header_view);

        contactView = (CardContactView) mainView.findViewById(R.id.card_contact_view);

        companyInfoView = (CardCompanyInfoView) mainView.findViewById(R.id.card_company_info_view);

        personResumeView = (CardPersonResumeView) mainView.findViewById(R.id.card_person_resume_view);

        achievementView = (CardAchievementView) mainView.findViewById(R.id.card_achievement_view);

        otherInfoView = (CardOtherInfoView) mainView.findViewById(R.id.card_other_info_view);

        scrollView = (BlockableScrollView) mainView.findViewById(R.id.scrollview_container);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Scroll offsets from this view drive onScrollChanged and so the toolbar state.
        scrollView.setScrollChangedListener(this);

        if (!useCompactLayout && shouldShowInfoflow()) {
            // 紧凑模式下不显示info流
            this.getFragmentManager().beginTransaction().replace(R.id.last_infoflow_container, lastInfoflowsFragment, "AbsCardViewFragment_short_infoflow").commitAllowingStateLoss();
        }
        // Runs before the root is returned, so subclasses find their buttons in root rather than
        // through getView, which is still null here.
        setupActionButtons(mainView);

        return mainView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Card height minus toolbar height, e.g. 200px minus 56px gives 144, so the toolbar
        // collapses once 144px of the header have scrolled away.
        collapseThreshold = getResources().getDimensionPixelSize(R.dimen.cardview_card_height) - getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        toolbar.setTitle(" ");
        // Alpha 0 lets the header show through; onScrollChanged restores 255 on collapse and sets
        // 0 again on expand.
        toolbar.getBackground().setAlpha(0);
        toolbar.setNavigationIcon(R.drawable.back_white);

        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));


        //记录
        PermissionRequester.recordAction(getActivity(), System.currentTimeMillis() / 1000L, 110007, null);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host activity type picks the menu set, and state picks the dark (collapsed) or light
        // (expanded) variant; other hosts get no items from here.
        if (getActivity() instanceof CardViewFragment.Activity || getActivity() instanceof LocalShortCardViewFragment.Activity) {
            if (state == State.COLLAPSED) {
                inflater.inflate(R.menu.menu_more_black, menu);
            } else if (state == State.EXPANDED) {
                inflater.inflate(R.menu.menu_more_list, menu);
            }
        } else if (getActivity() instanceof MyCardViewFragment.Activity) {
            if (state == State.COLLAPSED) {
                inflater.inflate(R.menu.card_info_menu_mycard_edit_black, menu);
            } else if (state == State.EXPANDED) {
                inflater.inflate(R.menu.card_info_menu_mycard, menu);
            }
        }


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.menu_card_view_edit:
                //跳转到名片编辑界面
                LogAgent2.logEvent(101223);

                // The edit screen receives only the contact id, so contactId must be set before
                // this item is used.
                Intent intent = new Intent(getActivity(), ProfileDetailInfoFragment.Activity.class);
                intent.putExtra("contact_id", contactId);
                startActivity(intent);


                handled = true;
                break;
        }


        if (!handled) {
            // Items not handled above go to the base Fragment handling.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    //区分名片相关按钮
    protected abstract void setupActionButtons(View root);


    protected abstract boolean isMyCard();

    /**
     * Does nothing when called before onCreateView has found the header.
     */
    protected final void refreshHeader(boolean clearCache) {
        if (headerView != null) {
            headerView.setFrozen(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Must run after onCreateView, since every section view is dereferenced, and cardAuthInfo must
     * be non-null. The title returned by the header is kept for the collapsed toolbar.
     */
    public final void bindCardData(CardAuthInfo cardAuthInfo) {
        if (shouldShowInfoflow()) {
            if (lastInfoflowsFragment != null && !useCompactLayout) {
                lastInfoflowsFragment.setUserInfo(cardKey, cardAuthInfo.getUserId(), contactId, cardAuthInfo);
            }
        }

        // Kept in a protected field for subclasses.
        companyInfo = cardAuthInfo.getCompanyInfo();

        if (useCompactLayout) {
            // Compact layout passes null identity and badge info and skips bindAuth.
            title = headerView.bindHeader(
                    this.getFragmentManager(), contactId, cardId,
                    cardAuthInfo.getUserId(),
                    cardAuthInfo.getProfileInfo(),
                    null,
                    null,
                    cardAuthInfo.getAvatarInfo(),
                    cardAuthInfo.getCardImages(),
                    cardAuthInfo.getTemplateInfo(),
                    cardKey,
                    isMyCard());
        } else {
            title = headerView.bindHeader(
                    this.getFragmentManager(), contactId, cardId,
                    cardAuthInfo.getUserId(),
                    cardAuthInfo.getProfileInfo(),
                    cardAuthInfo.getIdentityInfo(),
                    cardAuthInfo.getBadgeInfo(),
                    cardAuthInfo.getAvatarInfo(),
                    cardAuthInfo.getCardImages(),
                    cardAuthInfo.getTemplateInfo(),
                    cardKey,
                    isMyCard());
            headerView.bindAuth(cardAuthInfo, cardKey);
        }

        contactView.bindData(cardAuthInfo.getPhones(), cardAuthInfo.getEmails(), cardAuthInfo.getAddresses(), cardAuthInfo.getWebsites());

        companyInfoView.bindData(cardAuthInfo.getCompanies());

        personResumeView.bindData(cardAuthInfo.getWorkExperiences(), cardAuthInfo.getEducations());

        achievementView.bindData(cardAuthInfo.getAchievements());

        otherInfoView.bindData(cardAuthInfo.getSocialAccounts(), cardAuthInfo.getInstantMessengers(), cardAuthInfo.getEvents(), cardAuthInfo.getNotes());
    }


    @Override
    public final void onScrollChanged(int scrollY) {
        // Scroll events can arrive after detachment; returning early avoids calling
        // invalidateOptionsMenu on a null activity.
        if (getActivity() == null) {
            Util.logInfo("AbsCardViewFragment", "onScrollChanged CardInfoFragment is detached from activity");
            return;
        }

        if (scrollY >= collapseThreshold) {
            // Icon, background and title change only on the transition into COLLAPSED, while the
            // menu is invalidated on every callback past the threshold.
            if (state != State.COLLAPSED) {
                toolbar.setNavigationIcon(R.drawable.back);
                toolbar.setBackgroundResource(R.drawable.layer_toolbar_bg_top_black_bottom_white);
                toolbar.getBackground().setAlpha(255);
                toolbar.setTitle(title);
            }
            state = State.COLLAPSED;
            getActivity().invalidateOptionsMenu();
        } else {
            // Below the threshold the expanded look is reapplied on every callback, not only on
            // transition.
            toolbar.getBackground().setAlpha(0);
            toolbar.setTitle(" ");
            state = State.EXPANDED;
            toolbar.setNavigationIcon(R.drawable.back_white);
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Default shows the infoflow; subclasses override to hide it, which affects both onCreateView
     * and bindCardData.
     */
    public boolean shouldShowInfoflow() {
        return true;
    }

}
