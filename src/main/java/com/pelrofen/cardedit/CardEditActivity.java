/*
 * Screen for editing the user's card across three ViewPager pages: card info, field list and card
 * style, with a tab row kept in step with the pager. onCreate resolves which contact and e-card
 * are edited from the intent extras, falling back to the user's own card. It builds the fragments
 * and applies a theme color, which ThemeColorEvent can change while the screen is resumed. Saving
 * is validated in saveCard, which hands the work to SaveCardTask. The static helpers saveCardInfo
 * and saveEcard push field and name data to CardServiceApi before writing the local provider.
 * Result messages come back through uiHandler, which closes the progress dialog and either returns
 * to MainActivity or shows a server error.
 */
package com.pelrofen.cardedit;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import card.CardInfo;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.data.cardstyle.CardStyleCurrentData;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.cardedit.view.CardInfoFieldsView;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.LinkData;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.IdGenerator;
import contacts.PhoneDataMerger;
import dao.ContactDao;
import ui.progress.ProgressDialog2;
import com.pelrofen.camcard.channel.CardServiceApi;
import entity.ContactData;
import entity.ContactNameData;
import event.EcardChangedEvent;
import infoevent.InfoSavedEvent;
import executor.MessageCenter;
import tracking.PageTracker;
import display.DisplayUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class CardEditActivity extends ActionBarActivity {
    /**
     * Page 2 of the pager; its getPageType value picks the vertical or horizontal sub-fragment and
     * decides when the style list is opened.
     */
    CardStyleEditFragment cardStyleFragment;
    /**
     * Created anew on each saveCard call and dismissed either there, on a validation failure, or
     * in uiHandler.
     */
    ProgressDialog2 saveProgressDialog;
    CardFieldsEditFragment cardFieldsFragment;
    /**
     * Stays -1 only when adding an e-card without a contact_id extra; saveEcard then creates a
     * contact row and stores its id here.
     */
    public long contactId = -1;
    private String ecardId;
    private boolean addEcard;
    private String themeColor = "";

    /**
     * Both colors are later passed to getColor, so they hold color resource ids rather than ARGB
     * values.
     */
    public int primaryColor = R.color.color_1d9eff;
    public int secondaryColor = R.color.color_e4f5ff;
    public int editState;
    private TextView styleTab;
    private TextView fieldsTab;
    private TextView cardTab;
    private TextView switchStyleView;
    private CardInfoEditFragment cardInfoFragment;
    private TextView saveView;
    private ViewPager viewPager;
    /**
     * Set by saveCard and cleared either on a validation failure or by any message uiHandler
     * handles while the activity is alive.
     */
    public boolean isSaving = false;

    /**
     * Request code for CardStyleListActivity, matched in onActivityResult.
     */
    private int styleRequestCode = 546;
    /**
     * Holds the pager index of the selected page; -1 until onCreate reads EXTRA_CARD_EDIT_TAB, and
     * updateTabState ignores it in that state.
     */
    private int currentTab = -1;
    /**
     * Raw list of the pager fragments in page order; EditAdapter casts each entry back to
     * Fragment.
     */
    private ArrayList pageFragments;
    private EditCallback styleListener;

    public CardEditActivity() {
        // The field initializers, including uiHandler, run before this body, so the handler exists
        // before onCreate posts to it.
        pageFragments = new ArrayList();
        styleListener = new NoopEditCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so themeColorReceived only fires while the screen
        // is resumed and registration never happens twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PageTracker.beforeCreate(this);
        super.onCreate(savedInstanceState);
        PageTracker.afterCreate(this);
        setContentView(R.layout.ac_card_edit);
        getToolbar().setVisibility(View.GONE);

        LogAgent.pageView("");
        // 企业名片不支持编辑，提示并直接关闭页面
        CardInfo cursor = PhoneDataMerger.queryCard(this, Util.getMyCardId(this, false));
        // The check looks up the user's own card, not the contact_id extra. It finishes before any
        // fragment or listener is created, so none of the later setup runs.
        if (cursor != null) {
            if ("2".equals(cursor.getCardType())) {
                Toast.makeText(this, R.string.cc_base_6_1_style_qi_ye_card_info_warning,
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        if (getIntent().getExtras() != null) {
            // A missing contact_id extra leaves contactId at -1. The two fallbacks below then fill
            // it in unless an e-card is being added.
            contactId = getIntent().getExtras().getLong("contact_id", -1);
            ecardId = getIntent().getExtras().getString("EXTRA_REAL_ECARD_ID", null);
            addEcard = getIntent().getExtras().getBoolean("EXTRA_ADD_ECARD", false);
        }
        // When adding an e-card, contactId and ecardId come only from the extras, so saveEcard may
        // have to create the contact.
        if (!addEcard) {
            if (contactId <= 0) {
                contactId = Util.getMyCardId(this, false);
            }
            if (contactId > 0 && TextUtils.isEmpty(ecardId)) {
                ecardId = Util.getEcardId(CardEditActivity.this, contactId);
            }
        }

        saveView = (TextView) findViewById(R.id.tv_save);
        cardTab = (TextView) findViewById(R.id.tv_tab_card);
        fieldsTab = (TextView) findViewById(R.id.tv_tab_field);
        styleTab = (TextView) findViewById(R.id.tv_tab_style);
        viewPager = (ViewPager) findViewById(R.id.vp_card_edit);

        // All three fragments get the same intent extras as their arguments.
        this.cardInfoFragment = new CardInfoEditFragment();
        this.cardInfoFragment.setArguments(getIntent().getExtras());
        this.cardStyleFragment = new CardStyleEditFragment();
        this.cardStyleFragment.setArguments(getIntent().getExtras());
        // The style fragment receives a callback whose onDismiss does nothing.
        this.cardStyleFragment.listener = this.styleListener;
        this.cardFieldsFragment = new CardFieldsEditFragment();
        this.cardFieldsFragment.setArguments(getIntent().getExtras());
        // The add order fixes the page indexes: 0 info, 1 fields, 2 style. These match the tab
        // positions used by updateTabState and onPageSelected.
        this.pageFragments.add(this.cardInfoFragment);
        this.pageFragments.add(this.cardFieldsFragment);
        this.pageFragments.add(this.cardStyleFragment);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.action("", "click_back", null);
                onBackPressed();
            }
        });

        EditAdapter editAdapter = new EditAdapter(getSupportFragmentManager());
        viewPager.setAdapter(editAdapter);
        // A limit of 2 with three pages keeps every page alive, so the fields and style fragments
        // still exist while another page is shown.
        this.viewPager.setOffscreenPageLimit(2);
        // The requested start tab is only stored here; the delayed runnable below moves the pager
        // to it.
        this.currentTab = getIntent().getIntExtra("EXTRA_CARD_EDIT_TAB", 0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        LogAgent.action("", "click_information_tab", null);
                        break;
                    case 1:
                        LogAgent.action("", "click_fields_tab", null);
                        break;
                    case 2:
                        LogAgent.action("", "click_display_tab", null);
                        break;
                }
                currentTab = position;
                updateTabState(position);
                // Entering the style page while the style fragment reports page type 2 opens the
                // style list at once with reChoose false. onActivityResult sends the pager back to
                // page 0 if that list is cancelled.
                if (currentTab == 2) {
                    if (cardStyleFragment.getPageType() == 2) {
                        openStyleList(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        cardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.action("OS_MyProfile", "click_card_infomation", null);
                selectTab(0);

            }
        });
        fieldsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.action("OS_MyProfile", "click_card_style", null);
                selectTab(1);
            }
        });
        styleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.action("OS_MyProfile", "click_card_style", null);
                selectTab(2);
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only page types 0 and 1 log the display info, read from the vertical or
                // horizontal sub-fragment. Any other page type logs nothing, and a null style
                // fragment logs a plain click.
                if(cardStyleFragment != null){
                    if (cardStyleFragment.getPageType() == 0) {
                        if (cardStyleFragment.verticalFragment != null && cardStyleFragment.verticalFragment.getDisplayInfo() != null) {
                            LogAgent.action("", "click_save", LogAgent.json().add("", cardStyleFragment.getTemplateId()).add("ecardid", TextUtils.isEmpty(ecardId) ? "" : ecardId)
                                    .add("display_info", cardStyleFragment.verticalFragment.getDisplayInfo()).get());
                        }
                    } else {
                        if (cardStyleFragment.getPageType() == 1) {
                            if (cardStyleFragment.horizontalFragment != null && cardStyleFragment.horizontalFragment.getDisplayInfo() != null) {
                                LogAgent.action("", "click_save", LogAgent.json().add("", cardStyleFragment.getTemplateId()).add("ecardid", TextUtils.isEmpty(ecardId) ? "" : ecardId)
                                        .add("display_info", cardStyleFragment.horizontalFragment.getDisplayInfo()).get());
                            }
                        }
                    }
                } else {
                    LogAgent.action("", "click_save", null);
                }

                // The keyboard is hidden before saving so it does not stay over the progress
                // dialog and any validation toast.
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(v.getWindowToken(), 0);
                saveCard(CardEditActivity.this);

            }
        });

        // The runnable goes to the handler's callback path, not handleMessage, so it does not
        // clear isSaving. updateTabState is called directly because setCurrentItem on the page
        // already shown, such as tab 0, does not fire onPageSelected.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTabState(currentTab);
                viewPager.setCurrentItem(currentTab, true);
            }
        }, 500);

        // An empty color makes applyThemeColor take the colors of the current style, if there is
        // one.
        applyThemeColor("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_card_style_switch, menu);
        MenuItem nmi = menu.findItem(R.id.save);
        View view = MenuItemCompat.getActionView(nmi);
        switchStyleView = (TextView) view.findViewById(R.id.switch_card_style);
        // The switch starts hidden and is shown only while the style page is current, here and in
        // updateTabState.
        switchStyleView.setVisibility(View.GONE);
        switchStyleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStyleList(true);
            }
        });
        // The menu may be created after the pager has already moved, so visibility is synced from
        // currentTab here.
        setSwitchVisible(currentTab == 2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only positions 0, 1 and 2 change anything, so the initial -1 or any other value leaves the
     * tabs and the switch button as they are.
     */
    public void updateTabState(int position) {
        switch (position) {
            case 0:
                setTabStyle(cardTab, true);
                setTabStyle(styleTab, false);
                setTabStyle(fieldsTab, false);
                setSwitchVisible(false);
                break;
            case 1:
                setTabStyle(cardTab, false);
                setTabStyle(styleTab, false);
                setTabStyle(fieldsTab, true);
                setSwitchVisible(false);
                break;
            case 2:
                setTabStyle(cardTab, false);
                setTabStyle(styleTab, true);
                setTabStyle(fieldsTab, false);
                setSwitchVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * A selected tab gets a new 10dp rounded rectangle filled with secondaryColor, plus bold dark
     * text. An unselected tab loses its background and shows normal gray text.
     */
    public void setTabStyle(TextView tv, boolean isCurrent) {
        if (isCurrent) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DisplayUtil.dipToPx(10.0F));
            drawable.setColor(getColor(secondaryColor));
            tv.setBackground(drawable);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(getResources().getColor(R.color.color_212121));
        } else {
            tv.setBackgroundResource(0);
            tv.setTextColor(getResources().getColor(R.color.color_999999));
            tv.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Any exception is printed and swallowed. If it occurs partway through, the colors already
     * assigned stay and the later steps are skipped.
     */
    public void applyThemeColor(String color) {
        try {
            this.themeColor = color;
            // set color
            if (TextUtils.isEmpty(themeColor)) {
                // With an empty color and no current style data, primaryColor and secondaryColor
                // keep their previous values.
                String defaultColorHex = CardEditShareState.defaultColorHex;
                CardStyleCurrentData currentData = CardEditShareState.CurrentStyleHolder.currentData;
                if (currentData != null) {
                    String styleColor = currentData.getColor_hex();
                    primaryColor = PersonalInfoManager.getAccentColor(styleColor);
                    secondaryColor = PersonalInfoManager.getBackgroundColor(styleColor);
                }
            } else {
                primaryColor = PersonalInfoManager.getAccentColor(themeColor);
                secondaryColor = PersonalInfoManager.getBackgroundColor(themeColor);
            }
            // The tabs are redrawn so the selected one picks up the new secondaryColor.
            updateTabState(currentTab);
            // 设置FieldsFragment中控件的颜色
            if (cardFieldsFragment != null) {
                cardFieldsFragment.setFieldsBackgroundColor(secondaryColor);
                cardFieldsFragment.setThemeColor(primaryColor);
                cardFieldsFragment.setAddMoreBackgroundColor(secondaryColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reChoose is true only from the menu switch button and false when the list opens
     * automatically on entering the style page.
     */
    public void openStyleList(boolean reChoose) {
        Intent intent = new Intent(CardEditActivity.this, CardStyleListActivity.class);
        intent.putExtra("EXTRA_FROM_EDIT_NEW", true);
        intent.putExtra("EXTRA_RE_CHOOSE", reChoose);
        startActivityForResult(intent, styleRequestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Selecting the current tab does nothing. Otherwise the pager change fires onPageSelected,
     * which updates currentTab and the tab styles.
     */
    public void selectTab(int position) {
        if (currentTab != position) {
            viewPager.setCurrentItem(position, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Result code 5 is set only for the home button when the info fragment reports pending
        // changes; other items leave the result alone.
        if (cardInfoFragment.hasPendingChanges()) {
            if (item.getItemId() == android.R.id.home) {
                setResult(5);
            }
        }
        // While a PDF upload runs, every menu item is routed through onBackPressed, which asks for
        // confirmation, and is reported as handled.
        if (cardInfoFragment.isUploadingPdf) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (cardInfoFragment.isUploadingPdf) {
            new AlertDialog.Builder(CardEditActivity.this)
                    .setTitle(R.string.dlg_title)
                    .setMessage(R.string.cc_base_6_10_uploading_toast)
                    .setNegativeButton(R.string.cancle_button, new CancelClickListener())
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the superclass directly so the overridden onBackPressed, and
                            // its dialog, is not entered again.
                            CardEditActivity.super.onBackPressed();
                        }
                    })
                    .create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * switchStyleView is null until onCreateOptionsMenu has run, so earlier calls from
     * updateTabState are skipped.
     */
    public void setSwitchVisible(boolean isVisible) {
        if(switchStyleView != null){
            switchStyleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Delivered on the main thread, so the views touched by applyThemeColor can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void themeColorReceived(ThemeColorEvent event) {
        applyThemeColor(event.colorHex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK passes the returned extras to the style fragment. Any other result, including
        // back, returns to page 0 only if the style fragment still reports page type 2.
        if (requestCode == styleRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                cardStyleFragment.initPage(data.getExtras());
            } else {
                if (cardStyleFragment.getPageType() == 2) {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * Created without an explicit Looper during construction, so it uses the looper of the thread
     * that built the activity.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the activity has finished are ignored, leaving isSaving and
            // the dialog untouched.
            if (Util.isActivityFinished(CardEditActivity.this)) {
                return;
            }
            // isSaving is cleared for every message, including what values other than 1 and 2,
            // which do nothing else.
            isSaving = false;
            switch (msg.what) {
                case 1:
                    EventBus.getDefault().post(new CardEditEvent(true));
                    Intent intent = new Intent(CardEditActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    // The dialog is dismissed after finish has been requested. Both result
                    // branches must dismiss it because saveCard leaves it showing on success.
                    saveProgressDialog.dismiss();
                    break;
                case 2:
                    Toast.makeText(CardEditActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    saveProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true without any server call or database write when there are no field views.
     */
    static boolean saveCardInfo(CardEditActivity activity) {
        ArrayList<CardInfoFieldsView> fieldViews = activity.cardFieldsFragment.getFieldViews();
        // One pass over the field views builds provider operations for the local rows and JSON
        // arrays for the server.
        if (fieldViews != null && !fieldViews.isEmpty()) {
            JSONArray phoneJsonArray = new JSONArray();
            JSONArray emailJsonArray = new JSONArray();
            JSONArray addressJsonArray = new JSONArray();
            JSONArray linkJsonArray = new JSONArray();
            ECardEditResult result;
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (CardInfoFieldsView fieldView : fieldViews) {
                // A view with no saved row that is also deleted needs neither a provider operation
                // nor JSON, so it is skipped.
                if (fieldView.getRowId() > 0 || !fieldView.isDeleted()) {
                    ContentProviderOperation.Builder builder = null;
                    ContentProviderOperation operation = null;
                    int isVcardAdded = 0;
                    // Saved row and deleted gives a delete; saved and kept gives an update; new
                    // and kept gives an insert. For example, rowId 12 with isDeleted true becomes
                    // a delete on the data URI with id 12.
                    if (fieldView.getRowId() > 0) {
                        if (fieldView.isDeleted()) {
                            operation = ContentProviderOperation
                                    .newDelete(ContentUris.withAppendedId(CardContract.DataUris
                                            .CONTENT_URI, fieldView.getRowId()))
                                    .build();
                        } else {
                            builder = ContentProviderOperation
                                    .newUpdate(ContentUris.withAppendedId(CardContract.DataUris
                                            .CONTENT_URI, fieldView.getRowId()));
                            // Updates clear data10 on the existing row.
                            builder = builder.withValue("data10", null);
                        }
                    } else if (!fieldView.isDeleted()) {
                        builder = ContentProviderOperation
                                .newInsert(CardContract.DataUris.CONTENT_URI);
                        // Only inserted rows get data12, written as the string "8".
                        isVcardAdded = 8;
                    }
                    if (builder != null) {
                        builder = builder.withValue("contact_id", activity.contactId);
                        builder = builder.withValue("content_mimetype",
                                fieldView.fieldType);
                        builder = builder.withValue("data2", fieldView.position);
                        if (isVcardAdded > 0) {
                            builder = builder.withValue("data12", String.valueOf(isVcardAdded));
                        }
                        String value = fieldView.getValue();
                        String label = fieldView.getTitle();
                        String typeStr = Util.getTypeLabel(activity.getResources(), fieldView.fieldType
                                , fieldView.position);
                        // data3 receives the type label only for position 0, except for addresses,
                        // which set it below at every position.
                        if (fieldView.position == 0) {
                            builder = builder.withValue("data3", typeStr);
                        }
                        // 地址
                        if (fieldView.fieldType == 3) {
                            // An address stores each part in data4 to data9 and the formatted
                            // address in data1.
                            builder = builder.withValue("data3", typeStr);
                            builder = builder.withValue("data4", fieldView.getStreet());
                            builder = builder.withValue("data5", fieldView.getStreetExtra());
                            builder = builder.withValue("data6", fieldView.getCity());
                            builder = builder.withValue("data7", fieldView.getState());
                            builder = builder.withValue("data8", fieldView.getPostCode());
                            builder = builder.withValue("data9", fieldView.getCountry());
                            String formatedAddress = Util.formatAddress(fieldView.getStreetExtra(), fieldView
                                    .getStreet(), fieldView.getCity(), fieldView.getState(), fieldView.getPostCode(), fieldView.getCountry());
                            builder = builder.withValue("data1", formatedAddress);
                        }
                        // 电话
                        if (fieldView.fieldType == 2) {
                            // Only the provider value is normalized; the phone JSON below uses the
                            // raw getValue.
                            value = Util.normalizePhone(value);
                        }
                        // An address keeps the data1 and data4 written above.
                        if (fieldView.fieldType != 3) {
                            // data4 gets the view's title, while the JSON entries below use
                            // getLabel with a fallback to the type label.
                            builder = builder.withValue("data1", value);
                            builder = builder.withValue("data4", label);
                        }
                        operation = builder.build();
                    }
                    if (operation != null) {
                        ops.add(operation);
                    }
                    try {
                        // An empty label falls back to the same type label computed from fieldType
                        // and position.
                        String label = fieldView.getLabel();
                        if (TextUtils.isEmpty(label)) {
                            label = Util.getTypeLabel(activity.getResources(), fieldView.fieldType, fieldView.position);
                        }
                        // Only phone (2), email (5), address (3) and link (27) fields that are not
                        // deleted go to the server. Other kept fields are written only to the
                        // provider.
                        if (fieldView.fieldType == 2 && !fieldView.isDeleted()) {
                            phoneJsonArray.put(new PhoneData(fieldView.getValue(), fieldView.position, label).toJSONObject());
                        } else if (fieldView.fieldType == 5 && !fieldView.isDeleted()) {
                            emailJsonArray.put(new EmailData(fieldView.getValue(), fieldView.position, label).toJSONObject());
                        } else if (fieldView.fieldType == 3 && !fieldView.isDeleted()) {
                            addressJsonArray.put(new PostalData(fieldView.getStreetExtra(), fieldView.getStreet(), fieldView.getCity(), fieldView.getState(), fieldView.getPostCode(), fieldView.getCountry(), fieldView.position, label).toJSONObject());
                        } else if (fieldView.fieldType == 27 && !fieldView.isDeleted()) {
                            linkJsonArray.put(new LinkData(fieldView.getValue(), fieldView.position, label, fieldView.getTitle()).toJSONObject());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while building JSON returns false before the server call and
                        // before any provider operation is applied.
                        return false;
                    }
                }
            }
            // The server save runs before the local batch. On a nonzero ret, nothing local is
            // written and ecardId keeps its old value.
            result = CardServiceApi.saveContactDetails(phoneJsonArray, emailJsonArray, addressJsonArray, linkJsonArray, activity.addEcard, activity.ecardId);
            if (result.ret != 0) {
                return false;
            } else {
                activity.ecardId = result.ecard_id;
            }
            try {
                ContentResolver resolver = activity.getContentResolver();
                // The batch applies all collected operations together. If it throws, the server
                // save has already succeeded and false is returned.
                resolver.applyBatch(ProviderSyncHelper.authority, ops);
                EventBus.getDefault().post(new InfoSavedEvent());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the calling thread. It shows the progress dialog, validates, and only then hands the
     * save to SaveCardTask.
     */
    static void saveCard(CardEditActivity cardEditActivity) {
        cardEditActivity.isSaving = true;
        cardEditActivity.saveProgressDialog = new ProgressDialog2.Builder(cardEditActivity).build();
        cardEditActivity.saveProgressDialog.show();

        boolean canSave = true;

        // 拦截姓名为空的名片
        if (cardEditActivity.cardInfoFragment.getNameData() == null
                || TextUtils.isEmpty(cardEditActivity.cardInfoFragment.getNameData().getForamtedName())) {
            // A missing or empty formatted name jumps to the info page and scrolls to the name
            // field before the toast.
            cardEditActivity.selectTab(0);
            cardEditActivity.cardInfoFragment.scrollToNameField();
            Toast.makeText(cardEditActivity, cardEditActivity.getString(R.string.cc_ecard_2_2_edit_tips,
                    cardEditActivity.getString(R.string.name)), Toast.LENGTH_SHORT).show();
            canSave = false;
        } else {
            // The first non-deleted field with no content stops validation. Its tip is posted to
            // the UI thread, and later empty fields are not reported.
            ArrayList<CardInfoFieldsView> fieldViews = cardEditActivity.cardFieldsFragment.getFieldViews();
            for (CardInfoFieldsView fieldsView : fieldViews) {
                if (!fieldsView.hasContent() && !fieldsView.isDeleted()) {
                    canSave = false;
                    if (!Util.isActivityFinished(cardEditActivity)) {
                        cardEditActivity.runOnUiThread(new EmptyFieldTipTask(cardEditActivity, fieldsView));
                    }
                    break;
                }
            }
        }
        // Only in this branch do the dialog and isSaving stay on; uiHandler clears them when it
        // handles a result message.
        if (canSave) {
            // 正在保存
            MessageCenter.getInstance().execute(new SaveCardTask(cardEditActivity));
        } else {
            cardEditActivity.isSaving = false;
            cardEditActivity.saveProgressDialog.dismiss();
        }
    }

    /**
     * Returns false without any call when the info fragment has no name data.
     */
    static boolean saveEcard(CardEditActivity activity) {
        NameData name = activity.cardInfoFragment.getNameData();
        String headline = activity.cardInfoFragment.getHeadline();
        if (name != null) {
            JSONObject ecard = new JSONObject();
            try {
                JSONArray nameArr = new JSONArray();
                JSONObject nameObj = name.toJSONObject();
                nameArr.put(nameObj);
                ecard.put("name", nameArr);
                ecard.put("signature", headline);

                // namepy is the pinyin of the formatted name sent alongside the structured name.
                String namepyFormatedName = name.getForamtedName();
                String nameStr = Util.getPinyin(namepyFormatedName, false);
                ecard.put("namepy", nameStr);
                // A new profile is requested only when adding an e-card that has no id yet.
                // Otherwise the existing ecard_id is sent with is_add_profile 0.
                if (activity.addEcard && TextUtils.isEmpty(activity.ecardId)) {
                    ecard.put("is_add_profile", 1);
                } else {
                    ecard.put("ecard_id", activity.ecardId);
                    ecard.put("is_add_profile", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // On a nonzero ret the method returns false before any event is posted or any local
            // row is written.
            ECardEditResult result = CardServiceApi.submitECardEdit(ecard);
            if (result.ret != 0) {
                return false;
            } else {
                activity.ecardId = result.ecard_id;
            }
            // Listeners are notified once the server save succeeds, before the local name rows are
            // written.
            EventBus.getDefault().post(new EcardChangedEvent(activity.ecardId));
            Util.notifyContactUpdated(activity, Util.getMyCardId(activity));
            EventBus.getDefault().post(new InfoSavedEvent());
            // save info in local db
            Uri profile = CardContract.DataUris.CONTENT_URI;
            ContentValues nameCV = new ContentValues();
            nameCV.put("data4", name.getPrefix());
            nameCV.put("data6", name.getSuffix());
            nameCV.put("data2", name.getGivenName());
            nameCV.put("data5", name.getMiddleName());
            nameCV.put("data3", name.getFamilyName());
            nameCV.put("data1", name.getForamtedName());
            long currentInfoRowId = activity.cardInfoFragment.getInfoRowId();

            // A known info row is updated in place through its _id. Otherwise a structured name
            // row is inserted, after a contact row when contactId is negative.
            if (currentInfoRowId > 0) {
                activity.getContentResolver().update(profile, nameCV, "_id=?", new String[]{String.valueOf(currentInfoRowId)});
            } else {
                long userID = BcrApplication.getAppInstance().getCurrentAccount().getId();
                String vcId = IdGenerator.generate();
                long now = System.currentTimeMillis();
                // The new contact gets the current account's user id, a generated sync id and the
                // same timestamp for create, modify and upload.
                if (activity.contactId < 0) {
                    // save contact info
                    ContactData newContactData = new ContactData();
                    newContactData.setUserId(userID);
                    newContactData.setType(1);
                    newContactData.setSyncCid(vcId);
                    newContactData.setSyncState(4);
                    newContactData.setCreateTime(now);
                    newContactData.setModifyTime(now);
                    newContactData.setUploadTime(now);
                    newContactData.setVcardVersion(3);
                    newContactData.setStatus(0);
                    newContactData.setEcardId(activity.ecardId);
                    long newContactId = ContactDao.insertContact(newContactData, activity);
                    if (newContactId <= 0) {
                        return false;
                    }
                    // The new id is kept so the name row below, and any later save, refer to this
                    // contact.
                    activity.contactId = newContactId;
                }
                // save structured name
                ContactNameData newNameData = new ContactNameData();
                newNameData.setContactId(activity.contactId);
                newNameData.setType(1);
                newNameData.setPrefix(name.getPrefix());
                newNameData.setSuffix(name.getSuffix());
                newNameData.setGivenName(name.getGivenName());
                newNameData.setMiddleName(name.getMiddleName());
                newNameData.setFamilyName(name.getFamilyName());
                newNameData.setDisplayName(name.getForamtedName());
                // The name row repeats the six name parts that nameCV holds for the update path.
                if (ContactDao.insertName(newNameData, activity) <= 0) {
                    return false;
                }
            }

            // Company info is sent only when the info fragment builds one; its result does not
            // change the return value.
            CompanyInfoParam hcard = activity.cardInfoFragment.buildCompanyInfo();
            if (hcard != null) {
                CardServiceApi.saveCompanyInfo(hcard.operate, hcard.info);
            }
            return true;
        }

        return false;
    }

    public class EditAdapter extends FragmentPagerAdapter {

        public EditAdapter(@NonNull FragmentManager fm) {
            // Only the page currently shown is moved to RESUMED; the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The position indexes pageFragments directly, so it must stay below getCount.
            return (Fragment) pageFragments.get(position);
        }
    }

    /**
     * Declares the single onDismiss callback handed to the style fragment.
     */
    public interface EditCallback {
        void onDismiss();
    }
}
