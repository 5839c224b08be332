/*
 * Compares a card update, parsed from a vCard file in the update directory, with the contact
 * stored under the same id, and lets the user apply or ignore the differences. LoadTask runs on a
 * worker thread and parses both cards, and compareDetails reduces each pair of field lists so that
 * new lists hold only what the update adds, old lists only what the update lacks, and kept lists
 * what both share. buildCompareView turns each non-empty category into an UpdateItemGroup in the
 * update, add or delete section. On update, UpdateTask calls buildUpdatedCard, which merges the
 * kept lists with each group's checked entries and saves the result under the existing contact id;
 * IgnoreTask discards the update instead. All three tasks report progress only through handler
 * message codes, which onStop removes.
 */
package com.pelrofen.camcard.cardupdate;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.api.Md5Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardholder.UnZipCardFileActivity;
import com.pelrofen.camcard.cardupdate.view.DividerView;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.entity.CardUpdateEntity;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.ContactManager;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.VCardUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.vcard.VCardEntry.EmailData;
import com.pelrofen.vcard.VCardEntry.EventData;
import com.pelrofen.vcard.VCardEntry.ImData;
import com.pelrofen.vcard.VCardEntry.NameData;
import com.pelrofen.vcard.VCardEntry.NickNameData;
import com.pelrofen.vcard.VCardEntry.OrganizationData;
import com.pelrofen.vcard.VCardEntry.PhoneData;
import com.pelrofen.vcard.VCardEntry.PhotoData;
import com.pelrofen.vcard.VCardEntry.PostalData;
import com.pelrofen.vcard.VCardEntry.SnsData;
import com.pelrofen.vcard.VCardEntry.WebSiteData;
import app.card.render.CardRenderer;
import app.template.Template;
import ui.progress.ProgressDialog2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment arguments must carry "contact_id" and a serialized "cardUpdateEntity"; onCreate reads
 * both and uses the entity at once, and onCreateView starts loading with its VCF id.
 */
