/*
 * Shows one incoming card update at a time next to the matching local card, lets the user tick
 * which entries to keep, and writes the choice back to the local contact. parseIntent takes the
 * head of two parallel queues (ids and JSON infos) and starts LoadDpsInfoTask, which loads the
 * local card and runs compareItemLists per data type. compareItemLists uses addItem and
 * addNameItem to split entries into mLocalInfos, whose entries become rows with check boxes, and
 * mDpsInfos, whose entries are read-only rows under "more"; buildItemViews then turns both into
 * views. A merge click turns the boxes' tags into a MergeCardRunnable on a single-thread executor,
 * which deletes rows and saves the card. goToNext then relaunches with the remaining queues, or
 * leaves and queues a cleanup of read notifications.
 */
package com.pelrofen.camcard;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.entity.ContactDataItem;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.BaseData;
import com.pelrofen.jcard.Birthday;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.EventData;
import com.pelrofen.jcard.IMData;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.NickNameData;
import com.pelrofen.jcard.OrganizationData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.jcard.SnsData;
import com.pelrofen.jcard.WebSiteData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tsapp.sync.CardSyncHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

/**
 * Activity for comparing DPS card information with local counterpart and
 * merging the selected fields into the local contact.
 */
public class CardDpsMergeActivity extends ActionBarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    // Number of remaining cards and DPS data
    private int mVcfIdCount;
    /**
     * Id of the card on screen, taken from the head of mVcfIdList; it is used to find the local
     * card, to mark its notification read and to merge.
     */
    private String mCurrentVcfId;
    /**
     * JSON text of the incoming card at the same index as mCurrentVcfId; parseIntent parses it
     * into mJCardInfo.
     */
    private String mCurrentVcfInfo;
    private JCardInfo mJCardInfo;
    /**
     * Remaining ids and infos form parallel lists: parseIntent removes index 0 from both, and
     * goToNext passes the rest to the next launch.
     */
    private ArrayList<String> mVcfIdList;
    private ArrayList<String> mVcfInfoList;

    /**
     * Created once with mHandler and reused when a new intent arrives.
     */
    private ImageLoader2 mCardImageLoader;

    ScrollView mScrollView;
    /**
     * First row added to the "more" section; the code checks only whether it is null before
     * scrolling, and resets it for each new card.
     */
    View mFirstRepeatView;

    private LinearLayout mDpsContentLayout;
    private LinearLayout mMoreInfoLayout;
    private ImageView mMoreArrowView;
    private LayoutInflater mLayoutInflater;
    private View mDpsRootView;
    private View mMoreDpsInfoView;
    private View mContentMoreView;
    private ImageView mCardImageView;
    private View mButtonLayout;
    private TextView mIgnoreButton;
    private TextView mMergeButton;
    private CheckBox mDpsCheckBox;
    private CheckBox mLocalCheckBox;
    /**
     * Maps each check box to the TextView showing its value; for non-name rows that TextView's tag
     * holds the subtitle view, so refreshCheckedColors can recolor both from one entry.
     */
    private HashMap<CheckBox,TextView> mCheckBoxTextMap = new HashMap<>(12);
    /**
     * Boxes of birthday (type 7) and nickname (type 11) rows; each list is handed by reference to
     * the CheckBoxGroupClickListener of every box in it, so a listener also sees boxes added after
     * it was made.
     */
    private ArrayList<CheckBox> mBirthdayCheckBoxes = new ArrayList<>();
    private ArrayList<CheckBox> mNicknameCheckBoxes = new ArrayList<>();
    /**
     * Every box whose tag holds a ContactDataItem; the merge click walks this list to choose what
     * to save and what to delete.
     */
    private ArrayList<CheckBox> mAllCheckBoxes = new ArrayList<>();
    /**
     * Entries shown as rows with check boxes: incoming entries plus local entries that differ from
     * them. compareItemLists fills it on the loader's background thread, and buildItemViews reads
     * it on the UI thread.
     */
    private ArrayList<ContactDataItem> mLocalInfos = new ArrayList<>();
    /**
     * Entries shown read-only in the "more" section: local entries equal to an incoming one, local
     * entries of a type with no row left in mLocalInfos, and an equal local name.
     */
    private ArrayList<ContactDataItem> mDpsInfos = new ArrayList<>();
    /**
     * A single worker thread, so a merge and the later cleanup run one after the other in the
     * order they were queued.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Receives message 10, which carries the local card photo and is sent from LoadDpsInfoTask.
     */
    private Handler mHandler = new CardDpsMergeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dps_merge);
        // Passes false because no views are cached yet and there is nothing to clear.
        parseIntent(getIntent(), false);
    }

    void loadCardImage(String[] urlSet) {
        // Element 0 of the array is given to the loader as the image source and element 1 is
        // parsed as an int, which throws NumberFormatException if it is not numeric.
        if (urlSet != null && urlSet.length > 0) {
            mCardImageLoader.loadImage(urlSet[0], mCardImageView, Integer.parseInt(urlSet[1]),
                    1, new CardDpsImageCallback(this, urlSet));
        }
    }

    /**
     * Parse and extract necessary data from recieved intent.
     * @param intent
     * @param isNewIntent whether called from onNewIntent; previous views and data are cleared
     */
    private void parseIntent(Intent intent, boolean isNewIntent) {
        // Defaults to -1 when the extra is missing; the value appears in the title as the number
        // of cards left, and goToNext compares it with 1.
        mVcfIdCount = intent.getIntExtra("EXTRA_DPS_VCF_ID_COUNT", -1);
        setTitle(getString(R.string.cc_base_11_dps_ac_title, mVcfIdCount));
        mVcfIdList = intent.getStringArrayListExtra("EXTRA_DPS_VCF_ID_LIST");
        mVcfInfoList = intent.getStringArrayListExtra("EXTRA_DPS_VCF_INFO_STRING_LIST");
        // Only this key drives the action log here; onBackPressed reads a different key to decide
        // whether to open the main screen.
        boolean fromServiceNotification = intent.getBooleanExtra("KEY_ACTIVITY_FROM_NOTIFICATION", false);
        if (fromServiceNotification) {
            LogAgent2.logAction(101185);
        }

        // Each launch consumes one entry: the head of both lists becomes the current card, and the
        // shortened lists are what goToNext passes on.
        if (isListEmpty(mVcfInfoList) || isListEmpty(mVcfInfoList)) {
            finish();
        } else {
            mCurrentVcfId = mVcfIdList.remove(0);
            mCurrentVcfInfo = mVcfInfoList.remove(0);
            // A string that is not valid JSON finishes the activity before any view or task is set
            // up; the entry has already been removed from both lists.
            try {
                mJCardInfo = new JCardInfo(new JSONObject(mCurrentVcfInfo));
            } catch (JSONException e) {
                Util.Logger.error("CardDpsMergeActivity", "JCardInfo(new JSONObject(mCurrentVcfInfo)) Error", e);
                finish();
                return;
            }
        }

        // Every lookup is guarded, so a second call from onNewIntent reuses the cached views and
        // does not register click listeners twice.
        if (mCardImageLoader == null) {
            mCardImageLoader = ImageLoader2.getInstance(mHandler);
        }
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(this);
        }
        if (mDpsRootView == null) {
            mDpsRootView = findViewById(R.id.ll_dps_root_content);
        }
        if (mScrollView == null) {
            mScrollView = (ScrollView)findViewById(R.id.scrollview_dps);
        }
        if (mDpsContentLayout == null) {
            mDpsContentLayout = (LinearLayout)mDpsRootView.findViewById(R.id.ll_dps_content);
        }
        if (mMoreDpsInfoView == null) {
            mMoreDpsInfoView = mDpsRootView.findViewById(R.id.ll_more_dps_info);
        }
        if (mContentMoreView == null) {
            mContentMoreView = mDpsRootView.findViewById(R.id.ll_content_more);
            mContentMoreView.setOnClickListener(this);
        }
        if (mMoreInfoLayout == null) {
            mMoreInfoLayout = (LinearLayout)findViewById(R.id.ll_more_dps_content_info);
            mMoreArrowView = (ImageView)findViewById(R.id.iv_arrow_more_info);
        }
        // The "more" section starts collapsed for every card, including one delivered by a new
        // intent.
        mMoreInfoLayout.setVisibility(View.GONE);
        if (mCardImageView == null) {
            mCardImageView = (ImageView)mDpsRootView.findViewById(R.id.iv_dps_card_image);
        }
        if (mButtonLayout == null) {
            mButtonLayout = findViewById(R.id.ll_button_content);
            mIgnoreButton = (TextView)mButtonLayout.findViewById(R.id.tv_dps_ignore);
            mIgnoreButton.setOnClickListener(this);
            mMergeButton = (TextView)mButtonLayout.findViewById(R.id.tv_dps_merge);
            mMergeButton.setOnClickListener(this);
        }
        // For a new card, the old rows, both item lists, all check-box registrations and the first
        // repeat row are dropped. Otherwise the rows of the previous card would stay on screen,
        // and their boxes would be walked again by the merge click.
        if (isNewIntent) {
            mCardImageView.setImageBitmap(null);
            mDpsContentLayout.removeAllViews();
            mMoreInfoLayout.removeAllViews();

            mDpsInfos.clear();
            mLocalInfos.clear();

            mAllCheckBoxes.clear();
            mBirthdayCheckBoxes.clear();
            mNicknameCheckBoxes.clear();
            mCheckBoxTextMap.clear();
            mFirstRepeatView = null;
        }
        // With only one card left, the image loses its margins and its container gets the plain
        // layer background.
        if (mVcfIdCount == 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mCardImageView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            mCardImageView.setLayoutParams(layoutParams);
            mDpsRootView.findViewById(R.id.ll_iv_content).setBackgroundResource(R.drawable.layer_color_image_dps_layer_none);
        }
        // The "more" toggle and the buttons stay hidden until buildItemViews has created every
        // box, so nothing can be merged while the data is only half built.
        setButtonsVisible(false);

        // now create a LoadDpsInfoTask and execute it.
        new LoadDpsInfoTask(this, mCurrentVcfId, mJCardInfo).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops pending messages, such as the photo message from the loader, so the handler
            // does not act on a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Queued merge and cleanup tasks still run to their end before the worker thread exits.
        mExecutor.shutdown();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the current card in this same instance; true makes parseIntent clear the
        // previous card's views and data.
        parseIntent(intent, true);
    }

    /**
     * Called when the current card is processed (ignored or merged) or could not
     * be loaded; opens the next card or leaves this Activity.
     *
     * @param fromIgnore false when the card could not be loaded
     */
    private void goToNext(boolean fromIgnore) {
        // In case of having more cards to work with, start a new CardDpsMergeActivity;
        // otherwise finish and clean up temporarily stored data.
        if (mVcfIdCount > 1) {
            // The count is lowered by one and the already shortened lists are passed on. For
            // example, count 3 with ids [a, b, c]: after a was taken the lists hold [b, c], so the
            // next launch gets count 2, shows b and keeps [c].
            Intent intent = new Intent(this, CardDpsMergeActivity.class);
            intent.putExtra("EXTRA_DPS_VCF_ID_COUNT", mVcfIdCount - 1);
            intent.putExtra("EXTRA_DPS_VCF_INFO_STRING_LIST", mVcfInfoList);
            intent.putExtra("EXTRA_DPS_VCF_ID_LIST", mVcfIdList);
            startActivity(intent);
        } else {
            // The deletion message is logged only when the card could not be loaded.
            if (!fromIgnore) {
                Util.d("CardDpsMergeActivity",
                        AppUtils.newBuilderOf("goToNextAc >>> ").append(mCurrentVcfId).append(" Card Delete").toString());
            }
            // Leaves through onBackPressed so that its notification check and main-screen launch
            // still apply.
            onBackPressed();
            // onDestroy shuts the executor down later, but execute on a shut-down executor throws
            // RejectedExecutionException, hence the guard. Because the worker is single-threaded,
            // a merge queued just before runs ahead of this cleanup.
            if (!mExecutor.isShutdown()) {
                // DeleteReadInfoRunnable casts its context straight to BcrApplication, so it must
                // be given the application context.
                mExecutor.execute(new DeleteReadInfoRunnable(getApplicationContext()));
            }
        }
    }

    private void setButtonsVisible(boolean isVisible) {
        // The "more" toggle and the button bar are shown or hidden together.
        if (isVisible) {
            mContentMoreView.setVisibility(View.VISIBLE);
            mButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mContentMoreView.setVisibility(View.GONE);
            mButtonLayout.setVisibility(View.GONE);
        }
    }

    private static boolean isListEmpty(ArrayList list) {
        // A null list and an empty list are treated alike.
        return list == null || list.size() == 0;
    }

    private static <T> boolean isArrayEmpty(T[] array) {
        // A null array and an empty array are treated alike, which lets compareItemLists pass
        // JCardInfo fields that may be null.
        return array == null || array.length == 0;
    }

    /**
     * Wraps a data entry into a ContactDataItem and puts it into the main list
     * or into the list of repeated items.
     * @param showSubtitle whether the entry comes from the local card and carries its row ID.
     * @param isFromDpsData false when the entry equals an entry of the DPS data.
     */
    private void addItem(BaseData data, boolean showSubtitle, boolean isFromDpsData, int type) {
        // position gets a row ID only when showSubtitle is true; other items keep
        // ContactDataItem's default, and createInfoView treats a negative position as an incoming
        // entry.
        ContactDataItem dataItem = new ContactDataItem();
        dataItem.group = type;
        dataItem.subIndex = data.getSubType();
        if (showSubtitle) {
            dataItem.position = data.getRowID();
        }
        dataItem.baseData = data;
        // Addresses use the formatted address, the same text that compareItemLists stores in
        // mTempValues, so the duplicate checks compare like with like.
        dataItem.value = (type == 4) ? ((PostalData)data).getFormatedAddress() : data.getValue();
        dataItem.label = data.LABEL;

        if (isFromDpsData) {
            if (showSubtitle) {
                // A local entry that matches no incoming one joins the check-box rows only if a
                // row of its type is already there; otherwise it goes to the read-only list. For
                // example, with incoming phones [123] and local [123, 789], local 123 removes
                // incoming 123, so local 789 finds no type 3 row and goes to mDpsInfos.
                boolean needToUpdateLocalInfo = false;
                Iterator<ContactDataItem> iter = mLocalInfos.iterator();
                while(iter.hasNext()) {
                    ContactDataItem localDataItem = iter.next();
                    if (localDataItem.group == type) {
                        needToUpdateLocalInfo = true;
                        break;
                    }
                }
                if (!needToUpdateLocalInfo) {
                    mDpsInfos.add(dataItem);
                } else {
                    mLocalInfos.add(dataItem);
                }
            } else {
                // Incoming entries go to the check-box rows as candidates to keep.
                mLocalInfos.add(dataItem);
            }
        } else {
            // An equal local entry goes to the read-only list, and every checked row of the same
            // type and value is removed. This only works because compareItemLists adds the
            // incoming entries of a type before the local ones.
            mDpsInfos.add(dataItem);
            // drop the item of the same type and content from the main list
            for (Iterator<ContactDataItem> iter = mLocalInfos.iterator(); iter.hasNext();) {
                ContactDataItem localDataItem = iter.next();
                if (localDataItem.group == dataItem.group &&
                        TextUtils.equals(localDataItem.value, dataItem.value)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Adds name printing logic for one name corresponding.
     */
    private void addNameItem(NameData nameData, boolean showSubTitle, boolean fromDpsData, boolean isDoubleName) {
        String nameValue = nameData.getForamtedName();
        ContactDataItem dataItem = new ContactDataItem();
        // primary marks a local name that should be preselected in the second name row;
        // compareItemLists sets it when the local name equals or contains the incoming one.
        dataItem.primary = showSubTitle;
        // Only local names carry a row ID; incoming names keep the default position.
        if (!fromDpsData) {
            dataItem.position = nameData.getRowID();
        }
        dataItem.value = nameValue;
        dataItem.group = 1;
        dataItem.subIndex = nameData.getSubType();
        dataItem.baseData = nameData;
        // isDoubleName sends the item to the read-only list; compareItemLists passes true only
        // when both names are equal.
        if (isDoubleName) {
            mDpsInfos.add(dataItem);
        } else {
            mLocalInfos.add(dataItem);
        }
    }

    /**
     * Handles the comparison between data from local and DPS for given type.
     * DPS items are offered for choice; local items equal to one of them, or of a
     * type the DPS data lacks, only go to the list of repeated items.
     * @param dpsInfoItems
     * @param localInfoItems
     * @param type data type, 1 to 11
     */
    private void compareItemLists(Object[] dpsInfoItems, Object[] localInfoItems, int type) {
        // mTempValues collects the values of the incoming entries of the current type; it is
        // cleared on entry and on exit so that values of different types never mix.
        mTempValues.clear();
        if (type == 1) {
            // For names only element 0 of each array is compared; the first array is the incoming
            // card's and the second the local card's, as LoadDpsInfoTask passes them.
            boolean isLocalDataNull = isArrayEmpty(localInfoItems);
            if (isLocalDataNull && isArrayEmpty(dpsInfoItems)) {
                return;
            }
            // With no local name, the incoming name becomes the only name row, provided it has a
            // value.
            if (isLocalDataNull) {
                NameData localNameData = (NameData) dpsInfoItems[0];
                if (TextUtils.isEmpty(localNameData.getValue())) {
                    return;
                }
                addNameItem(localNameData, false, true, false);
                return;
            }

            // As passed by LoadDpsInfoTask, localNameData holds the first incoming name and
            // dpsNameData holds the first local name.
            NameData localNameData = (NameData) dpsInfoItems[0];
            NameData dpsNameData = (NameData) localInfoItems[0];
            // A local name without a value leaves the incoming name as the only row.
            if (TextUtils.isEmpty(dpsNameData.getValue())) {
                addNameItem(localNameData, false, true, false);
            } else if (TextUtils.equals(localNameData.getValue(), dpsNameData.getValue())) {
                addNameItem(dpsNameData, true, false, true);
            } else {
                addNameItem(localNameData, false, true, false);
                if (dpsNameData.getValue().contains(localNameData.getValue())) {
                    addNameItem(dpsNameData, true, false, false);
                } else {
                    addNameItem(dpsNameData, false, false, false);
                }
            }
        } else if (type == 4) {
            // Despite its name, this flag tests the incoming array; when it is empty, each local
            // address goes to the read-only list.
            boolean isLocalDataNull = isArrayEmpty(dpsInfoItems);
            if (isLocalDataNull) {
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object localDataItem : localInfoItems) {
                        PostalData dpsDataItem = (PostalData) localDataItem;
                        addItem(dpsDataItem, true, false, type);
                    }
                }
            } else {
                // Incoming addresses are added first, so that addItem's duplicate removal can find
                // them when the local ones follow.
                for (Object localDataItem : dpsInfoItems) {
                    PostalData localData = (PostalData) localDataItem;
                    mTempValues.add(localData.getFormatedAddress());
                    addItem(localData, false, true, type);
                }
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object dpsDataItem : localInfoItems) {
                        PostalData dpsData = (PostalData) dpsDataItem;
                        // contains uses equals, so only exactly equal formatted addresses count as
                        // the same.
                        if (mTempValues.contains(dpsData.getFormatedAddress())) {
                            addItem(dpsData, true, false, type);
                        } else {
                            // A local address matching no incoming one is left to addItem, which
                            // puts it among the check-box rows or in the read-only list.
                            addItem(dpsData, true, true, type);
                        }
                    }
                }
            }
        } else if (type == 7) {
            // Birthdays follow the same three-way split as addresses, comparing getValue() text
            // instead of the formatted address.
            boolean isLocalDataNull = isArrayEmpty(dpsInfoItems);
            if (isLocalDataNull) {
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object localDataItem : localInfoItems) {
                        Birthday dpsDataItem = (Birthday) localDataItem;
                        addItem(dpsDataItem, true, false, type);
                    }
                }
            } else {
                for (Object localDataItem : dpsInfoItems) {
                    Birthday localData = (Birthday) localDataItem;
                    mTempValues.add(localData.getValue());
                    addItem(localData, false, true, type);
                }
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object dpsDataItem : localInfoItems) {
                        Birthday dpsData = (Birthday) dpsDataItem;
                        if (mTempValues.contains(dpsData.getValue())) {
                            addItem(dpsData, true, false, type);
                        } else {
                            addItem(dpsData, true, true, type);
                        }
                    }
                }
            }
        } else if (type == 6) {
            // Events follow the same split, so an event equal to an incoming one is shown only in
            // the "more" section.
            boolean isLocalDataNull = isArrayEmpty(dpsInfoItems);
            if (isLocalDataNull) {
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object localDataItem : localInfoItems) {
                        EventData dpsDataItem = (EventData) localDataItem;
                        addItem(dpsDataItem, true, false, type);
                    }
                }
            } else {
                for (Object localDataItem : dpsInfoItems) {
                    EventData localData = (EventData) localDataItem;
                    mTempValues.add(localData.getValue());
                    addItem(localData, false, true, type);
                }
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object dpsDataItem : localInfoItems) {
                        EventData dpsData = (EventData) dpsDataItem;
                        if (mTempValues.contains(dpsData.getValue())) {
                            addItem(dpsData, true, false, type);
                        } else {
                            addItem(dpsData, true, true, type);
                        }
                    }
                }
            }
        } else if (type == 9) {
            // IM accounts follow the same split, comparing getValue().
            boolean isLocalDataNull = isArrayEmpty(dpsInfoItems);
            if (isLocalDataNull) {
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object localDataItem : localInfoItems) {
                        IMData dpsDataItem = (IMData) localDataItem;
                        addItem(dpsDataItem, true, false, type);
                    }
                }
            } else {
                for (Object localDataItem : dpsInfoItems) {
                    IMData localData = (IMData) localDataItem;
                    mTempValues.add(localData.getValue());
                    addItem(localData, false, true, type);
                }
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object dpsDataItem : localInfoItems) {
                        IMData dpsData = (IMData) dpsDataItem;
                        if (mTempValues.contains(dpsData.getValue())) {
                            addItem(dpsData, true, false, type);
                        } else {
                            addItem(dpsData, true, true, type);
                        }
                    }
                }
            }
        } else if (type == 11) {
            // Nicknames follow the same split; their rows later get the one-choice group listener
            // in createInfoView.
            boolean isLocalDataNull = isArrayEmpty(dpsInfoItems);
            if (isLocalDataNull) {
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object localDataItem : localInfoItems) {
                        NickNameData dpsDataItem = (NickNameData) localDataItem;
                        addItem(dpsDataItem, true, false, type);
                    }
                }
            } else {
                for (Object localDataItem : dpsInfoItems) {
                    NickNameData localData = (NickNameData) localDataItem;
                    mTempValues.add(localData.getValue());
                    addItem(localData, false, true, type);
                }
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object dpsDataItem : localInfoItems) {
                        NickNameData dpsData = (NickNameData) dpsDataItem;
                        if (mTempValues.contains(dpsData.getValue())) {
                            addItem(dpsData, true, false, type);
                        } else {
                            addItem(dpsData, true, true, type);
                        }
                    }
                }
            }
        } else if (type == 2) {
            // Organizations are compared by getValue() text, while createInfoView displays
            // company, department and title separately.
            boolean isLocalDataNull = isArrayEmpty(dpsInfoItems);
            if (isLocalDataNull) {
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object localDataItem : localInfoItems) {
                        OrganizationData dpsDataItem = (OrganizationData) localDataItem;
                        addItem(dpsDataItem, true, false, type);
                    }
                }
            } else {
                for (Object localDataItem : dpsInfoItems) {
                    OrganizationData localData = (OrganizationData) localDataItem;
                    mTempValues.add(localData.getValue());
                    addItem(localData, false, true, type);
                }
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object dpsDataItem : localInfoItems) {
                        OrganizationData dpsData = (OrganizationData) dpsDataItem;
                        if (mTempValues.contains(dpsData.getValue())) {
                            addItem(dpsData, true, false, type);
                        } else {
                            addItem(dpsData, true, true, type);
                        }
                    }
                }
            }
        } else if (type == 3) {
            // Phones are compared as exact getValue() strings, so differently formatted copies of
            // one number count as different entries.
            boolean isLocalDataNull = isArrayEmpty(dpsInfoItems);
            if (isLocalDataNull) {
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object localDataItem : localInfoItems) {
                        PhoneData dpsDataItem = (PhoneData) localDataItem;
                        addItem(dpsDataItem, true, false, type);
                    }
                }
            } else {
                for (Object localDataItem : dpsInfoItems) {
                    PhoneData localData = (PhoneData) localDataItem;
                    mTempValues.add(localData.getValue());
                    addItem(localData, false, true, type);
                }
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object dpsDataItem : localInfoItems) {
                        PhoneData dpsData = (PhoneData) dpsDataItem;
                        if (mTempValues.contains(dpsData.getValue())) {
                            addItem(dpsData, true, false, type);
                        } else {
                            addItem(dpsData, true, true, type);
                        }
                    }
                }
            }
        } else if (type == 5) {
            // Emails follow the same split, comparing getValue() exactly.
            boolean isLocalDataNull = isArrayEmpty(dpsInfoItems);
            if (isLocalDataNull) {
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object localDataItem : localInfoItems) {
                        EmailData dpsDataItem = (EmailData) localDataItem;
                        addItem(dpsDataItem, true, false, type);
                    }
                }
            } else {
                for (Object localDataItem : dpsInfoItems) {
                    EmailData localData = (EmailData) localDataItem;
                    mTempValues.add(localData.getValue());
                    addItem(localData, false, true, type);
                }
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object dpsDataItem : localInfoItems) {
                        EmailData dpsData = (EmailData) dpsDataItem;
                        if (mTempValues.contains(dpsData.getValue())) {
                            addItem(dpsData, true, false, type);
                        } else {
                            addItem(dpsData, true, true, type);
                        }
                    }
                }
            }
        } else if (type == 10) {
            // Websites follow the same split, comparing getValue() exactly.
            boolean isLocalDataNull = isArrayEmpty(dpsInfoItems);
            if (isLocalDataNull) {
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object localDataItem : localInfoItems) {

                        WebSiteData dpsDataItem = (WebSiteData) localDataItem;
                        addItem(dpsDataItem, true, false, type);
                    }
                }
            } else {
                for (Object localDataItem : dpsInfoItems) {
                    WebSiteData localData = (WebSiteData) localDataItem;
                    mTempValues.add(localData.getValue());
                    addItem(localData, false, true, type);
                }
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object dpsDataItem : localInfoItems) {
                        WebSiteData dpsData = (WebSiteData) dpsDataItem;
                        if (mTempValues.contains(dpsData.getValue())) {
                            addItem(dpsData, true, false, type);
                        } else {
                            addItem(dpsData, true, true, type);
                        }
                    }
                }
            }
        } else if (type == 8) {
            // SNS entries follow the same split, comparing getValue() exactly.
            boolean isLocalDataNull = isArrayEmpty(dpsInfoItems);
            if (isLocalDataNull) {
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object localDataItem : localInfoItems) {
                        SnsData dpsDataItem = (SnsData) localDataItem;
                        addItem(dpsDataItem, true, false, type);
                    }
                }
            } else {
                for (Object localDataItem : dpsInfoItems) {
                    SnsData localData = (SnsData) localDataItem;
                    mTempValues.add(localData.getValue());
                    addItem(localData, false, true, type);
                }
                if (!isArrayEmpty(localInfoItems)) {
                    for (Object dpsDataItem : localInfoItems) {
                        SnsData dpsData = (SnsData) dpsDataItem;
                        if (mTempValues.contains(dpsData.getValue())) {
                            addItem(dpsData, true, false, type);
                        } else {
                            addItem(dpsData, true, true, type);
                        }
                    }
                }
            }
        }
        mTempValues.clear();
    }

    /**
     * Builds the rows for all value types from the compared data.
     */
    private void buildItemViews() {
        // Sorting groups the items by type so collectItemsByType can stop at the first higher
        // group; the order within a type comes from ContactDataItem's compareTo.
        Collections.sort(mLocalInfos);
        Collections.sort(mDpsInfos);
        ArrayList<ContactDataItem> list = new ArrayList<ContactDataItem>();
        // compareItemLists leaves zero, one or two name items among the check-box rows.
        collectItemsByType(list, 1, mLocalInfos);
        int length = list.size();
        TextView dpsNameView = null;
        TextView localNameView = null;
        ContactDataItem nameDpsDataitem = null;
        ContactDataItem nameLocalDataitem = null;
        boolean isLocalNameEmpty = false;
        boolean isDpsNameEmpty = false;
        // With no name item, as when both names are equal, no name row is built.
        if (length != 0) {
            nameLocalDataitem = list.get(0);
            // With two names, the second row is preselected if either name item is primary;
            // otherwise the first row is.
            if (length > 1) {
                // a preferred name item checks the second row
                for (ContactDataItem infoItem : list) {
                    if (infoItem.primary) {
                        isDpsNameEmpty = true;
                        break;
                    }
                }
                nameDpsDataitem = list.get(1);
            } else {
                // only one name: the second row is hidden
                isLocalNameEmpty = true;
            }
            // One row layout holds both names with their own boxes; the second half is hidden when
            // there is only one name.
            RelativeLayout nameView = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_cell_dps_name_check, mDpsContentLayout, false);
            TextView nameTitleView = (TextView) nameView.findViewById(R.id.tv_content_title);
            mDpsCheckBox = (CheckBox) nameView.findViewById(R.id.cb_dps_check);
            mLocalCheckBox = (CheckBox) nameView.findViewById(R.id.cb_local_check);
            dpsNameView = (TextView) nameView.findViewById(R.id.tv_dps_content);
            localNameView = (TextView) nameView.findViewById(R.id.tv_local_content);
            View localNameLayout = nameView.findViewById(R.id.ll_local_name);
            // Set the checkboxes as a pair, change mutually
            DpsLocalExclusiveClickListener listener = new DpsLocalExclusiveClickListener();
            mDpsCheckBox.setOnClickListener(listener);
            mLocalCheckBox.setOnClickListener(listener);

            nameTitleView.setText(getString(R.string.name) + getString(R.string.cc_base_11_dps_must_choose));

            // A single name is checked in the first row and the second row is hidden; the
            // exclusive listener keeps that box checked when it is tapped.
            if (isLocalNameEmpty) {
                mDpsCheckBox.setChecked(true);
                mDpsCheckBox.setTag(nameLocalDataitem);
                mAllCheckBoxes.add(mDpsCheckBox);
                mCheckBoxTextMap.put(mDpsCheckBox, dpsNameView);

                mLocalCheckBox.setVisibility(View.GONE);
                localNameLayout.setVisibility(View.GONE);
            } else {
                if (isDpsNameEmpty) {
                    mDpsCheckBox.setChecked(false);
                    mLocalCheckBox.setChecked(true);
                } else {
                    mDpsCheckBox.setChecked(true);
                    mLocalCheckBox.setChecked(false);
                }
                mDpsCheckBox.setTag(nameLocalDataitem);
                mAllCheckBoxes.add(mDpsCheckBox);
                if (nameDpsDataitem != null) {
                    mLocalCheckBox.setTag(nameDpsDataitem);
                    mAllCheckBoxes.add(mLocalCheckBox);
                    localNameView.setText(nameDpsDataitem.value);
                }

                // Both boxes are mapped so that refreshCheckedColors greys out the unchosen name.
                mCheckBoxTextMap.put(mDpsCheckBox, dpsNameView);
                mCheckBoxTextMap.put(mLocalCheckBox, localNameView);
            }
            // Listeners are attached after the initial setChecked calls, so building the rows does
            // not log actions; the initial colors come from refreshCheckedColors at the end.
            mDpsCheckBox.setOnCheckedChangeListener(this);
            mLocalCheckBox.setOnCheckedChangeListener(this);
            // Tapping either half of the name row clicks the matching box, codes 2 and 3.
            nameView.findViewById(R.id.ll_dps_name).setOnClickListener(new CellClickListener(2));
            nameView.findViewById(R.id.ll_local_name).setOnClickListener(new CellClickListener(3));

            dpsNameView.setText(nameLocalDataitem.value);
            mDpsContentLayout.addView(nameView);
        }
        // The same list is reused for each type and cleared after each pass.
        list.clear();

        // Types 2 to 11 in order: the first row of a type carries the title, and the last flag
        // marks the end of that type's group of rows.
        for (int i = 2; i <= 11; i++) {
            collectItemsByType(list, i, mLocalInfos);

            int localListSize = list.size();
            for (int j = 0; j < localListSize; j++) {
                // Example: three phones give a head row (j 0, not last), a middle row and a last
                // row (j 2); a single phone is both head and last.
                if (localListSize == 1) {
                    // The "only one" hint goes on the title only for birthdays and nicknames with
                    // more than one row, which cannot happen in this single-row branch.
                    View sigleItemView = createInfoView(true, (i == 7 || i == 11) && list.size() > 1, list.get(j), i, true);
                    mDpsContentLayout.addView(sigleItemView);
                } else if (j == 0) {
                    View firstOfMultiItemView = createInfoView(true, (i == 7 || i == 11) && list.size() > 1, list.get(j), i, false);
                    mDpsContentLayout.addView(firstOfMultiItemView);
                } else if (j == localListSize - 1) {
                    View lastOfMultiItemView = createInfoView(false, false, list.get(j), i, true);
                    mDpsContentLayout.addView(lastOfMultiItemView);
                } else {
                    View otherMultiItemView = createInfoView(false, false, list.get(j), i, false);
                    mDpsContentLayout.addView(otherMultiItemView);
                }
            }
            list.clear();
        }

        // With nothing to show read-only, the whole "more" block is hidden.
        if (mDpsInfos.size() == 0) {
            mMoreDpsInfoView.setVisibility(View.GONE);
        } else {
            // Display repeated data in "more" part
            for (int i = 1; i <= 11; i++) {

                // The read-only rows cover types 1 to 11, so an equal name moved there is listed
                // too.
                collectItemsByType(list, i, mDpsInfos);

                int dpsListSize = list.size();
                for (int j = 0; j < dpsListSize; j++) {
                    if (dpsListSize == 1) {
                        String typeTitle = getTypeTitle(i);
                        // The subtitle is the type label of the entry, or its custom label when
                        // the subtype is 0.
                        String subTitle = getItemValueText(list.get(j));
                        addRepeatInfoView(true, typeTitle, subTitle, list.get(j).value,true);
                    } else if (j == 0) {
                        String typeTitle = getTypeTitle(i);
                        String subTitle = getItemValueText(list.get(j));
                        addRepeatInfoView(true, typeTitle, subTitle, list.get(j).value, false);
                    } else if (j == dpsListSize - 1) {
                        String subTitle = getItemValueText(list.get(j));
                        addRepeatInfoView(false, null, subTitle, list.get(j).value, true);
                    } else {
                        String subTitle = getItemValueText(list.get(j));
                        addRepeatInfoView(false, null, subTitle,  list.get(j).value, false);
                    }
                }
                list.clear();
            }
        }
        // The buttons appear only now that every box exists, and the refresh paints the initial
        // checked colors.
        setButtonsVisible(true);
        refreshCheckedColors();
    }

    /**
     * Collects all items of the given type from source list to destination.
     * @param dst
     * @param type
     * @param source
     */
    private void collectItemsByType(ArrayList<ContactDataItem> dst, int type, ArrayList<ContactDataItem> source) {
        // Items are appended in source order and the scan stops at the first item of a higher
        // group, which is correct only for a list sorted by group as buildItemViews does; dst is
        // not cleared here.
        for (ContactDataItem item : source) {
            if (item.group == type) {
                dst.add(item);
            } else if (item.group > type) {
                break;
            }
        }
    }

    private String getTypeTitle(int type) {
        // Types 1 to 11 map to their section titles; any other value gives an empty string.
        String typeTitle = "";
        switch (type) {
            case 1:
                typeTitle = getString(R.string.name);
                break;
            case 2:
                typeTitle = getString(R.string.label_org);
                break;
            case 3:
                typeTitle = getString(R.string.label_phone);
                break;
            case 4:
                typeTitle = getString(R.string.address);
                break;
            case 5:
                typeTitle = getString(R.string.email);
                break;
            case 6:
                typeTitle = getString(R.string.label_event_day);
                break;
            case 7:
                typeTitle = getString(R.string.cc_base_10_excel_birth_day);
                break;
            case 8:
                typeTitle = getString(R.string.label_sns);
                break;
            case 9:
                typeTitle = getString(R.string.cc_base_10_excel_im_account);
                break;
            case 10:
                typeTitle = getString(R.string.label_web);
                break;
            case 11:
                typeTitle = getString(R.string.label_nick);
                break;
            default:
        }
        return typeTitle;
    }

    private String getItemValueText(ContactDataItem item) {
        int dataType = item.group;
        int subType = item.subIndex;
        // A nonzero subtype is resolved per data type: nicknames and birthdays use fixed strings,
        // and every other type passes its own category code with the subtype to Util.getTypeLabel.
        if (subType != 0) {
            Resources res = getResources();
            switch (dataType) {

                case 11:
                    return res.getString(R.string.label_nick);

                case 2:
                    return Util.getTypeLabel(getResources(), 4, subType);
                case 3:
                    return Util.getTypeLabel(getResources(), 2, subType);
                case 4:
                    return Util.getTypeLabel(getResources(), 3, subType);
                case 5:
                    return Util.getTypeLabel(getResources(), 5, subType);
                case 6:
                    return Util.getTypeLabel(getResources(), 11, subType);
                case 7:
                    return res.getString(R.string.cc_base_10_excel_birth_day);
                case 8:
                    return Util.getTypeLabel(getResources(), 10, subType);
                case 9:
                    return Util.getTypeLabel(getResources(), 6, subType);
                case 10:
                    return Util.getTypeLabel(getResources(), 7, subType);
            }
        } else {
            // Subtype 0 means a custom label, read from the entry itself.
            return item.baseData.getCustomLabel();
        }
        // Reached only for a type with no case, such as names, with a nonzero subtype.
        return "";
    }

    /**
     * Creates the row of one item with its check box; the row is not added here.
     * @param isHead whether the row carries the type title
     * @param isSingle whether the "only one" hint is appended to the title
     * @param item the corresponding ContactDataItem for this CheckBox's item
     * @param type data value type
     * @param isLastItemPair whether this is the last row of the type
     * @return the created View.
     */
    private View createInfoView(boolean isHead, boolean isSingle, ContactDataItem item, int type, boolean isLastItemPair) {
        // Incoming entries have a negative position because they carry no row ID; local entries
        // carry their row ID.
        boolean isFromDps = item.position < 0;
        String typeTitle;
        // Head rows use the titled layout and start checked whatever the entry's origin.
        if (isHead) {
            typeTitle = getTypeTitle(item.group);
            if (isSingle) {
                // The hint tells the user that only one birthday or nickname can be kept, which
                // CheckBoxGroupClickListener enforces.
                typeTitle = AppUtils.newBuilderOf(typeTitle).append(getString(R.string.cc_base_10_label_only_one)).toString();
            }
            LinearLayout itemView = (LinearLayout)mLayoutInflater.inflate(R.layout.item_cell_dps_check_info_sub_has_title, mDpsContentLayout, false);
            TextView title = (TextView) itemView.findViewById(R.id.tv_content_dps_other_title);
            CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.cb_dps_other_check);
            TextView subTitle = (TextView) itemView.findViewById(R.id.tv_dps_other_info_sub_title);
            TextView value = (TextView) itemView.findViewById(R.id.tv_dps_other_info);

            checkbox.setChecked(true);

            title.setText(typeTitle);
            checkbox.setTag(item);
            mAllCheckBoxes.add(checkbox);
            // Birthday and nickname boxes join their group list and share that list with their
            // listener.
            if (type == 7) {
                mBirthdayCheckBoxes.add(checkbox);
                checkbox.setOnClickListener(new CheckBoxGroupClickListener(mBirthdayCheckBoxes));
            } else if (type == 11) {
                mNicknameCheckBoxes.add(checkbox);
                checkbox.setOnClickListener(new CheckBoxGroupClickListener(mNicknameCheckBoxes));
            }

            // Organization rows show department plus title as the subtitle, hidden when both are
            // blank after trimming, and the company as the value, hidden when empty.
            if (type == 2) {
                OrganizationData orgData = (OrganizationData) item.baseData;
                if (TextUtils.isEmpty(orgData.getDepartment().trim()) && TextUtils.isEmpty(orgData.getTitle().trim())) {
                    subTitle.setVisibility(View.GONE);
                }
                subTitle.setText(orgData.getDepartment() + orgData.getTitle());
                subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelOffset(R.dimen.text_size_content));

                if (TextUtils.isEmpty(orgData.getCompany())) {
                    value.setVisibility(View.GONE);
                }
                value.setText(orgData.getCompany());
            } else {
                // Non-organization subtitles use the smaller text size and are hidden when there
                // is no label.
                subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelOffset(R.dimen.text_size_third));

                String subTitleString = getItemValueText(item);
                if (TextUtils.isEmpty(subTitleString)) {
                    subTitle.setVisibility(View.GONE);
                } else {
                    subTitle.setText(subTitleString);
                }
                value.setText(item.value);
            }
            // The subtitle travels on the value view's tag, so refreshCheckedColors can reach it
            // from mCheckBoxTextMap.
            value.setTag(subTitle);
            mCheckBoxTextMap.put(checkbox, value);
            // The listener is attached after setChecked(true), so creating the row does not fire
            // it.
            checkbox.setOnCheckedChangeListener(this);
            // Tapping the row clicks its box, code 0.
            itemView.findViewById(R.id.rl_cell_dps_info).setOnClickListener(new CellClickListener(0));
            return itemView;
        } else {
            // A non-head incoming row starts checked, so it is merged unless the user unticks it.
            if (isFromDps) {
                RelativeLayout itemView = (RelativeLayout)mLayoutInflater.inflate(R.layout.item_cell_dps_other_info, mDpsContentLayout, false);
                CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.cb_dps_other_check);
                TextView subTitle = (TextView) itemView.findViewById(R.id.tv_dps_other_info_sub_title);
                TextView value = (TextView) itemView.findViewById(R.id.tv_dps_other_info);
                checkbox.setTag(item);
                checkbox.setChecked(true);
                mAllCheckBoxes.add(checkbox);
                if (type == 7) {
                    mBirthdayCheckBoxes.add(checkbox);
                    checkbox.setOnClickListener(new CheckBoxGroupClickListener(mBirthdayCheckBoxes));
                } else if (type == 11) {
                    mNicknameCheckBoxes.add(checkbox);
                    checkbox.setOnClickListener(new CheckBoxGroupClickListener(mNicknameCheckBoxes));
                }

                // Same organization layout as the head row, but department and title are tested
                // without trimming.
                if (type == 2) {
                    subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelOffset(R.dimen.text_size_content));
                    OrganizationData orgData = (OrganizationData) item.baseData;
                    if (TextUtils.isEmpty(orgData.getDepartment()) && TextUtils.isEmpty(orgData.getTitle())) {
                        subTitle.setVisibility(View.GONE);
                    }
                    subTitle.setText(orgData.getDepartment() + orgData.getTitle());

                    if (TextUtils.isEmpty(orgData.getCompany())) {
                        value.setVisibility(View.GONE);
                    }
                    value.setText(orgData.getCompany());
                } else {
                    subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelOffset(R.dimen.text_size_third));
                    String subTitleString = getItemValueText(item);
                    if (TextUtils.isEmpty(subTitleString)) {
                        subTitle.setVisibility(View.GONE);
                    } else {
                        subTitle.setText(subTitleString);
                    }
                    value.setText(item.value);
                }
                value.setTag(subTitle);
                checkbox.setOnCheckedChangeListener(this);
                mCheckBoxTextMap.put(checkbox, value);
                itemView.setOnClickListener(new CellClickListener(0));
                return itemView;
            } else {
                // A non-head local row starts unchecked. Left that way, the merge click collects
                // it for deletion as long as its row ID is positive.
                RelativeLayout itemLayout = (RelativeLayout)mLayoutInflater.inflate(R.layout.item_cell_local_other_info, mDpsContentLayout, false);
                CheckBox localCheckbox = (CheckBox) itemLayout.findViewById(R.id.cb_local_other_check);
                TextView subTitle = (TextView) itemLayout.findViewById(R.id.tv_local_other_info_sub_title);
                TextView value = (TextView) itemLayout.findViewById(R.id.tv_local_other_info);
                localCheckbox.setTag(item);
                localCheckbox.setChecked(false);
                mAllCheckBoxes.add(localCheckbox);
                if (type == 7) {
                    mBirthdayCheckBoxes.add(localCheckbox);
                    localCheckbox.setOnClickListener(new CheckBoxGroupClickListener(mBirthdayCheckBoxes));
                } else if (type == 11) {
                    mNicknameCheckBoxes.add(localCheckbox);
                    localCheckbox.setOnClickListener(new CheckBoxGroupClickListener(mNicknameCheckBoxes));
                }

                if (type == 2) {
                    subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelOffset(R.dimen.text_size_content));

                    OrganizationData orgData = (OrganizationData) item.baseData;
                    if (TextUtils.isEmpty(orgData.getDepartment()) && TextUtils.isEmpty(orgData.getTitle())) {
                        subTitle.setVisibility(View.GONE);
                    }
                    subTitle.setText(orgData.getDepartment() + orgData.getTitle());

                    if (TextUtils.isEmpty(orgData.getCompany())) {
                        value.setVisibility(View.GONE);
                    }
                    value.setText(orgData.getCompany());
                } else {
                    subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelOffset(R.dimen.text_size_third));

                    // Unlike the other rows, this subtitle is set even when the label is empty.
                    subTitle.setText(getItemValueText(item));
                    value.setText(item.value);
                }
                // Tapping the row clicks the local box, code 1.
                itemLayout.setOnClickListener(new CellClickListener(1));
                value.setTag(subTitle);
                mCheckBoxTextMap.put(localCheckbox, value);
                localCheckbox.setOnCheckedChangeListener(this);
                return itemLayout;
            }
        }
    }


    /**
     * After any click on either name box, exactly one of the two is checked; tapping the checked
     * box leaves it checked, so a name is always chosen.
     */
    class DpsLocalExclusiveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                if (v == mDpsCheckBox) {
                    mDpsCheckBox.setChecked(true);
                    mLocalCheckBox.setChecked(false);
                } else if (v == mLocalCheckBox) {
                    mDpsCheckBox.setChecked(false);
                    mLocalCheckBox.setChecked(true);
                }
            }
        }
    }

    /**
     * Lets at most one box of a group stay checked after a click: the clicked box keeps the state
     * the click gave it and every other box in the shared list is unchecked. Example: A checked, B
     * unchecked, tap B; B becomes checked and A is unchecked.
     */
    class CheckBoxGroupClickListener implements View.OnClickListener {

        ArrayList<CheckBox> mCheckBoxes;

        CheckBoxGroupClickListener(ArrayList<CheckBox> checkBoxes) {
            mCheckBoxes = checkBoxes;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                for (CheckBox cb : mCheckBoxes) {
                    if (v == cb) {
                        if (cb.isChecked()) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }
                    } else {
                        cb.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * Scratch list of incoming values for the type that compareItemLists is currently comparing.
     */
    ArrayList<String> mTempValues = new ArrayList<String>();

    /**
     * Add a row of repeated item.
     */
    private void addRepeatInfoView(boolean isHead, String title, String subTitle, String value, boolean isLast) {
        LinearLayout view = (LinearLayout)mLayoutInflater.inflate(R.layout.item_cell_dps_local_repeate, mMoreInfoLayout, false);
        TextView repeateTitle = (TextView) view.findViewById(R.id.tv_dps_repeat_content_title);
        TextView repeateValue = (TextView) view.findViewById(R.id.tv_dps_repeat_content);
        TextView repeateSubTitle = (TextView) view.findViewById(R.id.tv_dps_repeat_content_sub_title);

        // Only the first row of a type shows the title; later rows clear and hide it.
        if (isHead) {
            repeateTitle.setVisibility(View.VISIBLE);
            repeateTitle.setText(title);
        } else {
            repeateTitle.setVisibility(View.GONE);
            repeateTitle.setText("");
        }

        // An empty value or subtitle hides its view, so the row collapses to what it actually has.
        if (!TextUtils.isEmpty(value)) {
            repeateValue.setText(value);
        } else {
            repeateValue.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            repeateSubTitle.setText(subTitle);
        } else {
            repeateSubTitle.setVisibility(View.GONE);
        }
        // The first row ever added is kept so that opening "more" can scroll to the section.
        if (mFirstRepeatView == null) {
            mFirstRepeatView = view;
        }
        mMoreInfoLayout.addView(view);
    }

    /**
     * Sets status 1 on notify rows of type 48 that match the card id and the current account;
     * DeleteReadInfoRunnable later deletes rows with that status. The application context must be
     * a BcrApplication.
     */
    public static void markVcfStatusRead(Context context, String vcfId) {
        final String accountId = ((BcrApplication)context.getApplicationContext()).getCurrentAccount().getUid();
        final ContentResolver resolver = context.getContentResolver();
        final ContentValues cv = new ContentValues();
        cv.put("status", Integer.valueOf(1));
        resolver.update(CardContract.Notify.CONTENT_URI, cv,
                "data2 =? AND type =? AND account_id =? ",
                new String[]{vcfId, String.valueOf(48), accountId});
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        // The "more" toggle flips visibility and swaps the arrow image.
        if (vID == R.id.ll_content_more) {
            if (mMoreInfoLayout.getVisibility() == View.VISIBLE) {
                mMoreInfoLayout.setVisibility(View.GONE);
                mMoreArrowView.setImageResource(R.drawable.arrow01);
            } else if (mMoreInfoLayout.getVisibility() == View.GONE) {
                mMoreInfoLayout.setVisibility(View.VISIBLE);
                mMoreArrowView.setImageResource(R.drawable.arrow02);
                if (mFirstRepeatView != null) {
                    // Posted to the scroll view's queue rather than run now, so it runs after this
                    // click handler has returned and the visibility change has been applied.
                    mScrollView.post(new ScrollDownTask(this));
                }
            }
            LogAgent2.logAction(101179);
        } else if (vID == R.id.tv_dps_ignore) {
            LogAgent2.logAction(101177);
            markVcfStatusRead(getApplicationContext(), mCurrentVcfId);
            Context applicationContext = getApplicationContext();
            new Thread(new AssistantInitTask(this, applicationContext)).start();
            goToNext(true);
        } else if (vID == R.id.tv_dps_merge) {
            LogAgent2.logAction(101176);
            markVcfStatusRead(getApplicationContext(), mCurrentVcfId);
            Context applicationContext = getApplicationContext();
            new Thread(new AssistantInitTask(this, applicationContext)).start();
            // The collected items hold both what to save and what to delete; MergeCardRunnable
            // splits them again by position and the modified flag.
            ArrayList<ContactDataItem> dpsInfoItems = new ArrayList<>();
            for (CheckBox cb: mAllCheckBoxes) {
                ContactDataItem item = (ContactDataItem) cb.getTag();
                if (item == null) {
                    continue;
                }
                // Checked incoming items (position -1) are added as they are, and checked local
                // items are flagged modified so they count as updates. Unchecked local items with
                // a positive row ID are collected for deletion, and unchecked incoming items are
                // left out.
                if (cb.isChecked()) {
                    if (item.position == -1) {
                        dpsInfoItems.add(item);
                    } else {
                        item.modified = true;
                        dpsInfoItems.add(item);
                    }
                } else {
                    // unchecked local items are collected for deletion
                    if (item.position > 0) {
                        dpsInfoItems.add(item);
                    }
                }
            }
            // The merge is queued before goToNext, so on the single worker it runs ahead of any
            // cleanup that goToNext queues.
            mExecutor.execute(new MergeCardRunnable(getApplicationContext(), mCurrentVcfId, dpsInfoItems));
            goToNext(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Runs on every change, including changes made in code by the exclusive and group
        // listeners, so every such change is also logged.
        refreshCheckedColors();
        LogAgent2.logAction(101178);
    }

    private void refreshCheckedColors() {
        // HashMap key order is not defined, so boxes are painted in no particular order.
        Set<CheckBox> set = mCheckBoxTextMap.keySet();
        TextView view = null;
        ContactDataItem contactItemTag = null;
        for (CheckBox checkBox : set) {
            view = mCheckBoxTextMap.get(checkBox);
            if (view != null) {
                contactItemTag = (ContactDataItem) checkBox.getTag();
                // A box without an item ends the whole pass, not just this box.
                if (contactItemTag == null) {
                    return;
                }
                // Name rows recolor only their value text.
                if (contactItemTag.group == 1) {
                    if (checkBox.isChecked()) {
                        AppUtils.setTextColorRes(this, R.color.color_212121, view);
                    } else {
                        AppUtils.setTextColorRes(this, R.color.color_A0A0A0, view);
                    }
                } else {
                    // Other rows also recolor the subtitle stored on the value view's tag.
                    TextView title = (TextView) view.getTag();
                    if (title == null) {
                        return;
                    }
                    if (checkBox.isChecked()) {
                        // The organization subtitle holds department and title, so it gets the
                        // dark color like a value; other subtitles get the mid grey.
                        if (contactItemTag.group == 2) {
                            AppUtils.setTextColorRes(this, R.color.color_212121, title);
                        } else {
                            AppUtils.setTextColorRes(this, R.color.color_5F5F5F, title);
                        }
                        AppUtils.setTextColorRes(this, R.color.color_212121, view);
                    } else {
                        // Unchecked rows grey out both value and subtitle.
                        view.setTextColor(getResources().getColor(R.color.color_A0A0A0));
                        title.setTextColor(getResources().getColor(R.color.color_A0A0A0));
                    }
                }
            }
        }
    }

    /**
     * A worker thread class for updating local card information and local database
     * from DPS data.
     *
     */
    static class MergeCardRunnable implements Runnable {

        Context mContext;
        private String mLocalVcfId;
        private ArrayList<ContactDataItem> mUpdateItems = new ArrayList<ContactDataItem>();
        private ArrayList<ContactDataItem> mDeleteItems = new ArrayList<ContactDataItem>();

        /**
         * Splits the items: position -1 or modified means update, and everything else, an
         * unchecked local row, means delete. Example: incoming 456, kept local 789 and unticked
         * local 555 give updates [456, 789] and deletes [555].
         */
        public MergeCardRunnable(Context context, String vcfId, ArrayList<ContactDataItem> localAndDpsDataInfoItems) {
            this.mContext = context;
            this.mLocalVcfId = vcfId;
            for (ContactDataItem item : localAndDpsDataInfoItems) {
                if (item.position == -1) {
                    // DPS info, put in update items
                    mUpdateItems.add(item);
                } else if (item.modified) {
                    mUpdateItems.add(item);
                } else {
                    // local item, put in delete items
                    mDeleteItems.add(item);
                }
            }
        }

        @Override
        public void run() {
            ContentResolver cr = mContext.getContentResolver();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // All deletions are sent in one batch by _id; if it throws, the run stops and nothing
            // is updated.
            if (mDeleteItems.size() > 0) {
                // Delete values chosen from local contact
                for (ContactDataItem dataInfoItem : mDeleteItems) {
                    AppUtils.logBuilder(AppUtils.newBuilderOf("UpdateInfoTask deleted rowId:").append(dataInfoItem.position)
                            .append("  localVcfId:"), mLocalVcfId, "CardDpsMergeActivity");
                    ops.add(ContentProviderOperation
                            .newDelete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI)
                            .withSelection(AppUtils.newBuilderOf("_id=").append(dataInfoItem.position).toString(), null)
                            .build());
                }
                try {
                    cr.applyBatch(ProviderSyncHelper.authority, ops);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            // Update the local contact with data from DPS
            long localCardId = CardUpdateHelper.getCardIdByVcfId(mContext, mLocalVcfId);
            // A negative id means no local card matches the id, and nothing is saved.
            if (localCardId < 0) {
                return;
            }
            if (mUpdateItems.size() > 0) {
                // The card is loaded after the deletions have been applied.
                JCardInfo localJCardInfo = CardSyncHelper.loadCard(mContext, localCardId, false);
                ArrayList<NameData> nameDatas = new ArrayList<NameData>();
                ArrayList<PhoneData> phoneDatas = new ArrayList<PhoneData>();
                ArrayList<EmailData> emailDatas= new ArrayList<EmailData>();
                ArrayList<PostalData> addressDatas = new ArrayList<PostalData>();
                ArrayList<OrganizationData> orgDatas = new ArrayList<OrganizationData>();
                ArrayList<IMData> imDatas = new ArrayList<IMData>();
                ArrayList<WebSiteData> siteDatas = new ArrayList<WebSiteData>();
                ArrayList<NickNameData> nickDatas = new ArrayList<NickNameData>();
                ArrayList<SnsData> snsDatas = new ArrayList<SnsData>();
                ArrayList<Birthday> birthdays = new ArrayList<Birthday>();
                ArrayList<EventData> eventDatas = new ArrayList<EventData>();
                // Selected items are grouped by type; a group value outside 1 to 11 is ignored.
                for (ContactDataItem dataInfoItem : mUpdateItems) {
                    int valueType = dataInfoItem.group;
                    if (valueType == 1) {
                        nameDatas.add((NameData)dataInfoItem.baseData);
                    } else if (valueType == 2) {
                        orgDatas.add((OrganizationData)dataInfoItem.baseData);
                    } else if (valueType == 10) {
                        siteDatas.add((WebSiteData)dataInfoItem.baseData);
                    } else if (valueType == 6) {
                        eventDatas.add((EventData)dataInfoItem.baseData);
                    } else if (valueType == 7) {
                        birthdays.add((Birthday)dataInfoItem.baseData);
                    } else if (valueType == 8) {
                        snsDatas.add((SnsData)dataInfoItem.baseData);
                    } else if (valueType == 9) {
                        imDatas.add((IMData)dataInfoItem.baseData);
                    } else if (valueType == 4) {
                        addressDatas.add((PostalData)dataInfoItem.baseData);
                    } else if (valueType == 5) {
                        emailDatas.add((EmailData)dataInfoItem.baseData);
                    } else if (valueType == 3) {
                        phoneDatas.add((PhoneData)dataInfoItem.baseData);
                    } else if (valueType == 11) {
                        nickDatas.add((NickNameData)dataInfoItem.baseData);
                    }
                }
                // A field is replaced only when at least one item of its type was passed in, and
                // the new array holds just those items; types with no selected item keep the
                // loaded values. Example: updates 456 and 789 make telephone [456, 789].
                if (!isListEmpty(nameDatas)) {
                    localJCardInfo.name = nameDatas.toArray(new NameData[nameDatas.size()]);
                }
                if (!isListEmpty(orgDatas)) {
                    localJCardInfo.org = orgDatas.toArray(new OrganizationData[orgDatas.size()]);
                }
                if (!isListEmpty(siteDatas)) {
                    localJCardInfo.weburl = siteDatas.toArray(new WebSiteData[siteDatas.size()]);
                }
                if (!isListEmpty(eventDatas)) {
                    localJCardInfo.anniversary = eventDatas.toArray(new EventData[eventDatas.size()]);
                }
                if (!isListEmpty(birthdays)) {
                    localJCardInfo.birthday = birthdays.toArray(new Birthday[birthdays.size()]);
                }
                if (!isListEmpty(snsDatas)) {
                    localJCardInfo.sns = snsDatas.toArray(new SnsData[snsDatas.size()]);
                }
                if (!isListEmpty(imDatas)) {
                    localJCardInfo.im = imDatas.toArray(new IMData[imDatas.size()]);
                }
                if (!isListEmpty(addressDatas)) {
                    localJCardInfo.address = addressDatas.toArray(new PostalData[addressDatas.size()]);
                }
                if (!isListEmpty(emailDatas)) {
                    localJCardInfo.email = emailDatas.toArray(new EmailData[emailDatas.size()]);
                }
                if (!isListEmpty(nickDatas)) {
                    localJCardInfo.nickname = nickDatas.toArray(new NickNameData[nickDatas.size()]);
                }
                if (!isListEmpty(phoneDatas)) {
                    localJCardInfo.telephone = phoneDatas.toArray(new PhoneData[phoneDatas.size()]);
                }

                AppUtils.logBuilder(new StringBuilder().append("UpdateInfoTask cardId:").append(localCardId)
                        .append("  localVcfId:"), mLocalVcfId, "CardDpsMergeActivity");
                // Writes the edited card back under the same card id.
                CardSyncHelper.saveCard(mContext, localCardId, localJCardInfo, 0);
            } else {
                // With nothing to update, the card is only marked updated and its sync state set
                // to 3.
                Util.markCardUpdated(mContext, localCardId);
                ProviderSyncHelper.updateSyncState(mContext, localCardId, 3, true);
            }
        }
    }

    /**
     * Deletes the DPS notifications of the current account already marked as read.
     */
    static class DeleteReadInfoRunnable implements Runnable {

        Context mContext;

        DeleteReadInfoRunnable(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // Casts the stored context straight to BcrApplication, so callers must pass the
            // application context.
            final String accountId = ((BcrApplication)mContext).getCurrentAccount().getUid();
            final ContentResolver cr = mContext.getContentResolver();
            // Deletes only read (status 1) type-48 rows of the current account, which
            // markVcfStatusRead has set.
            int deleted = cr.delete(CardContract.Notify.CONTENT_URI, "status =?  AND type =?  AND account_id =?  ",
                    new String[]{String.valueOf(1), String.valueOf(48), accountId});
            AppUtils.logStringInt(" Delete ", deleted, "DeleteReadInfoTask");
        }
    }

    /**
     * Clicking a cell clicks its check box: 0 for a DPS item, 1 for a local item,
     * 2 for the DPS name and 3 for the local name.
     */
    class CellClickListener implements View.OnClickListener {

        private final int mType;

        CellClickListener(int type) {
            mType = type;
        }

        @Override
        public void onClick(View v) {
            // performClick toggles the box and runs its click listener, so tapping a row behaves
            // like tapping the box, including the exclusive and group rules.
            switch (mType) {
                case 0:
                    ((CheckBox)v.findViewById(R.id.cb_dps_other_check)).performClick();
                    break;
                case 1:
                    ((CheckBox)v.findViewById(R.id.cb_local_other_check)).performClick();
                    break;
                case 2:
                    ((CheckBox)v.findViewById(R.id.cb_dps_check)).performClick();
                    break;
                case 3:
                    ((CheckBox)v.findViewById(R.id.cb_local_check)).performClick();
                    break;
                default:
            }
        }
    }

    /**
     * An inner class, so doInBackground writes the activity's item lists off the UI thread and
     * buildItemViews reads them on the UI thread after it returns.
     */
    class LoadDpsInfoTask extends AsyncTask<Void, Context, Boolean> {

        private Context mContext;
        private String mVcfId;
        private JCardInfo mJCardInfo;

        LoadDpsInfoTask(Context context, String vcfId, JCardInfo jobj) {
            mVcfId = vcfId;
            mJCardInfo = jobj;
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // An empty id or a missing local card returns false, and onPostExecute then moves on
            // to the next card.
            if (!TextUtils.isEmpty(mVcfId)) {
                long localCardId = CardUpdateHelper.getCardIdByVcfId(mContext, mVcfId);
                if (localCardId >= 0) {
                    JCardInfo localJCardInfo = CardSyncHelper.loadCard(mContext, localCardId, false);
                    final Handler handler = mHandler;
                    // The photo message is sent before the comparison, so the image can load while
                    // the lists are built.
                    Message msg = handler.obtainMessage();
                    msg.what = 10;
                    msg.obj = localJCardInfo.cardphoto;
                    msg.sendToTarget();
                    // The call order across types does not change the display, since
                    // buildItemViews sorts the lists; within each call, incoming entries precede
                    // local ones.
                    compareItemLists(mJCardInfo.name, localJCardInfo.name, 1);
                    compareItemLists(mJCardInfo.org, localJCardInfo.org, 2);
                    compareItemLists(mJCardInfo.weburl, localJCardInfo.weburl, 10);
                    compareItemLists(mJCardInfo.getEvents(), localJCardInfo.getEvents(), 6);
                    compareItemLists(mJCardInfo.birthday, localJCardInfo.birthday, 7);
                    compareItemLists(mJCardInfo.sns, localJCardInfo.sns, 8);
                    compareItemLists(mJCardInfo.im, localJCardInfo.im, 9);
                    compareItemLists(mJCardInfo.address, localJCardInfo.address, 4);
                    compareItemLists(mJCardInfo.email, localJCardInfo.email, 5);
                    compareItemLists(mJCardInfo.getPhones(), localJCardInfo.getPhones(), 3);
                    compareItemLists(mJCardInfo.getNickname(), localJCardInfo.getNickname(), 11);
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // true builds the rows; false skips this card through goToNext(false), which also logs
            // the skipped card.
            if (result) {
                buildItemViews();
            } else {
                goToNext(result);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // When launched from a notification, the main screen is opened before this activity
        // leaves.
        boolean fromServiceNotification = intent.getBooleanExtra("EXTRA_DPS_NOTIFY", false);
        if (fromServiceNotification) {
            AppUtils.startActivityOf(this, MainActivity.class);
        }
        // An exception thrown by the default back handling is caught and printed instead of ending
        // the app.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button in the action bar behaves like back, including the notification
            // check.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

}
