/*
 * Shows a saved card's summary screen. It reads the contact id, group id and group name from the
 * launching intent, loads that contact's data rows through the content provider into a
 * CardInfoData, and fills in the name, title, company and front-image thumbnail. onCreate also
 * builds an optional business slot from business type info 1 and wires one shared click listener
 * to the buttons and containers. Each onResume re-reads the card, restarts the note loader and
 * runs AccountInfoTask, which fetches account and binding state off the main thread and then sets
 * the tool box text and button. Static helpers open login, web pages and capture for the click
 * handling.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.AppConfig;
import app.imageloader.RequestBuilder;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BusinessInfoManager;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.fragments.GroupMemberFragment;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.connection.BindingInfo;
import com.pelrofen.tianshu.connection.BusinessInfo;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.BaseActivity;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.util.CachedImageSource;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.webview.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardInfoShowActivity extends BaseActivity{

	Button pickNextButton;
	Button shareButton;
	View rootContainer;
	Button  toolBoxButton;
	TextView    premiumIcon;
	TextView toolBoxText;
	TextView toolBoxTitle;
	View    backView;
	View    doneView;
	View    groupContainer;
	View    noteContainer;
	View    noticeContainer;
	View    toolBoxView;
    TextView    noteText;
    TextView    noticeText;
	private TextView    nameText;
    private TextView    titleText;
	private TextView    orgText;
	private TextView	groupText;
	private ImageView thumbView;
    Util.Helper    helper;

    /**
     * Gates the GrayTestRunnable thread in onResume: the thread starts only while this is false,
     * and being logged out resets it to false.
     */
    Boolean accountLoaded = false;
    String    url;
	/**
	 * Stays -1 unless the intent carries contact_id; any negative value makes both onCreate and
	 * onResume call finish.
	 */
	long	  contactId = -1;
    /**
     * Only values above 0 count as a group: they set the has-group label, are passed to capture
     * and send openGroupOrMain back to the group member screen.
     */
    private	long	  groupId = -1;
	private String groupName = null;
    private CardInfoData cardInfo = null;

    /**
     * Built once when the class loads, from the external storage root; both business slot styles
     * cache their picture under the same file name in this directory.
     */
    public static final String thumbnailPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/bcr/imgs/thumbnail/";
    Context    context    = null;

    boolean    pendingRefresh  = false;
    boolean    busy = false;

    /**
     * Started on every onResume. doInBackground runs off the main thread and returns the joined
     * names of bound third parties as a String; onPostExecute, on the main thread, combines that
     * with advancedState to fill the tool box.
     */
    private class AccountInfoTask extends AsyncTask {
        /**
         * Stays 0 when accountInfo is null, because the assignment inside the condition below is
         * then short-circuited; otherwise it holds the account's advanced state for onPostExecute.
         */
        private int advancedState = 0;

        @Override
        protected Object doInBackground(Object[] params) {
            String bindNames = "";
            // Reuses the cached accountInfo unless it is missing or accountInfoDirty is set, and
            // clears the flag after a refetch so that later resumes reuse the result.
            if (accountInfo == null || accountInfoDirty) {
                accountInfo = CardServiceApi.fetchVipAccountInfo();
                accountInfoDirty = false;
            }

            // the binding status is skipped only for an advanced account state of 0
            if (accountInfo == null || (advancedState = accountInfo.getAdvancedAccountState()) != 0) {
                String jsonData = null;
                try {
                    jsonData = TianShuAPI.queryBindingStatus(TianShuAPI.getUserInfo().getToken());
                } catch (TianShuException e) {
                    e.printStackTrace();
                }
                // A TianShuException leaves jsonData null, so parsing is skipped and the task
                // returns an empty string.
                if (!TextUtils.isEmpty(jsonData)) {
                    try {
                        BindingInfo bindInfo = new BindingInfo(new JSONObject(jsonData));
                        if (bindInfo.getData() != null) {
                            BindingInfo.MainData[] datas = bindInfo.getData();
                            // Joins the names of entries whose bind is 1 with a comma and a space;
                            // for example, entries A with bind 1, B with bind 0 and C with bind 1
                            // give "A, C".
                            for (BindingInfo.MainData data: datas) {
                                String thirdName = data.getThird();
                                int bindState = data.getBind();
                                if (bindState == 1) {
                                    if (!TextUtils.isEmpty(bindNames)) {
                                        bindNames += ", ";
                                    }
                                    bindNames += thirdName;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return bindNames;
        }

        @Override
        protected void onPostExecute(Object o) {
            String bindNames = (String) o;
            // The icon starts disabled in grey on each run; only state 1 re-enables it in white.
            toolBoxView.setVisibility(View.VISIBLE);
            premiumIcon.setEnabled(false);
            premiumIcon.setTextColor(getResources().getColor(R.color.color_black2));
            if (advancedState == 1) {
                premiumIcon.setEnabled(true);
                premiumIcon.setTextColor(getResources().getColor(R.color.color_white));
                // premiumLogged is reset in onCreate and set on every branch, so only the first
                // completed run in an activity instance traces a show event, even though the task
                // reruns on each resume.
                if (!premiumLogged) {
                    LogAgent.trace("CardSavedOS", "show_premium", null);
                }
                if (!TextUtils.isEmpty(bindNames)) {
                    String text = getString(R.string.cc_base_4_1_cards_sync_text_premium, bindNames);
                    toolBoxText.setText(text);
                    toolBoxButton.setText(getString(R.string.cc_base_4_1_view));
                    premiumLogged = true;
                } else {
                    toolBoxText.setText(getString(R.string.cc_base_4_1_cards_sync_text_not_premium));
                    toolBoxButton.setText(getString(R.string.cc_base_4_1_try));
                    premiumLogged = true;
                }
            } else if (advancedState == -1) {
                if (!TextUtils.isEmpty(bindNames)) {
                    String text = getString(R.string.cc_base_4_1_cards_sync_text_premium_expire, bindNames);
                    toolBoxText.setText(text);
                    toolBoxButton.setText(getString(R.string.cc_base_4_1_renew));
                    if (!premiumLogged) {
                        LogAgent.trace("CardSavedOS", "show_expired_premium", null);
                    }
                    premiumLogged = true;
                } else {
                    toolBoxText.setText(getString(R.string.cc_base_4_1_cards_sync_text_not_premium));
                    toolBoxButton.setText(getString(R.string.cc_base_4_1_try));
                    if (!premiumLogged) {
                        LogAgent.trace("CardSavedOS", "show_not_premium", null);
                    }
                    premiumLogged = true;
                }
            } else {
                toolBoxText.setText(getString(R.string.cc_base_4_1_cards_sync_text_not_premium));
                toolBoxButton.setText(getString(R.string.cc_base_4_1_try));
                if (!premiumLogged) {
                    LogAgent.trace("CardSavedOS", "show_not_premium", null);
                }
                premiumLogged = true;
            }
        }
    }

	private ImageLoader2 imageLoader = null;

    /**
     * One listener instance handles clicks for every view wired in onCreate and for toolBoxText,
     * which onResume wires.
     */
    private View.OnClickListener clickListener = new CardInfoClickListener(this);

    private boolean premiumLogged = false;

    private VipOrAdvancedAccountInfo accountInfo;
    /**
     * When true, the next AccountInfoTask refetches the account info and clears this flag.
     */
    boolean accountInfoDirty;

	Handler	handler = new VisibilityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_info_show);
        getSupportActionBar().hide();

        helper = new Util.Helper();
        this.imageLoader = ImageLoader2.getInstance(new Handler());
        context = this;
        premiumLogged = false;

        Util.info("CardInfoShowActivity",
                new StringBuilder("showBusinessInfo start ").
                        append(System.currentTimeMillis()).toString());

        // The business slot for type info 1 is shown only when the manager returns an item and
        // shouldShowByDisplay accepts it under the given key; otherwise the container is hidden.
        BusinessInfo.BusinessTypeInfo thisBusinessInfoItem = BusinessInfoManager.getInstance()
                .getBusinessTypeInfo(1);

        FrameLayout businessLayout = (FrameLayout) findViewById(R.id.card_save_business_location);
        if (thisBusinessInfoItem != null) {
            Util.d("CardInfoShowActivity", new StringBuilder("businessInfoItem = ").
                    append(thisBusinessInfoItem.toString()).toString());
            int thisDisplay = thisBusinessInfoItem.display;
            int thisBusinessStyle = thisBusinessInfoItem.style;
            boolean inSet = BusinessInfoManager.getInstance().shouldShowByDisplay(thisBusinessInfoItem,
                    "cardbase_2_3_business_save_card_key");
            if (inSet) {
                // do show
                View layoutView = null; // card save的布局
                // Style 2 inflates a banner and style 1 a picture with the item title; any other
                // style leaves layoutView null, so the container is emptied and not made visible,
                // though it still gets the click listener.
                if (thisBusinessStyle == 2) {
                    // banner
                    layoutView = LayoutInflater.from(context).inflate(
                            R.layout.ac_cardinfo_business_banner, null);
                    RoundRectImageView imageView = (RoundRectImageView) layoutView.findViewById(R.id.business_banner_pic);
					RequestBuilder b = app.imageloader.ImageLoader2.newRequest();
                    // The remote picture is cached under the same fixed file name that the style 1
                    // branch uses.
                    b.setSource(new CachedImageSource(this, thisBusinessInfoItem.picture,
                            new StringBuilder().append(thumbnailPath).append("business_card_save_banner_img.jpg").toString(), true));
                    b.into(imageView);

                    View promotion = layoutView.findViewById(R.id.ic_promotion);
                    int promotionIconVisibility;
                    promotionIconVisibility = thisBusinessInfoItem.isShowPromotionIcon() ? View.VISIBLE : View.GONE;
                    promotion.setVisibility(promotionIconVisibility);
                } else if (thisBusinessStyle == 1) {
                    // picture with text
                    layoutView = LayoutInflater.from(context).inflate(
                            R.layout.ac_cardinfo_business_pic_text, null);
                    ImageView imageView = (ImageView) layoutView.findViewById(R.id.business_pic);
					RequestBuilder b = app.imageloader.ImageLoader2.newRequest();
					b.setSource(new CachedImageSource(this, thisBusinessInfoItem.picture,
                            new StringBuilder().append(thumbnailPath).append("business_card_save_banner_img.jpg").toString(), true));
					b.into(imageView);

                    TextView content = (TextView) layoutView.findViewById(R.id.business_content);
                    content.setText(thisBusinessInfoItem.title);

                    View promotion = layoutView.findViewById(R.id.ic_promotion);
                    int promotionIconVisibility;
                    promotionIconVisibility = thisBusinessInfoItem.isShowPromotionIcon() ? View.VISIBLE : View.GONE;
                    promotion.setVisibility(promotionIconVisibility);
                }
                // add it to main page
                businessLayout.removeAllViews();
                if (layoutView != null) {
                    businessLayout.addView(layoutView);
                    businessLayout.setVisibility(View.VISIBLE);
					LogAgent.trace("CardSavedOS", "show_operatingposition", null);
                } // else not show
                // The listener gets the display value, the container and the item, so a click can
                // act on the same business entry that was drawn.
                businessLayout.setOnClickListener(new OperatingPositionClickListener(this,
                        thisDisplay, businessLayout, thisBusinessInfoItem));
            } else  {
                businessLayout.setVisibility(View.GONE);
            }
        } else {
            businessLayout.setVisibility(View.GONE);
        }
        Util.info("CardInfoShowActivity",
                new StringBuilder("showBusinessInfo end ").
                        append(System.currentTimeMillis()).toString());

		rootContainer = (View)findViewById(R.id.rl_container_card_info);
        pickNextButton = (Button)findViewById(R.id.btn_pick_next);
		shareButton = (Button)findViewById(R.id.btn_share_card);
		LogAgent.trace("CardSavedOS", "show_share_card", null);
		toolBoxButton = (Button)findViewById(R.id.btn_tool_box);
		toolBoxView = (View)findViewById(R.id.view_tool_box);
		premiumIcon = (TextView)findViewById(R.id.premium_icon);
		toolBoxText = (TextView)findViewById(R.id.tool_box_text);
		toolBoxTitle = (TextView)findViewById(R.id.tool_box_title);

		nameText = (TextView)findViewById(R.id.tv_card_info_name);
		titleText = (TextView)findViewById(R.id.tv_card_info_title);
		orgText = (TextView)findViewById(R.id.tv_card_info_org);
		thumbView = (ImageView)findViewById(R.id.iv_card_info_thumb);
		findViewById(R.id.card_info_show_root_layout);
		backView = findViewById(R.id.iv_card_info_show_back);
		doneView = findViewById(R.id.tv_card_info_show_done);
		groupContainer = (View)findViewById(R.id.container_group);
		noteContainer = (View)findViewById(R.id.container_note);
		noticeContainer = (View)findViewById(R.id.container_notice);

        groupText =    (TextView)findViewById(R.id.tv_group);
		noteText =    (TextView)findViewById(R.id.tv_note);
		noticeText =    (TextView)findViewById(R.id.tv_notice);
		LogAgent.trace("CardSavedOS", "show_cards_sync", null);

		rootContainer.setOnClickListener(clickListener);
		pickNextButton.setOnClickListener(clickListener);
		backView.setOnClickListener(clickListener);
		doneView.setOnClickListener(clickListener);
		groupContainer.setOnClickListener(clickListener);
		noteContainer.setOnClickListener(clickListener);
		noticeContainer.setOnClickListener(clickListener);
		toolBoxButton.setOnClickListener(clickListener);
		premiumIcon.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

		// Extras are read after every view is wired; a missing contact_id leaves -1, which
		// finishes the activity at the end of onCreate.
		Intent intent = getIntent();
		contactId = intent.getLongExtra("contact_id", -1);
        groupId = intent.getLongExtra("viewcard.categoryId", -1);
		groupName  = intent.getStringExtra("group_name");
        if (groupId > 0) {
            groupText.setText(getResources().getString(R.string.cc_base_4_1_has_group));
        }

		if (contactId < 0)
			finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contactId < 0) {
			finish();
		}

        // get ToolBox info (premium upgrade)
        new AccountInfoTask().execute();

        toolBoxText.setOnClickListener(clickListener);
		Context context = this.context;

		// load contact data
		String selection = "contact_id=" + contactId;
		// Rows are ordered by content_mimetype, and within each mimetype rows with data2 equal to
		// 2 come first, then 3, then all others; for example, data2 values 3, 1, 2 come back as 2,
		// 3, 1.
		Cursor cursor = context.getContentResolver().query(CardContract.ContactsDataColumns.CONTENT_URI, null, selection, null,
				"content_mimetype ASC, case when data2=2 then 0 when data2=3 then 1 else 2 end");

		if (cursor != null) {
			// The cursor is closed as soon as the card is built; if the query returns null,
			// cardInfo keeps the value from the previous resume.
			cardInfo = ECardSyncHelper.buildCardFromCursor(context, cursor, true);
			cursor.close();
		}

        // Loader 100 is restarted rather than only initialised, so the note reloads with a fresh
        // NoteLoaderCallbacks on every resume.
        getSupportLoaderManager().restartLoader(100, null, new NoteLoaderCallbacks(this));

		if (cardInfo != null) {
			nameText.setText(cardInfo.getFullName());
			titleText.setText(cardInfo.getTitleAndDepartment());
			orgText.setText(cardInfo.getCompany());

			CardImageData image = null;
            // Scans every image and keeps the last non-null one of type L_FRONT_IMAGE; when there
            // is none, no thumbnail is loaded.
            for (CardImageData item : cardInfo.getImages()) {
                if (item != null)
				{
					if (CardImageData.L_FRONT_IMAGE == item.getType())
					{
						image = item;
					}
				}
			}


			if (null != image) {
                // The helper records the path and angle of the same image handed to the loader.
                helper.path = image.getPath();
                helper.rotation = image.getAngle();
                imageLoader.load(image.getPath(), thumbView, image.getAngle(),
                        0, new ImageLoadCallback(this));
			}
		}

        if(Util.isNotLoggedIn(context)) {
            accountLoaded = false;
        } else if (!accountLoaded) {
            new Thread(new GrayTestRunnable(this)).start();
        }
    }

	/**
	 * Opens capture with the holder flag and closes this screen, unless the application reports
	 * capture as limited, in which case nothing happens. The group id is passed on only when it is
	 * above 0.
	 */
	final void openCardCapture() {
        BcrApplication app = (BcrApplication)BcrApplication.getAppInstance();
		boolean cancelled = app.isCaptureLimited(this);
		if (!cancelled) {
            Intent intent = new Intent(this, BcrCaptureActivity.class);
            intent.putExtra("CardHolderList.isFromCardHolder", true);
            if(groupId > 0){
                intent.putExtra("group_id", groupId);
            }
			startActivity(intent);
			finish();
		}
	}

    /**
     * With an existing account, LoginAccountActivity opens with login-from 115. Without one,
     * password login being disabled picks VerifyCodeLoginActivity; otherwise the same
     * LoginAccountActivity intent as the first branch is built.
     */
    static void startLogin(CardInfoShowActivity activity) {
        Intent intent;
        if (Util.hasAccount(activity.context)) {
            intent = new Intent(activity.context, LoginAccountActivity.class);
            intent.putExtra("LoginAccountFragment.Login_from", 115);
        } else if (!AppConfig.getInstance().isPasswordLoginEnabled()) {
            intent = new Intent(activity.context, VerifyCodeLoginActivity.class);
            intent.putExtra("VerifyCodeLoginActivity.from", true);
        } else {
            intent = new Intent(activity.context, LoginAccountActivity.class);
            intent.putExtra("LoginAccountFragment.Login_from", 115);
        }
        activity.startActivity(intent);
    }

    /** The tool box for a premium account: its card sync page. */
    static void openSyncForVip(CardInfoShowActivity activity) {
        WebViewActivity.start(activity.context, AppUrls.getUrlByKey(activity.context, "cardholder"));
    }

    /** The tool box for other accounts: login first, else the premium page. */
    static void openSyncForNonVip(CardInfoShowActivity activity) {
        if (Util.isNotLoggedIn(activity.context)) {
            startLogin(activity);
        } else {
            WebViewActivity.start(activity.context, AppUrls.getUpgradeVipUrl(activity.context, "card_saved"));
        }
    }

    /**
     * Does nothing while url is null.
     */
    static void openUrl(CardInfoShowActivity activity) {
        if (activity.getUrl() != null) {
            WebViewActivity.startWithMoreMenu(activity.context, activity.getUrl(), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request 300 closes the screen when the result reports the
        // card deleted, except on a tablet; request 400 updates the group label from the returned
        // groups.
        if (Activity.RESULT_OK == resultCode) {
            // if card is deleted
            if (requestCode == 300) {
                if (data != null && data.getBooleanExtra("EXTRA_IS_CARD_DELETED_SUCCESS", false)) {
                    if (!Util.isTablet(this))
                        finish();
                }
            } else if (requestCode == 400) {
                if (data != null) {
                    final ArrayList<GroupData> groupDatas =
                            (ArrayList<GroupData>) data.getSerializableExtra("EXTRA_BACK_GROUPS");
                    // Defaults to the has-group label, then switches to the plain group label if
                    // the entry with id -1 is checked.
                    groupText.setText(getResources().getString(R.string.cc_base_4_1_has_group));
                    for (GroupData d : groupDatas) { // 无分组,群组为空代表添加到无分组中
                        if (d.getId() == -1 && d.isChecked()) {
                            groupText.setText(getResources().getString(R.string.c_label_group));
                            break;
                        }
                    }

                }
            }

        }
    }

    final String getUrl() {
        return url;
    }

    /**
     * Returns to the group member screen only when the intent gave both a group id above 0 and a
     * non-empty group name; otherwise it returns to MainActivity. CLEAR_TOP removes activities
     * stacked above an existing instance of the target, and this activity finishes either way.
     */
    public void openGroupOrMain() {
        if (groupId > 0 && !TextUtils.isEmpty(groupName)) {
            Intent intentMemberActivity = new Intent(this, GroupMemberFragment.GroupMemberActivity.class);
            intentMemberActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentMemberActivity.putExtra("extra_group_id", groupId);
            intentMemberActivity.putExtra("extra_group_name", groupName);
            startActivity(intentMemberActivity);
            finish();
        } else {
            Intent intentMainActivity = new Intent(this, MainActivity.class);
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMainActivity);
            finish();
        }
    }
}
