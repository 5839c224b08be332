package com.pelrofen.camcard;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.callback.BundleListener;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import log.Log2;
import log.Logger;

import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.cardholder.UnZipCardFileActivity;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.entity.OrganizationEntity;
import com.pelrofen.camcard.entity.TwCompanyCodeEntity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.connection.HierarchyItem;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.util.UploadInfoUtil;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.view.ScrollableImageViewTouch;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen for creating or editing one card; saveCard writes the card row, its data rows, group
 * links and sort keys through the app's content provider.
 */
public class EditContactActivity2 extends ActionBarActivity implements
        AccountSelectDialog.OnAccountsSelectedListener,
        View.OnClickListener,
        ConnectionListener, BundleListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    public static final File dataDir = new File(PathConstants.imgsDir);
    Logger logger = Log2.getLogger("EditContactActivity2");
    /**
     * Defaults to 5, which saveCard maps to card_source 1 when a new card is inserted.
     */
    int editMode = 5;

    boolean backSideChanged;
    private boolean frontChanged;

    private NameEntity accountInfo;


    ViewGroup phoneContainer;
    ViewGroup emailContainer;
    ViewGroup addressContainer;
    ViewGroup orgContainer;
    ViewGroup websiteContainer;
    ViewGroup eventContainer;
    ViewGroup nicknameContainer;

    View bottomBar;
    TextView nameText;
    ScrollableImageViewTouch cardImageView;

    String currentTemplateId;
    private String templateId;
    private long templateRowId;
    private ImageView defaultPhotoView;
    Bitmap cardBitmap;
    long frontImgId;
    long backImgId;
    long headImgId;
    private String trimmedImagePath;
    private String orgCardImg;
    private String headThumbImg;
    String headImg;
    private String bigHeadImg;
    String backSideImg;
    String backSideOrgImg;
    int rotation = 0;
    long contactId;
    private long groupId;
    private String hyperCardId;
    private long hyperCardTimestamp;
    private boolean hasVcf = false;
    private String ccheckSource = null;
    private String cachedHeadPath = null;
    private String cachedBigHeadPath = null;
    private String cachedThumbPath = null;

    /**
     * Entries are turned into provider operations in list order; deleted entries stay here so
     * their delete operations are still produced.
     */
    List<ContactEntry> contactEntries = new ArrayList<>();
    List<TwCompanyCodeEntity> companyItems = new ArrayList<>();

    DialogInterface.OnClickListener dialogClickListener = new EditContactDialogClickListener(this);
    ContactEntry.OnActionListener entryActionListener = new EntryActionHandler(this);
    ContactEntry.OnChangeListener entryChangeListener = new EntryChangeHandler(this);

    /**
     * Pairs an organization entry with its score; index holds the count of filled fields used to
     * rank organizations, not a list position.
     */
    class ContactHolder {
        public ContactEntry entity;
        public int index = 0;
    }

    /**
     * Rewrites the card's group links: a non-null list replaces all links, null on a new card adds
     * only the preset groupId, and null on an existing card removes every link.
     */
    private void saveGroups(ArrayList<GroupData> groups,
            boolean isAddContacts) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();
        if (groups != null) {
            resolver.delete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                    "contact_id=" + contactId, null);
            for (GroupData groupData : groups) {
                if (groupData.isChecked()) {
                    long id = groupData.getId();
                    // Ids of -1 or below are skipped and never linked.
                    if (id <= -1)
                        continue;
                    values.clear();
                    values.put("group_id", id);
                    values.put("contact_id", contactId);
                    resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                            values);
                }
            }
        } else if (isAddContacts) {
            // A groupId of 0 or less means no preset group, so a new card stays ungrouped.
            if (groupId > 0) {
                values.clear();
                values.put("group_id", groupId);
                values.put("contact_id", contactId);
                resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                        values);
            }
        }
        else {
            resolver.delete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                    "contact_id=" + contactId, null);
        }
        // Sent on every path, including when nothing was inserted.
        resolver.notifyChange(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, null);
    }

    private boolean isCommitCCheck = false;
    private Boolean isSpecialCard = false;
    String tempPath;

    /**
     * Adds an address entry; the address is either already joined with "%#"
     * or parsed by the recognition engine.
     */
    void addAddressEntry(String address, String postcode, int[][] rects, boolean preSplit,
            int[][] extraRects) {
        // Only a five-part result is used: index 0 country, 1 region, 2 city, 3 postcode, 4
        // street.
        String[] parts;
        if (preSplit) {
            if (address != null) {
                // String.split drops trailing empty pieces, so a string whose last piece is empty
                // yields fewer than five parts and keeps only the postcode.
                parts = address.split("%#");
            } else {
                parts = null;
            }
        } else if (address != null) {
            try {
                // A parser failure is treated the same as a missing address.
                parts = BCREngine.ParseAddress(address);
            } catch (Exception e) {
                e.printStackTrace();
                parts = null;
            }
        } else {
            parts = null;
        }
        String zip;
        String street;
        String city;
        String region;
        String country;
        if (parts != null && parts.length == 5) {
            street = parts[4] != null ? parts[4].trim() : null;
            city = parts[2] != null ? parts[2].trim() : null;
            region = parts[1] != null ? parts[1].trim() : null;
            country = parts[0] != null ? parts[0].trim() : null;
            // An explicit postcode argument wins over the parsed one; the parsed value is used
            // only when the argument is null.
            zip = postcode == null ? parts[3] != null ? parts[3].trim() : null : postcode;
        } else {
            zip = postcode;
            street = null;
            city = null;
            region = null;
            country = null;
        }
        AddressEntity entity = new AddressEntity(2, getLabelText(3, 2), street, null, city, region,
                country, zip, rects);
        entity.createView(getBaseContext(), this.addressContainer, entryActionListener,
                entryChangeListener, Util.isCompactLayout());
        entity.recognized = true;
        entity.setExtraRects(extraRects);
        contactEntries.add(entity);
    }

    boolean saveCard(ArrayList<GroupData> groups) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();
        long accountId = ((BcrApplication) getApplication()).getCurrentAccount().id;
        // Default 4, 3 when committing a check, and 3004 for special cards, which overrides the
        // check value.
        int recognizestate = 4;
        if (this.isCommitCCheck) {
            recognizestate = 3;
        }
        if (isSpecialCard) {
            recognizestate = 3004;
        }
        logger.debug("ccdebug mId:" + contactId);
        long now = System.currentTimeMillis();
        Uri uriCard = null;
        Uri uriPeople = null;
        boolean isAddContacts = false;
        String cid = null;
        if (contactId < 0) {
            isAddContacts = true;
            // Generated once and kept, so repeated saves of a new card reuse the same sync cid.
            if (this.ccheckSource == null)
                this.ccheckSource = IdGenerator.generate();
            cid = this.ccheckSource;

            if (contactId < 0) {
                values.put("sync_account_id", Long.valueOf(accountId));
                int source;
                // Maps how the card was created to card_source; unlisted modes store 3.
                switch (this.editMode) {
                    case 3:
                        source = 5;
                        break;
                    case 4:
                        source = 4;
                        break;
                    case 5:
                        source = 1;
                        break;
                    case 7:
                        source = 2;
                        break;
                    case 10:
                        source = 32;
                        break;
                    default:
                        source = 3;
                        break;
                }

                values.put("card_source", source);
                values.put("sync_cid", cid);
                values.put("cloud_task_display", 0);
                values.put("local_cloud_state", 0);
                Util.logDebug("EditContactActivity2", "mHyperCardID=" + hyperCardId);
                if (hyperCardId != null) {
                    File tmpFile = new File(
                            PathConstants.tmpDir + hyperCardId + ".dat");
                    // A non-empty temp file is moved into the hyper-card folder; an empty one is
                    // discarded.
                    if (tmpFile.exists()) {
                        if (tmpFile.length() > 0) {
                            File newFile = new File(
                                    PathConstants.hyperCardsDir
                                            + hyperCardId + ".dat");
                            tmpFile.renameTo(newFile);
                        } else {
                            tmpFile.delete();
                        }
                    }
                }
                uriCard = resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                        values);
                // The only failure that returns false; nothing else has been written yet at this
                // point.
                if (uriCard == null) {
                    return false;
                }
                // From here contactId is the new row id, so later saves from this screen take the
                // edit path.
                contactId = ContentUris.parseId(uriCard);
            }
            if (contactId > 0) {
                NoteUtil.markNotesDefault(this, contactId);
            }
            uriPeople = ContentUris
                    .withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
        } else {
            uriPeople = ContentUris
                    .withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
            uriCard = ContentUris
                    .withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, contactId);
            String[] projection = new String[]{
                    "recognize_state",
                    "sync_cid"
            };
            // When no row is found, state stays -1 and the value computed above is kept.
            Cursor c = getContentResolver().query(uriCard, projection, null, null, null);
            int state = -1;
            if (c != null) {
                if (c.moveToFirst()) {
                    state = c.getInt(0);
                    cid = c.getString(1);
                }
                c.close();
            }
            // Existing cards keep their thousands group: a stored 1003 gives 1 and becomes 4, a
            // stored 3004 gives 3 and stays 3004. This replaces the check value 3 for any positive
            // stored state.
            if(state > 0 && state/1000 <= 1){
                recognizestate = 4;
            } else if(state > 0 && state/1000 > 1){
                recognizestate = 3004;
            }
        }
        if (isCommitCCheck
                && AppConfig.getInstance().isInternationalVersion()
                && RegionHelper.isEnglishArea()) {
            VipAccountManager vipAccountManager = VipAccountManager.getInstance(this);
            if (vipAccountManager.getDpsCount() > 0) {
                Util.logDebug("EditContactActivity2", "getDpsCount");
                // The balance is consumed only for new cards in modes 1, 2 or 7; edits never spend
                // it even when a balance exists.
                if (isAddContacts && (this.editMode == 2
                        || this.editMode == 7 || this.editMode == 1)) {
                    Util.logDebug("EditContactActivity2", "english area commit dps");
                    recognizestate = 1003;
                    CloudUtil.consumeDpsBalance(getApplicationContext());
                }
            }
        }
        values.clear();
        values.put("recognize_state", recognizestate);
        values.put("last_modified_time", now);
        try {
            String[] cardProjection = new String[] {
                "sort_time"
            };
            Cursor cardcursor = getContentResolver()
                    .query(uriCard, cardProjection, null, null, null);
            if (cardcursor != null) {
                if (cardcursor.moveToFirst()) {
                    // The first save sets sort_time; later edits keep the original value so the
                    // card does not move in time-sorted lists.
                    long sort_time = cardcursor.getLong(0);
                    if (sort_time == 0)
                        values.put("sort_time", now);
                }
                cardcursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (values.size() > 0) {
            logger.debug("ccdebug cardUri:" + uriCard);
            logger.debug("ccdebug values:" + values.toString());
            resolver.update(uriCard, values, null, null);
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> extOperations = new ArrayList<ContentProviderOperation>();
        for (TwCompanyCodeEntity entity : companyItems) {
            entity.readDataFromView();
            logger.debug("Save twCompanyCode" + entity.dataText
                    + "  type " + entity.type + entity.isDeleted());
            ContentProviderOperation op = entity.toOperation(contactId);
            if (op != null) {
                extOperations.add(op);
            }
        }
        // The callbacks and the sync start below sit in the same try, so they are skipped when
        // this batch throws.
        try {
            getContentResolver().applyBatch(NotesContract.authority, extOperations);
            long finalContactId = contactId;
            UnZipCardFileActivity.onCardSaved(getApplicationContext(), finalContactId);
            ContactSyncUtil.NoteSync noteSync = new ContactSyncUtil.NoteSync(this);
            noteSync.saveSyncState(NoteUtil.getSyncCid(this,
                    finalContactId) + ".json",
                    3);
            SyncService.startSyncService(this,
                    "com.pelrofen.camcard_SYNC_MANUNAL");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("applyBatch",e);
        }
        Util.logDebug("EditContactActivity2", "save card  mHeadImg=" + headImg + " mBigHeadImg=" + bigHeadImg + " hasVcf=" + false);
        String headPath = null;
        // A newly picked head image in tempPath takes priority over the stored headImg.
        if (tempPath != null) {
            headPath = tempPath;
        } else if (headImg != null) {
            headPath = headImg;
        }
        if (headPath != null) {
            ContentProviderOperation.Builder builder = null;
            // Edits update the existing head row when its id is known; otherwise a new row is
            // inserted.
            if (!isAddContacts && headImgId >= 0) {
                builder = ContentProviderOperation
                        .newUpdate(
                                ContentUris
                                        .withAppendedId(
                                                ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                                headImgId)
                        );
            } else {
                builder = ContentProviderOperation
                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            }
            builder.withValue("contact_id", contactId);
            builder.withValue("content_mimetype", 15);
            builder.withValue("data1", headPath);
            // Carries over the primary flag of the card's current head row; 0 when there is none
            // or the card id is not positive.
            int isPrimary = 0;
            if (contactId > 0) {
                Cursor cursor = getContentResolver().query(
                        ContentUris
                                .withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                                        contactId),
                        new String[] {
                                "data2"
                        },
                        "content_mimetype=15",
                        null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        isPrimary = cursor.getInt(0);
                    }

                    cursor.close();
                }
            }
            builder.withValue("data2", isPrimary);
            operations.add(builder.build());
        }
        String newTemplateId = currentTemplateId;
        if (newTemplateId != null && templateId != newTemplateId) {
            ContentProviderOperation.Builder builder = null;
            // Updates the row at templateRowId only when editing a card that already had a
            // template; otherwise a template row is inserted.
            if (!isAddContacts && templateId != null) {
                builder = ContentProviderOperation
                        .newUpdate(
                                ContentUris
                                        .withAppendedId(
                                                ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                                templateRowId)
                        );
            } else {
                builder = ContentProviderOperation
                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            }
            builder.withValue("contact_id", contactId);
            builder.withValue("content_mimetype", 14);
            builder.withValue("data1", currentTemplateId);
            operations.add(builder.build());
        }
        
        // Front image rows are written only for new cards or after the front side changed, so an
        // untouched front is never rewritten.
        if ((trimmedImagePath != null || orgCardImg != null || headThumbImg != null)
                && (isAddContacts || frontChanged) ) {
            getIntent();
            Util.logDebug("EditContactActivity2", "isAddContacts=" + isAddContacts + "  hasFrontAndIsDelete=false");
            ContentProviderOperation.Builder builder = null;
            if (!isAddContacts && frontImgId >= 0) {
                builder = ContentProviderOperation
                        .newUpdate(
                                ContentUris
                                        .withAppendedId(
                                                ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                                frontImgId)
                        );
            } else {
                builder = ContentProviderOperation
                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                // Only inserts get a timestamp; updates keep the row's existing
                // last_modified_time.
                builder.withValue("last_modified_time", now);
            }
            builder.withValue("contact_id", contactId);
            builder.withValue("content_mimetype", 12);
            builder.withValue("data1", trimmedImagePath);
            builder.withValue("data2", orgCardImg); // 关联原始图
            logger.debug("save2db mTrimedCardImg=" + trimmedImagePath + " mOrgCardImg=" + orgCardImg);
            builder.withValue("data5", headThumbImg); // 如果有关联的头像是不是 保存。一个card对应一个头像
            logger.debug("save2db mHeadThumbImg=" + headThumbImg);
            operations.add(builder.build());
        }
        
        // Same rule as the front side: only on a new card or after the back side changed.
        if ((backSideImg != null || backSideOrgImg != null)
                && (backSideChanged || isAddContacts)) {
            
            ContentProviderOperation.Builder builder = null;
            if(!isAddContacts && backImgId >= 0) {
                builder = ContentProviderOperation
                        .newUpdate(
                                ContentUris
                                        .withAppendedId(
                                                ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                                backImgId)
                        );
            } else {
                builder = ContentProviderOperation
                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                builder.withValue("last_modified_time", now);
            }
            builder.withValue("contact_id", contactId);
            builder.withValue("content_mimetype", 13);
            builder.withValue("data1", backSideImg);
            builder.withValue("data2", backSideOrgImg); // 关联原始图
            builder.withValue("data4", rotation); // 角度
            Util.logDebug("EditContactActivity2", "mBackSideImg=" + backSideImg + 
                    "  mBackSideOrgImg=" + backSideOrgImg + " mBackImageRotate="
                    + rotation);
            operations.add(builder.build());
        }


        // Mark the best-filled organization as the pending one
        ArrayList<ContactHolder> orgs = new ArrayList<ContactHolder>();
        // Each non-empty organization is reset to not pending and scored. Example: company and job
        // title filled, department empty, gives index 2.
        for (ContactEntry ce : contactEntries) {
            ce.readDataFromView();
            if (ce.type == 4
                    && !ce.isDeleted() && !ce.isBlank()) {
                ce.setPendingFlag(false);
                // State 0 is raised to 2 before the operations are built in the next loop.
                if (ce.getState() == 0) {
                    ce.setState(2);
                }
                ContactHolder ch = new ContactHolder();
                ch.entity = ce;
                OrganizationEntity org = (OrganizationEntity) ce;
                ch.index = Util.countFilledFields(org.company, org.jobTitle,
                        org.department);
                orgs.add(ch);
            }
        }
        if (orgs.size() > 0) {
            // Collections.sort is stable, so tied entries keep their list order; only the first
            // after sorting gets the flag.
            Collections.sort(orgs, new DescendingCountComparator(this));
            ContactHolder ch = orgs.get(0);
            ch.entity.setPendingFlag(true);
        }
        String name_data = null;
        String fallbackName = null;
        String title = null;
        String company = null;
        String lastName = null, firstName = null, defFamilyName = null, defGivenName = null;
        int nameFlag = 0;
        boolean hasName = false;
        for (ContactEntry ce : contactEntries) {
            ce.readDataFromView();
            logger.debug("Save " + ce.dataText + "  type " + ce.type + "  " + ce.labelType + " "  +ce.isDeleted());
            // Every entry yields its operation, deleted ones included; only non-deleted entries
            // feed the name and sort fields below.
            ContentProviderOperation op = ce.toOperation(contactId);
            if (op != null) {
                operations.add(op);
            }

            if (!ce.isDeleted()) {
                int type = ce.type;
                switch (type) {
                    case 1:
                        name_data = ce.getData();
                        accountInfo = (NameEntity) ce;
                        accountInfo.setFocusHandling(true);
                        // nameFlag decides later whether the pinyin sort keys are rewritten; an
                        // unchanged name leaves them as stored.
                        nameFlag = (ce.isModified() || ce.isInserted()) ? 1 : 0;
                        logger.debug(".>>>>>>" + name_data);
                        lastName = accountInfo.lastName;
                        firstName = accountInfo.firstName;
                        defFamilyName = accountInfo.familyNamePhonetic;
                        defGivenName = accountInfo.givenNamePhonetic;
                        if (!TextUtils.isEmpty(name_data)) {
                            hasName = true;
                        }
                        break;
                    case 4:
                        // Only the special organization supplies the company used for the company
                        // sort key.
                        if (ce.isSpecial()) {
                            company = ((OrganizationEntity) ce).getCompany();
                        }

                        break;
                    case 2:
                    case 5:
                        // The first non-empty entry of type 2 or 5 becomes the fallback display
                        // text.
                        if (TextUtils.isEmpty(fallbackName)) {
                            fallbackName = ce.dataText;
                        }
                        break;
                    case 9:
                        title = ce.dataText;
                        break;
                }
            }
        }
        // Cached image paths are written only for new cards; an edit never adds these rows.
        if (isAddContacts) {
            if (cachedBigHeadPath != null || cachedThumbPath != null) {
                ContentProviderOperation.Builder imgBuilder = ContentProviderOperation
                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                values.clear();
                values.put("contact_id", contactId);
                values.put("content_mimetype", 16);
                if (cachedBigHeadPath != null) {
                    values.put("data2", cachedBigHeadPath);
                }
                if (cachedThumbPath != null) {
                    values.put("data1", cachedThumbPath);
                }
                imgBuilder.withValues(values);
                operations.add(imgBuilder.build());
            }
        }
        if (isAddContacts && hyperCardId != null) {
            Util.logInfo("EditContactActivity2", "save userId=" + hyperCardId);
            ContentProviderOperation.Builder imgBuilder = ContentProviderOperation
                    .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            values.clear();
            values.put("contact_id", contactId);
            values.put("content_mimetype", 19);
            values.put("data1", hyperCardId);
            // A positive timestamp marks the hyper card with data2 and data3 set to 1; otherwise
            // data2 is 0.
            if (hyperCardTimestamp > 0) {
                values.put("data2", 1);
                values.put("data3", 1);
            } else {
                values.put("data2", 0);
            }
            values.put("last_modified_time", hyperCardTimestamp);
            imgBuilder.withValues(values);
            operations.add(imgBuilder.build());
            try {
                // Runs before the batch below is applied; a failure here is logged and does not
                // stop the save.
                BlockedIMApi.addBuddy(hyperCardId, ccheckSource, false);
            } catch (BaseException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(cachedHeadPath) && isAddContacts) {
            ContentProviderOperation.Builder imgBuilder = ContentProviderOperation
                    .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            values.clear();
            values.put("contact_id", contactId);
            values.put("content_mimetype", 8);
            values.put("data1", cachedHeadPath);
            values.put("last_modified_time", System.currentTimeMillis());
            imgBuilder.withValues(values);
            operations.add(imgBuilder.build());
        }
        // Removes every mimetype 20 row of this card when hasVcf is set.
        if (hasVcf) {
            ContentProviderOperation.Builder imgBuilder = ContentProviderOperation
                    .newDelete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            StringBuilder sb = new StringBuilder();
            sb.append("contact_id=").append(contactId).append(" AND ");
            sb.append("content_mimetype")
                    .append("=")
                    .append(20);
            imgBuilder.withSelection(sb.toString(), null);
            operations.add(imgBuilder.build());
        }
        // A failed batch is only logged; the method still goes on and returns true.
        try {
            getContentResolver()
                    .applyBatch(ProviderSyncHelper.authority, operations);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("applyBatch",e);
        }
        // Without a name, mimetype 1 rows get the title, or the fallback text when the title is
        // empty. With a name, title is reused only as the pinyin source when no sort name can be
        // built.
        if (!hasName) {
            if (TextUtils.isEmpty(title)) {
                title = fallbackName;
            }
            values.clear();
            values.put("data1", title);
            resolver.update(uriPeople, values,
                    "content_mimetype=1", null);
        } else {
            title = fallbackName;
        }
        values.clear();

        if (nameFlag == 1) {
            String defName = null;
            // Pinyin of the typed names replaces the stored phonetic names except in the
            // international build with Japanese locale, where the phonetic fields are kept.
            if (!AppConfig.getInstance().isInternationalVersion()
                    || !RegionHelper.isJapanese()) {
                defFamilyName = Util.toPinyin(lastName, true);
                defGivenName = Util.toPinyin(firstName, false);
            }
            // Latin names sort given name first, other names family name first.
            if ((Util.isLatinName(lastName))
                    && (Util.isLatinName(firstName))) {
                defName =
                        (TextUtils.isEmpty(defGivenName) ? "" : defGivenName)
                                + (TextUtils.isEmpty(defFamilyName) ? "" : defFamilyName);
            } else {
                defName =
                        (TextUtils.isEmpty(defFamilyName) ? "" : defFamilyName)
                                + (TextUtils.isEmpty(defGivenName) ? "" : defGivenName);
            }
            // An empty sort name falls back to the pinyin of the title or fallback text.
            if (TextUtils.isEmpty(defName)) {
                defName = Util.toPinyin(title, false);
            }

            values.put("sort_given_name_pinyin", defGivenName + defFamilyName);
            values.put("sort_family_name_pinyin", defFamilyName + defGivenName);
            values.put("sort_name_pinyin", defName);
        }
        company = Util.normalizeCompany(company);
        // Written on every save, whether or not the name changed.
        values.put("sort_comapny_pinyin", Util.toSortKey(company));
        resolver.update(uriCard, values, null, null);
        saveGroups(groups, isAddContacts);
        // Group links and sync state are written after the card and data rows so they refer to the
        // final contactId.
        ProviderSyncHelper.updateSyncState(getApplicationContext(), contactId, 3, true);
        if (isAddContacts) {
            UploadInfoUtil.onCardAdded(getApplicationContext(), contactId);
        }
        ContactSyncUtil.updateSearchByCid(getContentResolver(), contactId, cid);
        if (isAddContacts) {
            BcrApplication.sDefaultId = contactId;
        }
        return true;
    }

    @Override
    public void onSkip() {
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onTimeout(int code) {
    }

    @Override
    public void onReply(int code, HierarchyItem outMessage, HierarchyItem inMessage) {
    }

    @Override
    public void onBundle(int code, Bundle outMessage) {
    }

    void onDefaultAction() {

    }

    final Activity getActivity2() {
        return this;
    }
}