public class CardUpdateCompareFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Describes the pending update; its VCF id names the update directory and the message rows
     * touched here, and its msgId and robotMsgId are used when the update is applied or ignored.
     */
    private CardUpdateEntity cardUpdateEntity = null;

    /**
     * Id of the stored contact being compared and overwritten; -1 when the argument is missing,
     * from the default in onCreate.
     */
    private long contactId;
    /**
     * Card parsed from the update's card.vcf; every new* value comes from it, and buildUpdatedCard
     * mutates and returns this same object as the card to save.
     */
    private VCardEntry localEntry;
    /**
     * Card filled from the stored contact through VCardUtil; every old* value, the stored image
     * angles and the stored name come from it.
     */
    private VCardEntry remoteEntry;

    /**
     * Avatar photos written to the saved card; compareDetails fills it with the update's photos
     * when the first avatars match by MD5, and buildUpdatedCard replaces it with the avatar
     * group's checked photos when any are checked.
     */
    List<VCardEntry.PhotoData> keptPhotos = new ArrayList<VCardEntry.PhotoData>();
    /**
     * Set to the update's front image name only when compareDetails judges both front images
     * equal; a non-null value suppresses the front group and makes buildUpdatedCard keep the
     * stored image name.
     */
    String sameFrontPhoto = null;
    /**
     * Same rule as sameFrontPhoto for the back image, using the back angles.
     */
    String sameBackPhoto = null;

    //Keep
    ArrayList<SnsData> keptSnsList = new ArrayList<SnsData>();
    /**
     * Each kept list starts with the entries compareDetails matched on both cards, and
     * buildUpdatedCard appends the entries checked in the matching group before writing the list
     * to the saved card.
     */
    ArrayList<PhoneData> keptPhoneList = new ArrayList<PhoneData>();
    ArrayList<EmailData> keptEmailList = new ArrayList<EmailData>();
    ArrayList<PostalData> keptPostalList = new ArrayList<PostalData>();
    ArrayList<OrganizationData> keptOrgList = new ArrayList<OrganizationData>();
    ArrayList<ImData> keptImList = new ArrayList<ImData>();
    ArrayList<WebSiteData> keptWebsiteList = new ArrayList<WebSiteData>();

    /**
     * Events whose type is not 3 that matched on both cards, plus checked entries from the type-11
     * group.
     */
    ArrayList<EventData> keptAnniversaryList = new ArrayList<EventData>();
    /**
     * Type-3 events that matched on both cards, plus checked entries from the type-99 group;
     * buildUpdatedCard appends these after keptAnniversaryList in the saved event list.
     */
    ArrayList<EventData> addedAnniversaryList = new ArrayList<EventData>();

    ArrayList<NickNameData> keptNickNames = new ArrayList<NickNameData>();

    /**
     * Update's front image name; buildUpdatedCard replaces it with a fresh time-based name when
     * the new image is chosen and copied.
     */
    String newFrontPhoto = null;
    String newBackPhoto = null;
    /**
     * After compareDetails each new list holds only update entries that matched nothing on the
     * stored card; a list is null when the update has no entries of that kind.
     */
    List<VCardEntry.PhotoData> newPhotoList = null;
    List<SnsData> newSnsList = null;
    List<PhoneData> newPhoneList = null;
    List<EmailData> newEmailList = null;
    List<PostalData> newPostalList = null;
    List<OrganizationData> newOrgList = null;
    List<ImData> newImList = null;
    List<WebSiteData> newWebsiteList = null;
    List<EventData> newAnniversaryList = null;
    List<EventData> newSpecialEventList = null;
    List<NickNameData> newNickNames = null;

    /**
     * After compareDetails each old list holds only stored entries that matched nothing in the
     * update, so it drives the delete section when the new list is empty.
     */
    List<PhotoData> oldPhotoList = null;
    /**
     * Stored contact's name; buildUpdatedCard sets it on the saved card after clearing the
     * update's name.
     */
    NameData nameData = null;
    String oldFrontPhoto = null;
    String oldBackPhoto = null;
    List<SnsData> oldSnsList = null;
    List<PhoneData> oldPhoneList = null;
    List<EmailData> oldEmailList = null;
    List<PostalData> oldPostalList = null;
    List<OrganizationData> oldOrgList = null;
    List<ImData> oldImList = null;
    List<WebSiteData> oldWebsiteList = null;
    List<EventData> oldAnniversaryList = null;
    List<EventData> oldSpecialEventList = null;
    List<NickNameData> oldNickNames = null;

    /**
     * Every group built by buildCompareView, in display order; buildUpdatedCard walks it and
     * collects checked data by each group's type code.
     */
    List<UpdateItemGroup> itemGroups = new ArrayList<UpdateItemGroup>();
    /**
     * Set only when the avatar category produced a group; the front and back references below are
     * read by buildUpdatedCard to decide which image is saved.
     */
    UpdateItemGroup avatarItem = null;
    UpdateItemGroup frontItem = null;
    UpdateItemGroup backItem = null;
    UpdateItemGroup nickItem = null;
    UpdateItemGroup specialEventItem = null;
    /**
     * Update section for categories present on both cards; contentLayout wraps it and is hidden
     * when the update count is zero.
     */
    private LinearLayout itemLayout;
    private LinearLayout contentLayout;
    private TextView itemCountView;

    /**
     * Add section for categories only the update has; hidden when the add count is zero.
     */
    private LinearLayout addItemLayout;
    private LinearLayout addContentLayout;
    private TextView addCountView;

    /**
     * Delete section for categories only the stored contact has; hidden when the delete count is
     * zero.
     */
    private LinearLayout deleteItemLayout;
    private LinearLayout deleteContentLayout;
    private TextView deleteCountView;

    /**
     * Application context captured in onAttach; the worker tasks use it for content resolver,
     * files and messages.
     */
    Context appContext;

    ProgressDialog2 helper;
    /**
     * Receives progress codes from the worker threads; each task sends 1 before its work and 2
     * after it, followed by 3 from LoadTask or 6 from UpdateTask and IgnoreTask.
     */
    Handler handler = new CardUpdateCompareHandler(this);
    /**
     * Passed to every UpdateItemGroup created in buildCompareView.
     */
    ItemChangeListener itemListener = new CardUpdateCompareItemListener(this);

    /**
     * Parses and compares the two cards off the main thread; the fields it writes through
     * compareDetails are read later by buildCompareView and buildUpdatedCard.
     */
    class LoadTask implements Runnable {
        private String vcfId;

        public LoadTask(String vcfId) {
            this.vcfId = vcfId;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(1);
            // An update stored as <id>/<id>.vcf is renamed to <id>/card.vcf so the parse below
            // reads one fixed name; the rename result is not checked, and if no card.vcf exists
            // afterwards the parse returns null.
            File oldFile = new File(CardUpdateHelper.CARD_UPDATE_DIR + vcfId + "/" + vcfId + ".vcf");
            if (oldFile.exists()) {
                File newFile = new File(CardUpdateHelper.CARD_UPDATE_DIR + vcfId + "/" + "card.vcf");
                oldFile.renameTo(newFile);
            }

            // If either card is null, compareDetails is skipped and every old and new list stays
            // null, which isEmpty treats as empty.
            localEntry = parseVCardFile(CardUpdateHelper.CARD_UPDATE_DIR + vcfId + "/" + "card.vcf");
            remoteEntry = VCardUtil.fillEntryFromContact(appContext, contactId, null);

            if (localEntry != null && remoteEntry != null) {
                compareDetails();
            }
            // Codes 2 and 3 are sent whether or not the comparison ran.
            handler.sendEmptyMessage(2);
            handler.sendEmptyMessage(3);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers only request code 123, the one UpdateTask uses; it checks the live permission
        // state for READ_CONTACTS rather than grantResults, and commits the contact once,
        // returning at the first match.
        if (requestCode == 123 && grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (TextUtils.equals(permissions[i], Manifest.permission.READ_CONTACTS)) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        new ContactManager(appContext).commitContact(contactId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Applies the update on a worker thread: saves the merged card over the stored contact, then
     * removes the update's message, files and records.
     */
    class UpdateTask implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);

            try {
                // Looked up before saving; a non-empty result later triggers the READ_CONTACTS
                // request whose grant commits the contact.
                String prevName = new ContactManager(appContext).getSystemContactId(contactId);
                // Relies on buildCompareView having run, since the merged card depends on the
                // check states of the groups it created.
                VCardEntry entry = buildUpdatedCard();

                //check to see if current contact is chat contact
                String uid = ChatHelper.getUserIdByCardId(appContext, contactId);
                // A chat user id found for this card id is copied onto the merged card before it
                // is saved.
                if (!TextUtils.isEmpty(uid))
                    entry.setUid(uid);

                entry.setCardState(4);

                // The merged card is saved under the existing contactId, so the stored contact
                // receives the merged fields.
                ContactSyncUtil.saveContactFull(entry, contactId,
                        appContext.getContentResolver(), appContext,
                        Util.RecognizieType.UNKNOWN, null, false,
                        false);
                // Sets a card-image thumbnail as the contact's avatar only when the merged card
                // has no photos of its own.
                saveCardPhoto(entry, contactId);

                UnZipCardFileActivity.notifyCardChanged(appContext.getApplicationContext(), contactId);

                if (!TextUtils.isEmpty(prevName)) {
                    Log.d(TAG, "updateNewCard replaceCamCardContact2SystemContact contact_id:" + contactId);
                    // Permission result arrives in onRequestPermissionsResult under code 123,
                    // which then commits the contact through ContactManager.
                    PermissionRequester.requestPermission(CardUpdateCompareFragment2.this,
                            Manifest.permission.READ_CONTACTS,
                            123,
                            false,
                            getString(R.string.cc659_open_contacts_permission_warning));
                }



                // Cleanup runs only when every step above succeeded; an exception skips it and
                // leaves the update files and message in place.
                MessageUtil.markProcessedByData1(appContext, cardUpdateEntity.mVCF_ID);
                CardUpdateHelper.deleteUpdateFiles(cardUpdateEntity.mVCF_ID);
                CardUpdateHelper.removeMessage((BcrApplication) appContext.getApplicationContext(), cardUpdateEntity.msgId);

                // Feedback is reported only for updates that arrived with a robot message id.
                if(cardUpdateEntity.robotMsgId!=null){
                    MsgFeedbackEntity msgFeedbackEntity=new MsgFeedbackEntity(cardUpdateEntity.robotMsgId,"UM01","Update");
                    ColorResolver.reportUpdate((android.app.Application) appContext.getApplicationContext(),msgFeedbackEntity);
                }


            } catch (Exception e) {
                // Failures are only logged; codes 2 and 6 are still sent below.
                Log.e(TAG, "e.getMessage()=" + e.getMessage());
            }

            handler.sendEmptyMessage(2);
            handler.sendEmptyMessage(6);
        }

    }

    /**
     * Places each category in at most one section: add when only the update has entries, delete
     * when only the stored contact has them, update when both do. Counts add list sizes, except
     * the avatar, special events and the two card images, which count one each. Example: new
     * phones [B] and old phones [C] give one update group counting 1, and new emails [E] with no
     * stored emails give an add group counting 1.
     */
    void buildCompareView() {
        // Each flag stays true until its section gets a group; every later group in that section
        // is preceded by a one-pixel gray divider.
        boolean addItemEmpty = true;
        boolean deleteItemEmpty = true;
        boolean itemEmpty = true;
        DownloadUtil.logInfo(TAG, "builderView");

        int updateCount = 0;
        int addCount = 0;
        int deleteCount = 0;


        // The avatar is first in every section, so it never needs a divider; its type code 15 is
        // the one buildUpdatedCard reads photo data for.
        if (isEmpty(oldPhotoList) && !isEmpty(newPhotoList)) {
            String labelAvatar = getString(R.string.c_update_card_title_avatar);
            UpdateItemGroup item = new UpdateItemGroup(contactId, labelAvatar, 15,
                    null, newPhotoList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);
            avatarItem = item;
            addItemEmpty = false;
            addCount++;
        } else if (!isEmpty(oldPhotoList) && isEmpty(newPhotoList)) {
            String labelAvatar = getString(R.string.c_update_card_title_avatar);
            UpdateItemGroup item = new UpdateItemGroup(contactId, labelAvatar, 15,
                    oldPhotoList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            avatarItem = item;
            deleteItemEmpty = false;
            deleteCount++;
        } else if (isEmpty(keptPhotos) && !isEmpty(oldPhotoList) && !isEmpty(newPhotoList)) {
            String labelAvatar = getString(R.string.c_update_card_title_avatar);
            UpdateItemGroup item = new UpdateItemGroup(contactId, labelAvatar, 15,
                    oldPhotoList, newPhotoList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            avatarItem = item;
            itemEmpty = false;
            updateCount++;
        }

        // Type codes given to groups here are the ones buildUpdatedCard switches on to collect
        // checked data, so a new category needs the same code in both places.
        if (isEmpty(oldOrgList) && !isEmpty(newOrgList)) {

            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;


            String label = getString(R.string.label_org);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 4,
                    null, newOrgList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);
            addCount += sizeOf(newOrgList);
        } else if (!isEmpty(oldOrgList) && isEmpty(newOrgList)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;

            String label = getString(R.string.label_org);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 4,
                    oldOrgList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            deleteCount += sizeOf(oldOrgList);
        } else if (!isEmpty(oldOrgList) && !isEmpty(newOrgList)) {

            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;


            String label = getString(R.string.label_org);

            // With exactly one unmatched organisation on each side and the same company name, the
            // label narrows to what differs. Example: same company, different departments and same
            // titles gives the department label; different departments and titles gives the
            // combined label; a different company keeps the generic label.
            if (oldOrgList.size() == 1 && newOrgList.size() == 1) {
                OrganizationData oldData = oldOrgList.get(0);
                OrganizationData newData = newOrgList.get(0);

                if (CardExchangeUtil.isSameString(oldData.companyName, newData.companyName)) {
                    if (!CardExchangeUtil.isSameString(oldData.departmentName, newData.departmentName)) {
                        label = !CardExchangeUtil.isSameString(oldData.titleName, newData.titleName)
                                ? getString(R.string.cc_633_department_and_title)
                                : getString(R.string.department);
                    } else if (!CardExchangeUtil.isSameString(oldData.titleName, newData.titleName)) {
                        label = getString(R.string.jobtitle);
                    }
                }
            }

            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 4,
                    oldOrgList, newOrgList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            // Count follows the new list size, so two stored organisations replaced by one new one
            // count 1.
            updateCount += sizeOf(newOrgList);
        }


        if (isEmpty(oldPhoneList) && !isEmpty(newPhoneList)) {
            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            String label = getString(R.string.label_phone);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 2,
                    null, newPhoneList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);
            addCount += sizeOf(newPhoneList);
        } else if (!isEmpty(oldPhoneList) && isEmpty(newPhoneList)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;

            String label = getString(R.string.label_phone);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 2,
                    oldPhoneList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);

            deleteCount += sizeOf(oldPhoneList);
        } else if (!isEmpty(oldPhoneList) && !isEmpty(newPhoneList)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;

            String label = getString(R.string.label_phone);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 2,
                    oldPhoneList, newPhoneList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            updateCount += sizeOf(newPhoneList);

        }

        // Email, address, IM and website blocks repeat the organisation pattern with type codes 5,
        // 3, 6 and 7.
        if (isEmpty(oldEmailList) && !isEmpty(newEmailList)) {
            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            String label = getString(R.string.label_email);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 5,
                    null, newEmailList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);

            addCount += sizeOf(newEmailList);
        } else if (!isEmpty(oldEmailList) && isEmpty(newEmailList)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;


            String label = getString(R.string.label_email);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 5,
                    oldEmailList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);

            deleteCount += sizeOf(oldEmailList);
        } else if (!isEmpty(oldEmailList) && !isEmpty(newEmailList)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;

            String label = getString(R.string.label_email);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 5,
                    oldEmailList, newEmailList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            updateCount += sizeOf(newEmailList);
        }
        if (isEmpty(oldPostalList) && !isEmpty(newPostalList)) {
            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            String label = getString(R.string.label_address);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 3,
                    null, newPostalList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);

            addCount += sizeOf(newPostalList);
        } else if (!isEmpty(oldPostalList) && isEmpty(newPostalList)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;

            String label = getString(R.string.label_address);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 3,
                    oldPostalList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            deleteCount += sizeOf(oldPostalList);
        } else if (!isEmpty(oldPostalList) && !isEmpty(newPostalList)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;

            String label = getString(R.string.label_address);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 3,
                    oldPostalList, newPostalList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            updateCount += sizeOf(newPostalList);

        }
        if (isEmpty(oldImList) && !isEmpty(newImList)) {
            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            String label = getString(R.string.label_im);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 6,
                    null, newImList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);

            addCount += sizeOf(newImList);
        } else if (!isEmpty(oldImList) && isEmpty(newImList)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;

            String label = getString(R.string.label_im);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 6,
                    oldImList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            deleteCount += sizeOf(oldImList);
        } else if (!isEmpty(oldImList) && !isEmpty(newImList)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;

            String label = getString(R.string.label_im);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 6,
                    oldImList, newImList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            updateCount += sizeOf(newImList);
        }
        if (isEmpty(oldWebsiteList) && !isEmpty(newWebsiteList)) {
            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            String label = getString(R.string.label_web);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 7,
                    null, newWebsiteList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);
            addCount += sizeOf(newWebsiteList);
        } else if (!isEmpty(oldWebsiteList) && isEmpty(newWebsiteList)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;

            String label = getString(R.string.label_web);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 7,
                    oldWebsiteList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            deleteCount += sizeOf(oldWebsiteList);

        } else if (!isEmpty(oldWebsiteList) && !isEmpty(newWebsiteList)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;

            String label = getString(R.string.label_web);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 7,
                    oldWebsiteList, newWebsiteList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            updateCount += sizeOf(newWebsiteList);

        }

        // Anniversary groups use code 11 and hold only events whose type is not 3, as split in
        // compareDetails.
        if (isEmpty(oldAnniversaryList) && !isEmpty(newAnniversaryList)) {
            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            String label = getString(R.string.cc_62_edit_anniversary);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 11,
                    null, newAnniversaryList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);
            addCount += sizeOf(newAnniversaryList);
        } else if (!isEmpty(oldAnniversaryList) && isEmpty(newAnniversaryList)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;

            String label = getString(R.string.cc_62_edit_anniversary);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 11,
                    oldAnniversaryList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            deleteCount += sizeOf(oldAnniversaryList);
        } else if (!isEmpty(oldAnniversaryList) && !isEmpty(newAnniversaryList)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;

            String label = getString(R.string.cc_62_edit_anniversary);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 11,
                    oldAnniversaryList, newAnniversaryList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            updateCount += sizeOf(newAnniversaryList);

        }

        if (isEmpty(oldSpecialEventList) && !isEmpty(newSpecialEventList)) {

            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            // Special events, the type-3 events, use the second label of the event-type array and
            // code 99, and count one however many entries the group holds.
            String label = getResources().getStringArray(R.array.type_eventday_label)[1];
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 99,
                    null, newSpecialEventList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);
            specialEventItem = item;
            addCount++;

        } else if (!isEmpty(oldSpecialEventList) && isEmpty(newSpecialEventList)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;

            String label = getResources().getStringArray(R.array.type_eventday_label)[1];
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 99,
                    oldSpecialEventList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            specialEventItem = item;
            deleteCount++;
        } else if (!isEmpty(oldSpecialEventList) && !isEmpty(newSpecialEventList)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;

            String label = getResources().getStringArray(R.array.type_eventday_label)[1];
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 99,
                    oldSpecialEventList, newSpecialEventList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            specialEventItem = item;
            updateCount++;
        }

        // Social network groups use code 10 and count by list size.
        if (isEmpty(oldSnsList) && !isEmpty(newSnsList)) {
            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            String label = getString(R.string.label_sns);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 10,
                    null, newSnsList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);
            addCount += sizeOf(newSnsList);
        } else if (!isEmpty(oldSnsList) && isEmpty(newSnsList)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;

            String label = getString(R.string.label_sns);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 10,
                    oldSnsList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            deleteCount += sizeOf(oldSnsList);
        } else if (!isEmpty(oldSnsList) && !isEmpty(newSnsList)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;



            String label = getString(R.string.label_sns);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 10,
                    oldSnsList, newSnsList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            updateCount += sizeOf(newSnsList);
        }

        // Nickname groups use code 9; the reference in nickItem is set in every branch.
        if (isEmpty(oldNickNames) && !isEmpty(newNickNames)) {
            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            String label = getString(R.string.label_nick);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 9,
                    null, newNickNames, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);
            nickItem = item;

            addCount += sizeOf(newNickNames);
        } else if (!isEmpty(oldNickNames) && isEmpty(newNickNames)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;


            String label = getString(R.string.label_nick);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 9,
                    oldNickNames, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            nickItem = item;
            deleteCount += sizeOf(oldNickNames);
        } else if (!isEmpty(oldNickNames) && !isEmpty(newNickNames)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;

            String label = getString(R.string.label_nick);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 9,
                    oldNickNames, newNickNames, false, itemListener);
            item.createView(getActivity(), itemLayout);
            nickItem = item;
            itemGroups.add(item);
            updateCount += sizeOf(newNickNames);
        }

        // Front image goes to delete when only the stored contact has one, to add when only the
        // update does, and to update when both exist and compareDetails did not mark them equal.
        // Stored images come from the card image directory with the stored angle, new ones from
        // frontImage.jpg in the update directory with the update's angle.
        if (!TextUtils.isEmpty(oldFrontPhoto) && TextUtils.isEmpty(newFrontPhoto)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;

            List<ImageSource> oldImageSourceList = new ArrayList<ImageSource>();
            ImageSource imageSource = new ImageSource(PathConstants.CARD_IMAGE_DIR + oldFrontPhoto, remoteEntry.getAngle());
            oldImageSourceList.add(imageSource);


            String label = getString(R.string.c_text_update_label_front);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 12,
                    oldImageSourceList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            frontItem = item;
            deleteCount++;
        } else if (!TextUtils.isEmpty(newFrontPhoto) && TextUtils.isEmpty(oldFrontPhoto)) {
            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            String label = getString(R.string.c_text_update_label_front);

            List<ImageSource> imageSourceList = new ArrayList<ImageSource>();
            // New front image is read from the update directory, not from the name in
            // newFrontPhoto; only its presence is tested from the card.
            ImageSource imageSource = new ImageSource(CardUpdateHelper.CARD_UPDATE_DIR + cardUpdateEntity.getVCF_ID() + "/frontImage.jpg", localEntry.getAngle());
            imageSourceList.add(imageSource);

            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 12,
                    null, imageSourceList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);
            frontItem = item;
            addCount++;
        } else if (sameFrontPhoto == null && !TextUtils.isEmpty(newFrontPhoto) && !TextUtils.isEmpty(oldFrontPhoto)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;

            List<ImageSource> oldImageSourceList = new ArrayList<ImageSource>();
            ImageSource oldSource = new ImageSource(PathConstants.CARD_IMAGE_DIR + oldFrontPhoto, remoteEntry.getAngle());
            oldImageSourceList.add(oldSource);

            List<ImageSource> imageSourceList = new ArrayList<ImageSource>();
            ImageSource newSource = new ImageSource(CardUpdateHelper.CARD_UPDATE_DIR + cardUpdateEntity.getVCF_ID() + "/frontImage.jpg", localEntry.getAngle());
            imageSourceList.add(newSource);
            String label = getString(R.string.c_text_update_label_front);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 12,
                    oldImageSourceList, imageSourceList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);
            frontItem = item;
            updateCount++;
        }

        // Back image follows the same three cases as the front, with backImage.jpg, the back
        // angles and code 13.
        if (!TextUtils.isEmpty(oldBackPhoto) && TextUtils.isEmpty(newBackPhoto)) {
            if (!deleteItemEmpty)
                deleteItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            deleteItemEmpty = false;

            List<ImageSource> oldImageSourceList = new ArrayList<ImageSource>();
            ImageSource imageSource = new ImageSource(PathConstants.CARD_IMAGE_DIR + oldBackPhoto, remoteEntry.getBackAngle());
            oldImageSourceList.add(imageSource);

            String label = getString(R.string.c_text_update_label_back);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 13,
                    oldImageSourceList, null, true, itemListener);
            item.createView(getActivity(), deleteItemLayout);
            itemGroups.add(item);
            backItem = item;
            deleteCount++;
        } else if (!TextUtils.isEmpty(newBackPhoto) && TextUtils.isEmpty(oldBackPhoto)) {
            if (!addItemEmpty)
                addItemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            addItemEmpty = false;

            List<ImageSource> sourceList = new ArrayList<ImageSource>();
            ImageSource source = new ImageSource(CardUpdateHelper.CARD_UPDATE_DIR + cardUpdateEntity.getVCF_ID() + "/backImage.jpg", localEntry.getBackAngle());
            sourceList.add(source);

            String label = getString(R.string.c_text_update_label_back);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 13,
                    null, sourceList, false, itemListener);
            item.createView(getActivity(), addItemLayout);
            itemGroups.add(item);
            backItem = item;
            addCount++;
        } else if (sameBackPhoto == null && !TextUtils.isEmpty(newBackPhoto) && !TextUtils.isEmpty(oldBackPhoto)) {
            if (!itemEmpty)
                itemLayout.addView(new DividerView(getActivity(), 1, R.color.color_gray));
            itemEmpty = false;

            List<ImageSource> oldSourceList = new ArrayList<ImageSource>();
            ImageSource oldSource = new ImageSource(PathConstants.CARD_IMAGE_DIR + oldBackPhoto, remoteEntry.getBackAngle());
            oldSourceList.add(oldSource);


            List<ImageSource> sourceList = new ArrayList<ImageSource>();
            ImageSource source = new ImageSource(CardUpdateHelper.CARD_UPDATE_DIR + cardUpdateEntity.getVCF_ID() + "/backImage.jpg", localEntry.getBackAngle());
            sourceList.add(source);

            String label = getString(R.string.c_text_update_label_back);
            UpdateItemGroup item = new UpdateItemGroup(contactId, label, 13,
                    oldSourceList, sourceList, false, itemListener);
            item.createView(getActivity(), itemLayout);
            itemGroups.add(item);

            backItem = item;

            updateCount++;
        }

        // Each section is hidden when its count is zero and otherwise titled with a plural string
        // filled with that count.
        Resources res = getResources();
        if (updateCount > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            itemCountView.setText(res.getQuantityString(R.plurals.c_text_update_label_count,
                    updateCount, updateCount));
        } else {
            contentLayout.setVisibility(View.GONE);
        }

        if (addCount > 0) {
            addContentLayout.setVisibility(View.VISIBLE);
            addCountView.setText(res.getQuantityString(R.plurals.c_text_add_label_count,
                    addCount, addCount));
        } else {
            addContentLayout.setVisibility(View.GONE);
        }

        if (deleteCount > 0) {
            deleteContentLayout.setVisibility(View.VISIBLE);
            deleteCountView.setText(res.getQuantityString(R.plurals.c_text_delete_label_count,
                    deleteCount, deleteCount));
        } else {
            deleteContentLayout.setVisibility(View.GONE);
        }

        // With no differences at all, the update's message is marked processed and code 6 is sent
        // without any user action.
        if (updateCount <= 0 && addCount <= 0 && deleteCount <= 0) {
            MessageUtil.markProcessedByData1(appContext, cardUpdateEntity.mVCF_ID);
            handler.sendEmptyMessage(6);
        }
    }


    /**
     * Splits both cards into per-category lists, decides whether card images and avatars match,
     * and reduces each pair of lists to their differences. For every new entry, the first similar
     * old entry is recorded as kept and removed from the old list; a second pass removes one
     * similar new entry per kept entry. Example: new phones [A, B] and stored phones [A2, C],
     * where A and A2 compare equal, leave kept [A2], old [C] and new [B].
     */
    void compareDetails() {

        Log.i(TAG, "compareDetail");
        //new card
        newSnsList = localEntry.getSnsList();
        newPhoneList = localEntry.getPhoneList();
        newEmailList = localEntry.getEmailList();
        newPostalList = localEntry.getPostalList();
        newOrgList = localEntry.getOrganizationList();
        newImList = localEntry.getImList();
        newWebsiteList = localEntry.getWebsiteList();

        // Update events of type 3 go to the special list and all others to the anniversary list;
        // each list stays null when no event lands in it.
        List<VCardEntry.EventData> events = localEntry.getAnniversaryList();
        newAnniversaryList = null;
        newSpecialEventList = null;

        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                EventData eventData = events.get(i);
                if (eventData.type == 3) {
                    if (newSpecialEventList == null) {
                        newSpecialEventList = new ArrayList<VCardEntry.EventData>();
                    }
                    newSpecialEventList.add(eventData);
                } else {
                    if (newAnniversaryList == null) {
                        newAnniversaryList = new ArrayList<VCardEntry.EventData>();
                    }
                    newAnniversaryList.add(eventData);
                }
            }
        }

        newNickNames = localEntry.getNickNames();


        //old card
        oldSnsList = remoteEntry.getSnsList();
        oldPhoneList = remoteEntry.getPhoneList();
        oldEmailList = remoteEntry.getEmailList();
        oldPostalList = remoteEntry.getPostalList();
        oldOrgList = remoteEntry.getOrganizationList();
        oldImList = remoteEntry.getImList();
        oldWebsiteList = remoteEntry.getWebsiteList();

        // Stored events are split by the same type-3 rule so the two sides compare like with like.
        List<VCardEntry.EventData> oldevents = remoteEntry.getAnniversaryList();
        oldAnniversaryList = null;
        oldSpecialEventList = null;

        if (oldevents != null) {
            for (int i = 0; i < oldevents.size(); i++) {
                EventData eventData = oldevents.get(i);
                if (eventData.type == 3) {
                    if (oldSpecialEventList == null) {
                        oldSpecialEventList = new ArrayList<VCardEntry.EventData>();
                    }
                    oldSpecialEventList.add(eventData);
                } else {
                    if (oldAnniversaryList == null) {
                        oldAnniversaryList = new ArrayList<VCardEntry.EventData>();
                    }
                    oldAnniversaryList.add(eventData);
                }
            }
        }
        oldNickNames = remoteEntry.getNickNames();


        // Stored name captured here so buildUpdatedCard can restore it after clearing the update's
        // name.
        nameData = remoteEntry.getNameData();

        newFrontPhoto = localEntry.getCardPhoto();
        oldFrontPhoto = remoteEntry.getCardPhoto();
        // Images count as equal when file sizes and rotation angles match, without comparing
        // content. Example: both files 120000 bytes and both angles 90 set sameFrontPhoto; since
        // File.length returns 0 for a missing file, two missing files with equal angles also count
        // as equal.
        if (newFrontPhoto != null && oldFrontPhoto != null) {
            File newFile = new File(CardUpdateHelper.CARD_UPDATE_DIR + cardUpdateEntity.getVCF_ID() + "/frontImage.jpg");
            File oldFile = new File(PathConstants.CARD_IMAGE_DIR + oldFrontPhoto);
            if (newFile.length() == oldFile.length() && localEntry.getAngle() == remoteEntry.getAngle()) {
                sameFrontPhoto = newFrontPhoto;
            }
        }

        newBackPhoto = localEntry.getBackPhoto();
        oldBackPhoto = remoteEntry.getBackPhoto();
        if (newBackPhoto != null && oldBackPhoto != null) {
            File newFile = new File(CardUpdateHelper.CARD_UPDATE_DIR + cardUpdateEntity.getVCF_ID() + "/backImage.jpg");
            File oldFile = new File(PathConstants.CARD_IMAGE_DIR + oldBackPhoto);

            Log.i(TAG, "newFile.length()=" + newFile.length() + "  oldFile.length()=" + oldFile.length());
            if (newFile.length() == oldFile.length() && localEntry.getBackAngle() == remoteEntry.getBackAngle()) {
                sameBackPhoto = newBackPhoto;
            }
        }

        newPhotoList = localEntry.getPhotoList();
        oldPhotoList = remoteEntry.getPhotoList();
        // Only the first photo of each card is compared; a match keeps all of the update's photos.
        if (!isEmpty(newPhotoList) && !isEmpty(oldPhotoList)) {
            // The update's first photo is decoded and re-saved once as tempAvatar in the update
            // directory; later loads reuse the existing file instead of re-encoding.
            String path = CardUpdateHelper.CARD_UPDATE_DIR + cardUpdateEntity.mVCF_ID + "/" + "tempAvatar";
            File file = new File(path);
            if (!file.exists()) {
                byte[] data = newPhotoList.get(0).photoBytes;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Util.saveBitmap(path, bitmap);
                if (bitmap != null)
                    bitmap.recycle();

            }
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] newData = new byte[(int) file.length()];
                fis.read(newData);
                Log.i(TAG, "mNewPhotoList.get(0).photoBytes=" + newPhotoList.get(0).photoBytes.length + " mOldPhotoList.get(0).photoBytes=" + oldPhotoList.get(0).photoBytes.length + "  newData=" + newData.length);


                String oldMd5 = Md5Util.bytesMd5(oldPhotoList.get(0).photoBytes);
                String newMd5 = Md5Util.bytesMd5(newData);
                String localMd5 = Md5Util.bytesMd5(newPhotoList.get(0).photoBytes);
                // Avatars match when the MD5 of either the re-saved file or the update's raw bytes
                // equals that of the stored photo, so a match survives whichever byte form the
                // stored contact holds.
                if (TextUtils.equals(newMd5, oldMd5) || TextUtils.equals(localMd5, oldMd5)) {
                    keptPhotos.addAll(newPhotoList);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(fis);
            }


        }

        // Inner loops break right after removing from the list they iterate; continuing a for-each
        // over an ArrayList after removal would throw ConcurrentModificationException.
        if (newOrgList != null && oldOrgList != null) {
            for (OrganizationData newData : newOrgList) {
                for (OrganizationData oldData : oldOrgList) {
                    if (newData.isSimilarTo(oldData)) {
                        keptOrgList.add(newData);
                        oldOrgList.remove(oldData);
                        break;
                    }
                }
            }

            for (OrganizationData keptData : keptOrgList) {
                for (OrganizationData newData : newOrgList) {
                    if (newData.isSimilarTo(keptData)) {
                        newOrgList.remove(newData);
                        break;
                    }
                }
            }
        }

        // Phones match with PhoneNumberUtils.compare, which tolerates formatting differences, and
        // unlike other categories the kept list takes the stored entry, so the stored formatting
        // is what gets saved.
        if (newPhoneList != null && oldPhoneList != null) {
            for (PhoneData newData : newPhoneList) {
                for (PhoneData oldData : oldPhoneList) {
                    if (PhoneNumberUtils.compare(newData.data, oldData.data)) {
                        keptPhoneList.add(oldData);
                        oldPhoneList.remove(oldData);
                        break;
                    }
                }
            }

            for (PhoneData keptData : keptPhoneList) {
                for (PhoneData newData : newPhoneList) {
                    if (PhoneNumberUtils.compare(newData.data, keptData.data)) {
                        newPhoneList.remove(newData);
                        break;
                    }
                }
            }
        }

        if (newEmailList != null && oldEmailList != null) {
            for (EmailData newData : newEmailList) {
                for (EmailData oldData : oldEmailList) {
                    if (newData.isSimilarTo(oldData)) {
                        keptEmailList.add(newData);
                        oldEmailList.remove(oldData);
                        break;
                    }
                }
            }

            for (EmailData keptData : keptEmailList) {
                for (EmailData newData : newEmailList) {
                    if (newData.isSimilarTo(keptData)) {
                        newEmailList.remove(newData);
                        break;
                    }
                }
            }
        }

        if (newPostalList != null && oldPostalList != null) {
            for (PostalData newData : newPostalList) {
                for (PostalData oldData : oldPostalList) {
                    if (newData.isSimilarTo(oldData)) {
                        keptPostalList.add(newData);
                        oldPostalList.remove(oldData);
                        break;
                    }
                }
            }

            for (PostalData keptData : keptPostalList) {
                for (PostalData newData : newPostalList) {
                    if (newData.isSimilarTo(keptData)) {
                        newPostalList.remove(newData);
                        break;
                    }
                }
            }
        }


        if (newWebsiteList != null && oldWebsiteList != null) {
            for (WebSiteData newData : newWebsiteList) {
                for (WebSiteData oldData : oldWebsiteList) {
                    if (newData.isSimilarTo(oldData)) {
                        keptWebsiteList.add(newData);
                        oldWebsiteList.remove(oldData);
                        break;
                    }
                }
            }

            for (WebSiteData keptData : keptWebsiteList) {
                for (WebSiteData newData : newWebsiteList) {
                    if (newData.isSimilarTo(keptData)) {
                        newWebsiteList.remove(newData);
                        break;
                    }
                }
            }
        }


        if (newAnniversaryList != null && oldAnniversaryList != null) {
            for (EventData newData : newAnniversaryList) {
                for (EventData oldData : oldAnniversaryList) {
                    if (newData.isSimilarTo(oldData)) {
                        keptAnniversaryList.add(newData);
                        oldAnniversaryList.remove(oldData);
                        break;
                    }
                }
            }

            for (EventData keptData : keptAnniversaryList) {
                for (EventData newData : newAnniversaryList) {
                    if (newData.isSimilarTo(keptData)) {
                        newAnniversaryList.remove(newData);
                        break;
                    }
                }
            }
        }

        // Matched special events go to addedAnniversaryList, which buildUpdatedCard joins with the
        // kept anniversaries.
        if (newSpecialEventList != null && oldSpecialEventList != null) {
            for (EventData newData : newSpecialEventList) {
                for (EventData oldData : oldSpecialEventList) {
                    if (newData.isSimilarTo(oldData)) {
                        addedAnniversaryList.add(newData);
                        oldSpecialEventList.remove(oldData);
                        break;
                    }
                }
            }

            for (EventData keptData : addedAnniversaryList) {
                for (EventData newData : newSpecialEventList) {
                    if (newData.isSimilarTo(keptData)) {
                        newSpecialEventList.remove(newData);
                        break;
                    }
                }
            }
        }

        if (newImList != null && oldImList != null) {
            for (ImData newData : newImList) {
                for (ImData oldData : oldImList) {
                    if (newData.isSimilarTo(oldData)) {
                        keptImList.add(newData);
                        oldImList.remove(oldData);
                        break;
                    }
                }
            }

            for (ImData keptData : keptImList) {
                for (ImData newData : newImList) {
                    if (newData.isSimilarTo(keptData)) {
                        newImList.remove(newData);
                        break;
                    }
                }
            }
        }


        if (newNickNames != null && oldNickNames != null) {
            for (NickNameData newData : newNickNames) {
                for (NickNameData oldData : oldNickNames) {
                    if (newData.isSimilarTo(oldData)) {
                        keptNickNames.add(newData);
                        oldNickNames.remove(oldData);
                        break;
                    }
                }
            }

            for (NickNameData keptData : keptNickNames) {
                for (NickNameData newData : newNickNames) {
                    if (newData.isSimilarTo(keptData)) {
                        newNickNames.remove(newData);
                        break;
                    }
                }
            }
        }

        if (newSnsList != null && oldSnsList != null) {
            for (SnsData newData : newSnsList) {
                for (SnsData oldData : oldSnsList) {
                    if (newData.isSimilarTo(oldData)) {
                        keptSnsList.add(newData);
                        oldSnsList.remove(oldData);
                        break;
                    }
                }
            }

            for (SnsData keptData : keptSnsList) {
                for (SnsData newData : newSnsList) {
                    if (newData.isSimilarTo(keptData)) {
                        newSnsList.remove(newData);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Log tag shared by every log call here.
     */
    static final String TAG = "CardUpdateCompareFragment2";


    /**
     * Title comes from the update detail text filled with the card name, falling back to the
     * generic update notification string when that text is empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String name = CardUpdateHelper.getCardName(getActivity(), cardUpdateEntity.mVCF_ID);
        String title = CardUpdateEntity.parserString(getActivity(), cardUpdateEntity.mUpdateDetail, name);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.c_notification_content_cardupdate, name);
        }

        getActivity().setTitle(title);
    }


    /**
     * appContext has to be set here because onCreate uses it right away, and onAttach runs before
     * onCreate.
     */
    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);

        appContext = activity.getApplicationContext();
    }

    @Override
    public void onClick(View v) {
        // Ignore starts IgnoreTask at once; update disables its button first so a second tap
        // cannot start another UpdateTask while the first is saving.
        switch (v.getId()) {
            case R.id.ingore_btn:
                LogAgent2.trace(5247);
                new Thread(new IgnoreTask()).start();
                break;
            case R.id.update_btn:
                LogAgent2.trace(5248);
                v.setEnabled(false);
                new Thread(new UpdateTask()).start();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is used without a null check, so the fragment must be created with
        // arguments as Activity below does.
        Bundle bundle = getArguments();
        contactId = bundle.getLong("contact_id", -1);
        cardUpdateEntity = (CardUpdateEntity) bundle.getSerializable("cardUpdateEntity");

        // Message rows of type '2' whose data1 is this update's VCF id get status 1 as soon as the
        // screen is created.
        ContentResolver cr = appContext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("status", 1);
        cr.update(MessageContract.CONTENT_URI, cv, "type='2' AND data1=?", new String[]{cardUpdateEntity.mVCF_ID});

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.update_compare_layout, null);

        // All section views are bound before LoadTask starts, since its results are rendered into
        // these layouts.
        itemLayout = (LinearLayout) rootView.findViewById(R.id.update_item_layout);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.update_content_layout);
        itemCountView = (TextView) rootView.findViewById(R.id.update_item_count_textview);

        addItemLayout = (LinearLayout) rootView.findViewById(R.id.add_item_layout);
        addContentLayout = (LinearLayout) rootView.findViewById(R.id.add_content_layout);
        addCountView = (TextView) rootView.findViewById(R.id.add_item_count_textview);

        deleteItemLayout = (LinearLayout) rootView.findViewById(R.id.delete_item_layout);
        deleteContentLayout = (LinearLayout) rootView.findViewById(R.id.delete_content_layout);
        deleteCountView = (TextView) rootView.findViewById(R.id.delete_item_count_textview);

        rootView.findViewById(R.id.ingore_btn).setOnClickListener(this);
        rootView.findViewById(R.id.update_btn).setOnClickListener(this);
        new Thread(new LoadTask(cardUpdateEntity.getVCF_ID())).start();
        return rootView;
    }

    /**
     * Pending progress codes 1 to 6 are dropped when the fragment stops; a worker thread still
     * running is not stopped and may post again.
     */
    @Override
    public void onStop() {

        handler.removeMessages(3);
        handler.removeMessages(2);

        handler.removeMessages(6);
        handler.removeMessages(1);
        handler.removeMessages(5);
        handler.removeMessages(4);
        super.onStop();
    }

    /**
     * Returns the first entry in the file, or null when the file is missing or holds no entries.
     */
    private VCardEntry parseVCardFile(String path) {
        FileInputStream is = null;
        VCardEntry entry = null;
        try {
            is = new FileInputStream(path);

            ArrayList<VCardEntry> entryList = VCard.parse(is);
            if (entryList.size() > 0) {
                entry = entryList.get(0);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(is);
        }

        return entry;
    }

    /**
     * Treats null and empty alike, which every comparison relies on since absent categories stay
     * null.
     */
    boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }


    /**
     * Null counts as zero so the section counts can add lists that were never created.
     */
    int sizeOf(List list) {
        if (list == null)
            return 0;
        else
            return list.size();
    }


    /**
     * Copies the update's frontImage.jpg or backImage.jpg under fileName into both the sync and
     * card image directories, then queues it with ImageSync; returns early when the update image
     * is missing and only logs copy failures.
     */
    private void saveCardImage(String fileName, boolean front) {
        String pathName = front ? "frontImage.jpg" : "backImage.jpg";
        File tmpFile = new File(CardUpdateHelper.CARD_UPDATE_DIR + cardUpdateEntity.getVCF_ID() + "/" + pathName);
        File file2 = new File(PathConstants.SYNC_IMAGE_DIR + fileName);
        File file4 = new File(PathConstants.CARD_IMAGE_DIR + fileName);

        Log.i(TAG, "tmpFile.exists()=" + tmpFile.exists());

        if (!tmpFile.exists()) {
            return;
        }

        try {
            Util.copyFile(tmpFile, file2);
            Util.copyFile(tmpFile, file4);

            Log.i(TAG, "dst.length()=" + file2.length() + " " + file4.length());
            new ContactSyncUtil.ImageSync(appContext).addFileNow(fileName, System.currentTimeMillis(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Writes a thumbnail of the card image as the contact's avatar when the card has no photo.
    private void saveCardPhoto(VCardEntry entry, long id) {
        if (entry.getPhotoList() != null && entry.getPhotoList().size() > 0) {
            return;
        }
        // Target is this contact's row under the person URI; the update below touches only its
        // rows whose content_mimetype is 12.
        Uri uri = ContentUris.withAppendedId(CardContract.ContactData.PERSON_URI, id);
        ContentValues values = new ContentValues();
        if (entry.getCardPhoto() != null) {
            String path = PathConstants.CARD_IMAGE_DIR + entry.getCardPhoto();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Sample size 2 loads the card image at half width and height, a quarter of the
            // pixels, before the thumbnail is made; the bitmap is rotated by the card's angle.
            options.inSampleSize = 2;
            Bitmap bitmap = Util.loadBitmap(path, options, entry.getAngle());
            if (bitmap != null) {
                Bitmap thumb = Util.createThumbnail(appContext, bitmap);
                String thumbPath = PathConstants.THUMB_IMAGE_DIR + entry.getCardPhoto();
                // Thumbnail is written at quality 80 under the card photo's name in the thumbnail
                // directory, and that path is stored in data5.
                Util.saveBitmap(thumbPath, thumb, 80);
                values.put("data5", thumbPath);
                bitmap.recycle();
                thumb.recycle();
                appContext.getContentResolver().update(uri, values, "content_mimetype=12", null);
            }
        }
        values.clear();
    }


    /**
     * Reuses localEntry as the card to save, so after this call localEntry no longer holds the
     * parsed update lists. It clears every list, the hyper card id and the name, resolves the
     * front and back images from the equality marks or the group check states, then appends each
     * group's checked entries to the kept lists and writes them back with the stored name.
     */
    VCardEntry buildUpdatedCard() {
        VCardEntry updatedCard = localEntry;

        updatedCard.setAnniversaryList(null);
        updatedCard.setEmailList(null);
        updatedCard.setImList(null);
        updatedCard.setNickNames(null);
        updatedCard.setOrganizationList(null);
        updatedCard.setPhoneList(null);
        updatedCard.setPhotoList(null);
        updatedCard.setPostalList(null);
        updatedCard.setSnsList(null);
        updatedCard.setWebsiteList(null);
        updatedCard.setPhotoList(null);
        updatedCard.getGidList();
        updatedCard.setHyperCardId(null);
        updatedCard.setNameData(null);


        Log.i(TAG, "mSameFront=" + sameFrontPhoto);
        // Equal front images keep the stored file name, so no image is copied.
        if (sameFrontPhoto != null) {
            updatedCard.addPhoto(remoteEntry.getCardPhoto());
        } else if (frontItem != null) {

            // Which of the checked and unchecked items the front group returns selects the case:
            // both, only the stored image, or only the new image.
            UpdateItem newFrontItem = frontItem.getCheckedItem();
            UpdateItem oldFrontItem = frontItem.getUncheckedItem();
            if (newFrontItem != null && oldFrontItem != null) {
                Log.i(TAG, "mNewFrontItem.isAllChecked(=" + newFrontItem.checked);
                if (newFrontItem.checked) {
                    // A nanosecond-time name such as 123456789012.jpg gives the copied image its
                    // own file, separate from the stored image file.
                    newFrontPhoto = System.nanoTime() + ".jpg";
                    Log.i(TAG, "mNewFrontPhoto=" + newFrontPhoto);
                    updatedCard.addPhoto(newFrontPhoto);
                    saveCardImage(newFrontPhoto, true);
                } else if (oldFrontItem.checked) {
                    // Keeping the stored image also restores its angle, since updatedCard still
                    // carries the update's angle.
                    updatedCard.addPhoto(oldFrontPhoto);
                    updatedCard.setAngle(remoteEntry.getAngle());
                    Log.i(TAG, "updatedCard.getCardPhoto()=" + updatedCard.getCardPhoto());
                }
            } else if (newFrontItem == null && oldFrontItem != null) {
                // Only the stored image present: pending and unchecked keeps it; pending and
                // checked drops it and, when the card has no template, assigns the first template
                // from the bundled card.zip asset.
                if (oldFrontItem.pending && !oldFrontItem.checked) {
                    updatedCard.addPhoto(oldFrontPhoto);
                    updatedCard.setAngle(remoteEntry.getAngle());
                }
                else if (oldFrontItem.pending && oldFrontItem.checked) {
                    if (updatedCard.getCardTemplate() == null) {
                        List<Template> templates = null;
                        try {
                            InputStream inputStream = appContext.getAssets().open("card.zip");
                            CardRenderer.loadTemplates(null, inputStream);
                            templates = CardRenderer.getTemplates();
                            String template = templates.get(0).getId();
                            updatedCard.addCardTemplate(template);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (newFrontItem != null && oldFrontItem == null) {
                // Only the new image present: checked copies it in; unchecked leaves the card
                // without an image and assigns the stored template or, when empty, the first
                // bundled one.
                if (newFrontItem.checked) {
                    newFrontPhoto = System.nanoTime() + ".jpg";
                    updatedCard.addPhoto(newFrontPhoto);
                    saveCardImage(newFrontPhoto, true);
                } else {
                    String template = remoteEntry.getCardTemplate();
                    if (TextUtils.isEmpty(template)) {
                        List<Template> templates = null;
                        try {
                            InputStream inputStream = appContext.getAssets().open("card.zip");
                            CardRenderer.loadTemplates(null, inputStream);
                            templates = CardRenderer.getTemplates();
                            template = templates.get(0).getId();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // localEntry is the same object as updatedCard, so the template is set on the
                    // card being saved.
                    localEntry.addCardTemplate(template);
                }
            }
        }

        // Back image follows the front rules without any template handling; dropping a pending
        // stored back image leaves the card with no back image.
        if (sameBackPhoto != null) {
            updatedCard.addBackPhoto(remoteEntry.getBackPhoto());
        } else if (backItem != null) {
            UpdateItem newBackItem = backItem.getCheckedItem();
            UpdateItem oldBackItem = backItem.getUncheckedItem();
            if (newBackItem != null && oldBackItem != null) {
                if (newBackItem.checked) {
                    newBackPhoto = System.nanoTime() + ".jpg";
                    updatedCard.addBackPhoto(newBackPhoto);
                    saveCardImage(newBackPhoto, false);
                } else if (oldBackItem.checked) {
                    updatedCard.addBackPhoto(oldBackPhoto);
                    updatedCard.setBackAngle(remoteEntry.getBackAngle());
                }
            } else if (newBackItem == null && oldBackItem != null) {
                if (oldBackItem.pending && !oldBackItem.checked) {
                    updatedCard.addBackPhoto(oldBackPhoto);
                    updatedCard.setBackAngle(remoteEntry.getBackAngle());
                } else if (oldBackItem.pending && oldBackItem.checked) {
                }
            } else if (newBackItem != null && oldBackItem == null) {
                if (newBackItem.checked) {
                    newBackPhoto = System.nanoTime() + ".jpg";
                    updatedCard.addBackPhoto(newBackPhoto);
                    saveCardImage(newBackPhoto, false);
                }
            }
        }

        // Each group's checked entries join the kept list for its type code; groups of codes 12
        // and 13 fall through here because the images were resolved above.
        for (UpdateItemGroup item : itemGroups) {
            Log.i(TAG, "item.type=" + item.type + " item.label=" + item.label);
            switch (item.type) {
                case 10:
                    List<SnsData> newSnsItems = item.getCheckedData();
                    keptSnsList.addAll(newSnsItems);
                    break;
                case 2:
                    List<PhoneData> newPhoneItems = item.getCheckedData();
                    keptPhoneList.addAll(newPhoneItems);
                    break;
                case 5:
                    List<EmailData> newEmailItems = item.getCheckedData();
                    keptEmailList.addAll(newEmailItems);
                    break;
                case 3:
                    List<PostalData> newPostalItems = item.getCheckedData();
                    keptPostalList.addAll(newPostalItems);
                    break;
                case 4:
                    List<OrganizationData> newOrgItems = item.getCheckedData();
                    keptOrgList.addAll(newOrgItems);
                    break;
                case 6:
                    List<ImData> newImItems = item.getCheckedData();
                    keptImList.addAll(newImItems);
                    break;
                case 7:
                    List<WebSiteData> newWebsiteItems = item.getCheckedData();
                    keptWebsiteList.addAll(newWebsiteItems);
                    break;
                case 11:
                    List<EventData> newAnniversaryItems = item.getCheckedData();
                    keptAnniversaryList.addAll(newAnniversaryItems);
                    break;
                case 9:
                    List<NickNameData> newNichnameIdItems = item.getCheckedData();
                    keptNickNames.addAll(newNichnameIdItems);
                    break;
                case 15:
                    List<VCardEntry.PhotoData> newImages = item.getCheckedData();
                    // An empty avatar selection keeps whatever keptPhotos already held.
                    if (newImages.size() > 0) {
                        keptPhotos = newImages;
                    }
                    break;
                case 99:
                    List<EventData> newDateItems = item.getCheckedData();
                    addedAnniversaryList.addAll(newDateItems);
                    break;
            }
        }

        // Every list is set even when empty, so a category the user left unchecked is saved empty
        // rather than from the update.
        updatedCard.setNickNames(keptNickNames);
        updatedCard.setImList(keptImList);
        updatedCard.setPostalList(keptPostalList);
        updatedCard.setSnsList(keptSnsList);
        updatedCard.setWebsiteList(keptWebsiteList);
        updatedCard.setEmailList(keptEmailList);
        updatedCard.setPhoneList(keptPhoneList);
        updatedCard.setOrganizationList(keptOrgList);
        updatedCard.setPhotoList(keptPhotos);
        updatedCard.setNameData(nameData);

        // Anniversaries and special events share one event list on the saved card, kept
        // anniversaries first and special events after.
        ArrayList<EventData> tempEvents = new ArrayList<>(keptAnniversaryList);
        for (int i = 0; i < addedAnniversaryList.size(); i++) {
            tempEvents.add(addedAnniversaryList.get(i));
        }
        updatedCard.setAnniversaryList(tempEvents);

        if (updatedCard.getPhotoList() != null && updatedCard.getPhotoList().size() > 0) {
            Log.i(TAG, "updatedCard.getPhotoList()=" + updatedCard.getPhotoList().get(0).photoBytes.length);
        }
        return updatedCard;
    }

    /**
     * Discards the update on a worker thread; the message and feedback are removed only when
     * ignoring succeeds, while robot messages and update files are deleted in every case.
     */
    class IgnoreTask implements Runnable {
        @Override
        public void run() {

            handler.sendEmptyMessage(1);
            if (CardUpdateHelper.ignoreCardUpdate(appContext, cardUpdateEntity.mVCF_ID)) {
                CardUpdateHelper.removeMessage((BcrApplication) appContext.getApplicationContext(), cardUpdateEntity.msgId);
                if(cardUpdateEntity.robotMsgId!=null){
                    MsgFeedbackEntity msgFeedbackEntity=new MsgFeedbackEntity(cardUpdateEntity.robotMsgId,"UM01","Ignore");
                    ColorResolver.reportIgnore((android.app.Application) appContext.getApplicationContext(),msgFeedbackEntity);
                }

            }

            MessageUtil.deleteRobotMessagesByData1(appContext, cardUpdateEntity.mVCF_ID);
            // Files are deleted only when some exist for this VCF id.
            if (CardUpdateHelper.hasUpdateFiles(cardUpdateEntity.mVCF_ID)) {
                CardUpdateHelper.deleteUpdateFiles(cardUpdateEntity.mVCF_ID);
            }

            handler.sendEmptyMessage(2);
            handler.sendEmptyMessage(6);

        }

    }

    /**
     * Hosts the fragment and copies the intent extras into the argument keys onCreate reads.
     */
    public static class Activity extends ActionBarActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_cardupdatecompare);

            Intent intent = getIntent();

            // Missing contact id extra becomes -1, which the fragment then uses as its contact id.
            long contact_id = intent.getLongExtra("intent_contactId", -1);
            String name = intent.getStringExtra("intent_name");
            CardUpdateEntity cardUpdateEntity = (CardUpdateEntity) intent.getSerializableExtra("intent_cardUpdateEntity");

            Fragment fragment = new CardUpdateCompareFragment2();

            Bundle bundle = new Bundle();
            bundle.putLong("contact_id", contact_id);
            bundle.putSerializable("cardUpdateEntity", cardUpdateEntity);
            bundle.putString("bundle_name", name);
            fragment.setArguments(bundle);
            // Fragment is added to the activity's container in one committed transaction, after
            // its arguments are set.
            FragmentTransaction mfh = getSupportFragmentManager().beginTransaction();
            mfh.add(R.id.activity_cardupdatecompare_layout, fragment);
            mfh.commit();

        }
    }
}
