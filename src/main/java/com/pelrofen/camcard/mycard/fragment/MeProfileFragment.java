/*
 * Builds the "Me" tab: a header showing the user's own card (avatar, name, title, company), VIP
 * status, and entry rows for settings, sharing, recommending and help. Each resume calls
 * loadProfileData, which sets the contact id, restarts a cursor loader for company rows, then
 * synchronously runs refreshProfileView to read the card from the contacts provider and choose one
 * of three profile states. mProfileState is the shared state that onClick reads to route taps to
 * login, card creation, card view or avatar preview. Static helpers at the end open a company
 * page, either through a background load for a company id or through the company search screen.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.common.blur.BlurUtil;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import ui.progress.ProgressDialog2;
import app.imageloader.RequestBuilder;
import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.cardinfo.CardInfoCache;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEnterpriseInfo;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.mycard.BigAvatarDialogFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.RecommendDownloadActivity;
import com.pelrofen.camcard.mycard.view.AdFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.settings.MergeContactUtil;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginHelper;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.util.CachedImageSource;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class MeProfileFragment extends Fragment implements View.OnClickListener {

    private long contactId = 0L; // 我的名片 id，大于0时才读取名片数据
    private View headInfoPanel = null;
    private RoundRectImageView avatarImage;
    ImageView blurBackground;
    private ImageView vipImage;
    private TextView vipExpireText;
    private TextView vipServiceText;
    private TextView nameText;
    private TextView titleText;
    TextView companyText;
    private LinearLayout vipLayout;
    private View editProfileView;
    private View shareCardLayout;
    private View scpPanel = null;
    private View settingLayout = null;
    private View settingRedDot = null;
    private View recommendLayout = null;
    private View helpFeedbackLayout = null;
    private AdFragment benefitFragment;
    private Dialog progressDialog;
    /**
     * Created on the first load with a card and kept afterwards, so later loads restart loader id
     * 100 instead of initialising it again.
     */
    private MeProfileFragment.CompanyNameLoaderCallbacks loaderCallbacks;
    /**
     * Filled only by the loader callbacks, which clear this list and reset companyRowId to -1 on
     * each load before scanning the cursor.
     */
    private List<String> companyNames = new ArrayList<String>();
    private int companyRowId = -1;
    /**
     * Obtained in onCreate and bound to the fragment's handler, so refreshProfileView must not run
     * before onCreate.
     */
    private ImageLoader2 avatarLoader = null;
    CardInfoCache enterpriseInfoManager = null;
    /**
     * Constructed with the fragment, so it is bound to the looper of the thread that creates the
     * fragment; every UI runnable in this class is posted through it.
     */
    Handler handler = new Handler();

    /**
     * Touches every header view, so it may run only after onCreateView. It reads the card rows,
     * chooses a profile state from the account state and a stored local name, fills the header for
     * that state, and updates the VIP row and the settings dot.
     */
    public void refreshProfileView() {
        contactId = Util.getMyCardId(getActivity());
        int status = ((BcrApplication) getActivity().getApplication()).getCurrentAccount().getState();
        String thirdLoginHeadPath = OauthLoginHelper.getHeadImage(getContext());


        // localName is null when the key is absent, and the state checks below depend on that null
        // rather than on an empty string.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                getActivity());
        String localName = sp.getString("KEY_ACCOUNT_NAME", null);

        String name = null;
        String photoUrl = null;
        String photoPath = null;
        String title;
        String company;
        String host_domain;
        String country;
        String enterprise_auth_status;
        String enterprise_id;
        int multi_company;
        List<ECardCompanyInfo> companyInfoList;
        ECardCompanyInfo compainInfo = null;
        // Card data is read only for a positive id; otherwise the avatar comes from a third-party
        // login image when there is one.
        if (contactId > 0) {
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
            // Rows are sorted with is_primary descending, so primary rows come first and the
            // main-company pick below prefers them.
            Cursor cursor = getActivity().getContentResolver().query(uri,
                    null,
                    "content_mimetype IN (1,4,15,24)",
                    null,
                    "is_primary DESC");

            if (cursor != null) {
                companyInfoList = new ArrayList<>();
                int mimetypeCol = cursor.getColumnIndex("content_mimetype");
                int data1Col = cursor.getColumnIndex("data1");
                while (cursor.moveToNext()) {
                    int mimetype = cursor.getInt(mimetypeCol);
                    String data1 = cursor.getString(data1Col);
                    // Only mimetypes 1, 15 and 4 affect the display: 1 sets the name, 15 sets the
                    // photo URL and its local path, and 4 adds one company entry per row. Rows of
                    // type 24 are read but not used. When several type 1 rows are present, the
                    // last non-empty one wins.
                    switch (mimetype) {
                        case 1:
                            if (!TextUtils.isEmpty(data1)) {
                                cursor.getString(cursor.getColumnIndex("data3"));
                                cursor.getString(cursor.getColumnIndex("data2"));
                                name = data1;
                            }
                            break;
                        case 15:
                            if (!TextUtils.isEmpty(data1)) {
                                String photo_dir = cursor.getString(cursor.getColumnIndex("data4"));
                                photoPath = Util.getImagePath(getActivity(), photo_dir);
                                photoUrl = data1;
                            }
                            break;
                        case 4:
                            enterprise_id = cursor.getString(cursor.getColumnIndex("data13"));
                            enterprise_auth_status = cursor.getString(cursor.getColumnIndex("data14"));
                            multi_company = cursor.getInt(cursor.getColumnIndex("data16"));
                            // The condition reduces to: enterprise id set, auth status set, and
                            // multi_company not 1. Example: id "e1", auth "1", multi 0 gives a
                            // skipped row, while the same row with multi 1 is kept as a company
                            // entry.
                            if (!TextUtils.isEmpty(enterprise_id)
                                    && (!TextUtils.isEmpty(enterprise_auth_status) || multi_company == 1)
                                    && multi_company != 1) {
                                //过滤企业认证信息
                                break;
                            }
                            company = cursor.getString(cursor.getColumnIndex("data6"));
                            title = cursor.getString(cursor.getColumnIndex("data4"));
                            country = cursor.getString(cursor.getColumnIndex("data8"));
                            host_domain = cursor.getString(cursor.getColumnIndex("data9"));
                            compainInfo = new ECardCompanyInfo(country,host_domain,company, "", title, "", multi_company,enterprise_id,enterprise_auth_status);
                            companyInfoList.add(compainInfo);
                            break;
                        case 24:
                            cursor.getInt(cursor.getColumnIndex("data8"));
                            cursor.getInt(cursor.getColumnIndex("data10"));
                            break;
                        default:
                            break;
                    }

                }
                cursor.close();

                //选取主企业信息
                compainInfo = null;
                // Main company: the first entry with a non-empty company_id. If there is none, the
                // first entry is used, so the chosen entry stays null only when no type 4 row
                // passed the filter.
                for (ECardCompanyInfo company_info : companyInfoList){
                    if (!TextUtils.isEmpty(company_info.company_id)) {
                        compainInfo = company_info;
                        break;
                    }
                }

                if (compainInfo == null && companyInfoList.size() > 0) {
                    compainInfo = companyInfoList.get(0);
                }
            }

            // The avatar loads asynchronously into avatarImage through AvatarSetListener. Without
            // a photo, the default avatar is shown and the blurred header is replaced by the
            // default background.
            if (!TextUtils.isEmpty(photoUrl)) {
                avatarLoader.loadImage(photoUrl, photoPath, null,avatarImage, new AvatarSetListener(this), false, null, null,
                        0, 2);
            } else {
                avatarImage.setImageResource(R.drawable.noavatar);

                blurBackground.setImageBitmap(null);
                blurBackground.setBackgroundResource(R.drawable.card_view_header_bg);
            }
        } else {
            // The third-party head image is cached under one fixed thumbnail file name, so each
            // login overwrites the same file.
            if (!TextUtils.isEmpty(thirdLoginHeadPath)) {
                RequestBuilder requestBuilder = app.imageloader.ImageLoader2.newRequest();
                String path = PathConstants.thumbnailDir + "thirdHeadCache.jpg";
                requestBuilder.setSource(new CachedImageSource(getContext(), thirdLoginHeadPath, path, true));
                requestBuilder.into(avatarImage);
            } else {
                avatarImage.setImageResource(R.drawable.noavatar);

                blurBackground.setImageBitmap(null);
                blurBackground.setBackgroundResource(R.drawable.card_view_header_bg);
            }

        }

        // Three states follow. Logout applies when the account state is -1 or 0 and no local name
        // is stored. Login applies to any state other than -1, 0 and 2. Not-login covers state 2,
        // or state -1 or 0 with a stored local name. Example: state 0 with a saved local name
        // falls to the not-login branch and shows that name.
        if ((status == -1 || status == 0) && localName == null) {
            // 当前状态为登出
            mProfileState = PROFILE_STATE_LOGOUT;
            nameText.setText(getString(R.string.cc_base_1_3_create_card));
            nameText.setVisibility(View.VISIBLE);
            editProfileView.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            companyText.setVisibility(View.GONE);
            shareCardLayout.setVisibility(View.GONE);
            scpPanel.setVisibility(View.GONE);
            handler.post(new ReloadProfileOnResumeRunnable(this));
        } else if (status != 2 && (status != -1 && status != 0 || localName == null)) {
            // 当前状态为登入
            mProfileState = PROFILE_STATE_LOGIN;
            // In the login state the edit button and company line are shown. The company text
            // loses any compound drawable, which the certification check below may add back.
            nameText.setVisibility(View.VISIBLE);
            editProfileView.setVisibility(View.VISIBLE);
            companyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            companyText.setVisibility(View.VISIBLE);
            if(AppConfig.getInstance().isInternationalVersion() && RegionHelper.isSouthKorea()) {
                scpPanel.setVisibility(View.VISIBLE);
            } else {
                scpPanel.setVisibility(View.GONE);
            }
            // 名片完善度未满时显示名片上的姓名和公司
            int completeness = 0;
            if(contactId > 0) {
                completeness = Util.getRecognizeState(contactId, getActivity());
            }
            // Integer division means any value from 1000 to 1009 gives 100. Example: 1005 / 10 ==
            // 100 skips this block and shows the account email, while 500 (if isCompletenessFull
            // also rejects it) shows the card's name, title and company.
            if (completeness / 10 != 100 && !Util.isCompletenessFull(completeness)) {
                if(TextUtils.isEmpty(name)) {
                    BcrApplication bcrApplication = (BcrApplication) getActivity().getApplication();
                    name = bcrApplication.getCurrentAccount().getEmail();
                }
                // For a third-party account, the name is rebuilt from the stored first and last
                // names. If that result is empty or equals the display name, the display name is
                // used instead.
                if (ThirdLoginCache.isThirdPartyAccount(name)) {
                    String default_name = OauthLoginHelper.getDisplayName(getContext());
                    String first_name = OauthLoginHelper.getFirstName(getContext());
                    String last_name = OauthLoginHelper.getLastName(getContext());
                    NameEntity nameEntity = new NameEntity(null, first_name, null, last_name, null);
                    name = nameEntity.getData();
                    if(!TextUtils.isEmpty(name) && !default_name.equals(name)) {
                    } else {
                        name = default_name;
                    }
                    // If no name is found yet, stored account names are tried for three providers
                    // in turn, stopping at the first non-empty one.
                    if (TextUtils.isEmpty(name)) {
                        name = OauthLoginHelper.getAccountName(getContext(), "google");
                        if (com.pelrofen.vcard.TextUtils.isEmpty(name)) {
                            name = OauthLoginHelper.getAccountName(getContext(), "facebook");
                            if (com.pelrofen.vcard.TextUtils.isEmpty(name)) {
                                name = OauthLoginHelper.getAccountName(getContext(), "linkedIn");
                            }
                        }
                    }
                }
                nameText.setText(name);

                // Title and company are each hidden when empty, so a card with a company but no
                // title shows only the company line.
                if(compainInfo != null) {
                    if (TextUtils.isEmpty(compainInfo.title)) {
                        titleText.setVisibility(View.GONE);
                    } else {
                        titleText.setText(compainInfo.title);
                        titleText.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.isEmpty(compainInfo.company)) {
                        companyText.setVisibility(View.GONE);
                    } else {
                        companyText.setText(compainInfo.company);
                        companyText.setVisibility(View.VISIBLE);
                    }
                    boolean compainIsCert = false;
                    // Certification is checked only outside the international build, and only when
                    // the main company has an id. The cached enterprise info with auth_status 1
                    // adds the verify icon.
                    if (!TextUtils.isEmpty(compainInfo.company_id) && !AppConfig.getInstance().isInternationalVersion()){
                        ECardEnterpriseInfo enterpriseInfo = enterpriseInfoManager.loadEnterpriseInfo(compainInfo.company_id);
                        if(enterpriseInfo != null && enterpriseInfo.data != null) {
                            ECardEnterpriseInfo.Data data = enterpriseInfo.data;
                            if (data.auth_status == 1) {
                                companyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verify_logo, 0);
                                compainIsCert = true;
                            }
                        }

                        //未认证时请求认证接口确认最新的企业认证信息
                        if(!compainIsCert){
                            String company_id = compainInfo.company_id;
                            // When the cache does not show the company as certified, a background
                            // thread queries for the current status, leaving the header as it is
                            // for now.
                            new Thread(new EnterpriseAuthRunnable(this, company_id)).start();
                        }
                    }
                }else{
                    companyText.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                }
            } else {
                // With a full card the header shows only the account email, with title and company
                // hidden.
                BcrApplication bcrApplication = (BcrApplication) getActivity().getApplication();
                name = bcrApplication.getCurrentAccount().getEmail();
                nameText.setText(name);
                titleText.setVisibility(View.GONE);
                companyText.setVisibility(View.GONE);
            }

            shareCardLayout.setVisibility(View.VISIBLE);
            // Each state posts its own reload runnable, which therefore runs after this method
            // returns rather than inside it.
            handler.post(new ReloadProfileNoCacheRunnable(this));
        } else {
            // In the not-login state the name comes from the card when present, otherwise from the
            // stored local name. The name line is hidden only when both are empty.
            mProfileState = PROFILE_STATE_NOT_LOGIN;
            titleText.setVisibility(View.GONE);
            companyText.setVisibility(View.GONE);
            if (TextUtils.isEmpty(name)) {
                name = localName;
            }
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(localName)) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(name);
            }
            editProfileView.setVisibility(View.GONE);
            shareCardLayout.setVisibility(View.GONE);
            scpPanel.setVisibility(View.GONE);
            handler.post(new ReloadProfileDelayedRunnable(this));
        }

        if(VipAccountManager.getInstance(getActivity().getApplication()).isVip()) {
            vipImage.setVisibility(View.VISIBLE);
            vipServiceText.setVisibility(View.GONE);
            // The expiry value is multiplied by 1000 before formatting, so it is treated as
            // seconds. A value of zero or less leaves the expiry text blank.
            long expireTime = VipAccountManager.getInstance(getActivity().getApplication()).getVipExpireTime();
            if(expireTime > 0) {
                vipExpireText.setText(getString(R.string.cc_7_13_5_vip_expire_tip,
                        Util.formatDate(expireTime * 1000, 2)));
            } else {
                vipExpireText.setText("");
            }
        } else {
            vipImage.setVisibility(View.GONE);
            vipExpireText.setText("");
            vipServiceText.setVisibility(View.VISIBLE);
            vipServiceText.setText(R.string.cc_7_13_5_open_vip);
        }
        // The dot follows the duplicate-contact check, and the method also triggers a cloud
        // sync-state update each time.
        updateSettingRedDot();
    }

    /**
     * 本地强制刷新用户信息
     */
    public void reloadData() {
        // Goes through the same path as a resume: reloads the contact id, restarts the company
        // loader and redraws the header.
        loadProfileData();
    }


    /**
     * The null check allows this to be called before onCreateView has found the dot view, but the
     * sync-state call still runs.
     */
    public void updateSettingRedDot() {
        boolean bShow = MergeContactUtil.isDuplicateRedDotNeeded(getActivity());
        if(settingRedDot != null) {
            if (bShow) {
                settingRedDot.setVisibility(View.VISIBLE);
            } else {
                settingRedDot.setVisibility(View.GONE);
            }
        }
        CloudUtil.syncState(getActivity());
    }



    /**
     * Selects how a company name is opened. PERSONNAL marks the search as coming from this page,
     * CARD_VIEW adds a trace, and OTHER does neither.
     */
    public enum MODE_GO_COMPANY {
        CARD_VIEW,
        PERSONNAL, // 从我的页跳转
        OTHER
    };

    /**
     * The values are compared directly in onClick and gotoLoginByState. LOGOUT is also the initial
     * value until refreshProfileView sets it.
     */
    private static final int PROFILE_STATE_LOGOUT = 0;
    private static final int PROFILE_STATE_NOT_LOGIN = 1;
    private static final int PROFILE_STATE_LOGIN = 2;

    public int mProfileState = PROFILE_STATE_LOGOUT;

    public MeProfileFragment() {
    }

    /**
     * Request code 88 with an OK result and a company extra opens that company in personal mode.
     * Every result is then passed on to the child fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.d("MeProfileFragment", "xxxxxx onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 88) {
                if (data != null) {
                    String goCompanyName = data.getStringExtra("PersonalCenterFragment.gotoOneCompany");
                    gotoCompanyWithMode((AppCompatActivity) getActivity(), goCompanyName, MODE_GO_COMPANY.PERSONNAL);
                }
            }
        }

        // Child fragments such as the share fragment and the ad fragment do not get results
        // otherwise. Results go only to children that are neither detached nor being removed.
        FragmentManager fm = getChildFragmentManager();
        if (fm == null) {
            return;
        }
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null && !fragment.isDetached()
                    && !fragment.isRemoving()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Settings, recommend and help rows open their screens and return at once, so they skip
        // the state-based routing below.
        if (id == R.id.mycard_setting_layout) {
            Intent i = new Intent(getActivity(), ((BcrApplication)getActivity().getApplication()).getSettingActivityClass());
            startActivity(i, null);
            return;
        } else if (id == R.id.recommend_to_friends_layout) {
            Intent i = new Intent(getActivity(), RecommendDownloadActivity.class);
            startActivity(i, null);
            return;
        }  else if (id == R.id.help_feedback_layout) {
            Context context = getActivity();
            // The language code's dashes become underscores. Example: "zh-CN" becomes "zh_CN" in
            // the query.
            String lang = Util.getLanguageCode().replace("-", "_");
            int server_zone = BcrApplication.getServerEnv();
            String base_url = "";
            // The server environment chooses the base address. Values 1 and 2 pick dedicated
            // hosts, and any other value uses the default host.
            switch (server_zone) {
                case 1:
                    base_url = "https://m.portal-me.example/setting/faq";
                    break;
                case 2:
                    base_url = "https://m12013.portal-me.example/setting/faq";
                    break;
                default:
                    base_url = "https://m.portal.example/setting/faq";
                    break;
            }
            String urlStr = base_url + "?language=" + lang
                    + "&platform=android&version=" + ColorResolver.getVersion(getActivity().getApplicationContext());
            // The static provider is set before the web view starts so that screen can pick it up;
            // each new launch replaces the previous one.
            WebViewActivity.pendingClassProvider = new ReportLogActivityProvider(this);
            Intent i = new Intent(context, WebViewActivity.class);
            i.putExtra("targeturl", urlStr);
            i.putExtra("EXTRA_KEY_BOTTOM_BUTTON_LABEL_OK", R.string.btn_report);
            i.putExtra("isshowbottombtn", true);
            i.putExtra("isshowmoremenu", false);
            context.startActivity(i);
            return;

        } else if(id == R.id.iv_round_header &&
                mProfileState != PROFILE_STATE_LOGIN && contactId<0){
            // An avatar tap when not logged in and without a card (negative id) is treated as a
            // tap on the header panel, so it leads to login.
            id=R.id.ll_panel_headinfo;

        }
        // A logged-in user whose card id is negative is sent to card creation for every tap except
        // the region panel and the VIP views. An id of exactly zero does not match this check.
        if (mProfileState == PROFILE_STATE_LOGIN && contactId < 0) {
            if (id != R.id.ll_scp_ccb_pannel && id != R.id.advanced_account_LinearLayout && id != R.id.advanced_account_ImageView) {
                Intent i = new Intent(getActivity(), FastCreateMyCardActivity.class);
                startActivity(i);
                return;
            }
        }

        // The header panel opens login for the logout and not-login states. With a card it opens
        // the card view; otherwise the tap does nothing.
        if (id == R.id.ll_panel_headinfo) {
            if(mProfileState == PROFILE_STATE_NOT_LOGIN
                    || mProfileState == PROFILE_STATE_LOGOUT) {
                gotoLoginByState(mProfileState);
            } else  if(contactId > 0) {
                LogAgent.action("OS_Me", "mycard", null);
                LogAgent2.trace(100342);
                LogAgent2.trace(5222);
                Intent i = new Intent(getActivity(), MyCardViewFragment.Activity.class);
                i.putExtra("contact_id", contactId);
                startActivity(i, null);
            }
        } else if (id == R.id.iv_round_header) {
            // Only a logged-in user gets the enlarged avatar dialog; the two other states open
            // login, as the header panel does.
            if(mProfileState == PROFILE_STATE_LOGIN) {
                LogAgent.action("OS_Me", "avatar", null);
                BigAvatarDialogFragment bigAvatarDialogFragment = BigAvatarDialogFragment.newInstance(contactId, true);
                bigAvatarDialogFragment.show(getFragmentManager(), "MyCardHeadFragment_bigAvatarDialogFragment");
            } else if(mProfileState == PROFILE_STATE_NOT_LOGIN
                    || mProfileState == PROFILE_STATE_LOGOUT) {
                gotoLoginByState(mProfileState);
            }
        } else if(id == R.id.iv_me_edit_profile) {
            LogAgent.action("OS_Me", "edit", null);
            LogAgent2.trace(100343);
            // Edit opens the detail editor for an existing card, otherwise the fast card creation
            // screen.
            if(contactId > 0L) {
                Intent i = new Intent(getActivity(), ProfileDetailInfoFragment.Activity.class);
                i.putExtra("contact_id", contactId);
                startActivity(i, null);
            } else {
                Intent i = new Intent(getActivity(), FastCreateMyCardActivity.class);
                startActivity(i, null);
            }
        } else if (id == R.id.ll_scp_ccb_pannel) {
            // The region panel opens its page only when the region check passes again at tap time.
            if (RegionHelper.isSouthKorea()) {
                WebViewActivity.start(getActivity(), "https://b.portal.example");
            }

        } else if (id == R.id.advanced_account_LinearLayout || id == R.id.advanced_account_ImageView){
            // Both VIP views open the same upgrade page, but only the layout tap is logged.
            if(id == R.id.advanced_account_LinearLayout) {
                LogAgent.action("OS_Me", "premium_account", null);
            }
            WebViewActivity.start(getActivity(), AppUrls.getUpgradeVipUrl(getActivity(), "me"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both singletons are fetched here, before any view exists, so refreshProfileView can use
        // them once the views are created.
        avatarLoader = ImageLoader2.getInstance(handler);
        enterpriseInfoManager = CardInfoCache.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every header view and sets the click listeners. Only views registered here reach
        // onClick.
        View rootView = inflater.inflate(R.layout.fragment_personal_center_me, container, false);

        headInfoPanel = rootView.findViewById(R.id.ll_panel_headinfo);
        vipLayout = (LinearLayout) rootView.findViewById(R.id.advanced_account_LinearLayout);
        vipLayout.setOnClickListener(this);
        vipExpireText = (TextView) rootView.findViewById(R.id.advanced_account_time_TextView);
        vipServiceText = (TextView) rootView.findViewById(R.id.advanced_account_service_TextView);

        headInfoPanel.setOnClickListener(this);

        blurBackground = (ImageView) rootView.findViewById(R.id.iv_bg_blur);
        avatarImage = (RoundRectImageView) rootView.findViewById(R.id.iv_round_header);
        avatarImage.setOnClickListener(this);
        nameText = (TextView) rootView.findViewById(R.id.tv_logout);
        vipImage = (ImageView) rootView.findViewById(R.id.advanced_account_ImageView);
        vipImage.setOnClickListener(this);

        titleText = (TextView) rootView.findViewById(R.id.tv_title_or_login);
        companyText = (TextView) rootView.findViewById(R.id.tv_company_me);
        editProfileView = rootView.findViewById(R.id.iv_me_edit_profile);
        editProfileView.setOnClickListener(this);

        shareCardLayout = rootView.findViewById(R.id.ll_share_my_card);
        settingLayout = rootView.findViewById(R.id.mycard_setting_layout);
        // The red dot is searched inside the setting row, not the whole layout, so it must be a
        // child of that row.
        settingRedDot = settingLayout.findViewById(R.id.tv_setting_red_hot);
        settingLayout.setOnClickListener(this);
        recommendLayout = rootView.findViewById(R.id.recommend_to_friends_layout);
        recommendLayout.setOnClickListener(this);
        helpFeedbackLayout = rootView.findViewById(R.id.help_feedback_layout);
        helpFeedbackLayout.setOnClickListener(this);
        scpPanel = rootView.findViewById(R.id.ll_scp_ccb_pannel);
        // The region panel gets its click listener only when it is visible at creation time.
        if (AppConfig.getInstance().isInternationalVersion() && RegionHelper.isSouthKorea()) {
            scpPanel.setVisibility(View.VISIBLE);
            scpPanel.setOnClickListener(this);
        } else {
            scpPanel.setVisibility(View.GONE);
        }

        TianShuAPI.getUserInfo().getUserID();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The share fragment is placed in its container on each view creation; replace removes any
        // fragment already there.
        SendMyCardFragment fragment = new SendMyCardFragment();
        transaction.replace(R.id.ll_share_fragment_content, fragment, null);
        transaction.commit();
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Loader id 100 lives on the activity's loader manager. It is destroyed on pause only if
        // it was ever set up, and resume restarts it through the kept callbacks.
        if(loaderCallbacks != null) {
            getActivity().getSupportLoaderManager().destroyLoader(100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogAgent.pageView("OS_Me", null);
        // Every return to this page redraws the profile, so changes made on other screens appear
        // here.
        loadProfileData();
    }

    // 重新读取名片并刷新界面
    void loadProfileData() {
        // Guards against a call after detachment, since the loader and the views need an activity.
        if(getActivity() == null) {
            return;
        }

        this.contactId = Util.getMyCardId(getActivity());
        // Any open progress dialog is closed and dropped before reloading.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Without a positive card id no loader is started, and the header is filled only from the
        // account data.
        if (contactId > 0L) {
            if (loaderCallbacks == null) {
                loaderCallbacks = new MeProfileFragment.CompanyNameLoaderCallbacks();
                getActivity().getSupportLoaderManager().initLoader(100, null, loaderCallbacks);
            } else {
                getActivity().getSupportLoaderManager().restartLoader(100, null, loaderCallbacks);
            }
        }

        //加载用户信息
        refreshProfileView();

    }

    /**
     * 加载名片公司资料
     */
    class CompanyNameLoaderCallbacks
            implements LoaderManager.LoaderCallbacks {
        /**
         * Holds the enclosing fragment so the posted runnable can reach it.
         */
        final MeProfileFragment fragment = MeProfileFragment.this;

        /**
         * Rebuilds the company list from scratch on each delivery. The previous list and row id
         * are cleared first, so a null cursor leaves them empty and -1.
         */
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            companyNames.clear();
            companyRowId = -1;
            if (cursor != null) {
                int mimetypeIdx = cursor.getColumnIndex("content_mimetype");
                int companyIdIdx = cursor.getColumnIndex("data6");
                int rowIdIdx = cursor.getColumnIndex("_id");
                while (cursor.moveToNext()) {
                    int mimetype = cursor.getInt(mimetypeIdx);
                    String company = cursor.getString(companyIdIdx);
                    switch (mimetype) {
                        case 4:
                            // Only the first type 4 row's id is kept. With primary rows sorted
                            // first, this is the primary company row. Company names are added in
                            // cursor order, and empty names are skipped.
                            if (companyRowId < 0) {
                                companyRowId = cursor.getInt(rowIdIdx);
                            }
                            if (!TextUtils.isEmpty(company)) {
                                companyNames.add(company);
                            }
                            break;
                    }
                }
            }
            // The UI update is posted rather than done inline, so it runs after the loader
            // callback returns.
            try {
                handler.post(new MeProfilePendingUpdateRunnable(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Uses the current contactId at creation time, so the id must be set before initLoader
            // or restartLoader is called.
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
            return new CursorLoader(
                    getActivity(),
                    uri,
                    null,
                    "content_mimetype IN (1,4,15,12)",
                    null,
                    "is_primary DESC");
        }

        /**
         * The cursor is not kept past onLoadFinished, so nothing needs to be released here.
         */
        @Override
        public void onLoaderReset(Loader loader) {
        }

    }


    /**
     * 登入或者注册
     */
    private void gotoLogin(String email) {
        // A known email opens account login with the email filled in. Without an email, the
        // domestic build opens verify-code login and the international build opens account login.
        LogAgent2.trace(100341);
        if (email != null) {
            Intent i = new Intent(getActivity(), LoginAccountActivity.class);
            i.putExtra("LoginAccountFragment.Login_from", 108);
            i.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
            i.putExtra("extra_login_email", email);
            i.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(i, null);
        } else if (!AppConfig.getInstance().isInternationalVersion()){
            Intent i = new Intent(getActivity(), VerifyCodeLoginActivity.class);
            i.putExtra("extra_login_email", email);
            i.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(i, null);
        } else {
            Intent i = new Intent(getActivity(), LoginAccountActivity.class);
            i.putExtra("LoginAccountFragment.Login_from", 108);
            i.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
            i.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivity(i, null);
        }
    }

    /**
     * The not-login state always goes through gotoLogin. The logout state repeats the same
     * three-way choice, but adds a trace for the domestic verify-code path. Any other state does
     * nothing.
     */
    private void gotoLoginByState(int i) {
        String email = Util.getLoginEmail();
        if(i == PROFILE_STATE_NOT_LOGIN) {
            gotoLogin(email);
        } else if (i == PROFILE_STATE_LOGOUT) {
            if(email != null) {
                gotoLogin(email);
            } else if (!AppConfig.getInstance().isInternationalVersion()) {
                LogAgent2.trace(100340);
                Intent it = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                it.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                startActivity(it, null);
            } else {
                Intent it = new Intent(getActivity(), LoginAccountActivity.class);
                it.putExtra("LoginAccountFragment.Login_from", 108);
                it.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true);
                it.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                startActivity(it, null);
            }
        }
    }


    /**
     * Shows or hides the ad fragment under the tag "ad". Commits allow state loss, so a call after
     * the state has been saved does not throw, and any exception is only printed.
     */
    void showBenefitFragment(boolean bShow) {
        try {
            if (bShow) {
                // The existing instance is reused when present, and replace keeps at most one
                // fragment in the container.
                if (benefitFragment == null) {
                    benefitFragment = new AdFragment();
                }
                FragmentTransaction ft = getChildFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.fragment_benifit_of_login, benefitFragment, "ad");
                ft.commitAllowingStateLoss();
            } else {
                // If the field was lost, for example after recreation, the fragment is found again
                // by its tag so that it can still be removed.
                if (benefitFragment == null) {
                    benefitFragment = (AdFragment) getChildFragmentManager()
                            .findFragmentByTag("ad");
                }
                if (benefitFragment != null) {
                    FragmentTransaction ft = getChildFragmentManager()
                            .beginTransaction();
                    ft.remove(benefitFragment);
                    ft.commitAllowingStateLoss();
                }
                benefitFragment = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 缩小并模糊头像，再盖一层半透明黑色，用作头部背景
    static Bitmap blurBitmap(MeProfileFragment fragment, Bitmap bitmap) {
        // A detached fragment, or an image under 40 pixels on either side, is returned unchanged
        // and unblurred.
        if (fragment.getActivity() != null) {
            // Both sides are divided by 40 and truncated. Example: 400 x 300 becomes 10 x 7,
            // because 7.5 truncates to 7.
            int height = (int) (bitmap.getHeight() / 40.0F);
            int width = (int) (bitmap.getWidth() / 40.0F);
            if (height > 0 && width > 0) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                bitmap = BlurUtil.blur(fragment.getActivity(), scaled, 4.0F);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(1291845632);
                canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            }
        }
        return bitmap;
    }

    /**
     * Same as gotoCompanyWithMode with OTHER, so it adds no trace and no personal flag.
     */
    public static void gotoCompany(AppCompatActivity activity, String company) {
        gotoCompanyWithMode(activity, company, MODE_GO_COMPANY.OTHER);
    }

    public static void gotoCompanyWithMode(AppCompatActivity activity, String company, MODE_GO_COMPANY mode) {
        // A string that passes the company-id check shows a progress dialog and loads the company
        // info on a background thread, which receives the dialog and the mode. Any other string is
        // treated as a search keyword.
        if (Util.isCompanyId(company)) {
            ProgressDialog2 progessDialog = new ProgressDialog2(activity);
            progessDialog.show();
            new Thread(new CompanyInfoLoadTask(company, activity, progessDialog, mode)).start();
        } else {
            if (mode == MODE_GO_COMPANY.PERSONNAL) {
                gotoSearchCompany(activity, company, true);
            } else {
                if(mode == MODE_GO_COMPANY.CARD_VIEW) {
                    LogAgent2.trace(101240);
                }
                gotoSearchCompany(activity, company, false);
            }
        }
    }

    public static void gotoSearchCompany(Activity activity, String company, boolean isFromPersonal) {
        Intent i = new Intent(activity, SearchCompanyActivity.class);
        i.putExtra("EXTRA_KEYWORD_SEARCH", company);
        // The two launch extras are exclusive: a personal-page search sets the personal flag, and
        // any other search is tagged as coming from the card view.
        if (isFromPersonal) {
            i.putExtra("search_company_from_personal_center", true);
        } else {
            i.putExtra("EXTAR_SEARCH_COMPANY_FROM", "cardview");
        }
        activity.startActivity(i);
    }

}
