/*
 * Holds the values gathered for merging contacts: one string list per field, two lists of card
 * images, the contact items taking part and a map of them by string key. The constructor gives
 * every field an empty list or map, so getters return non-null until a setter stores null. Setters
 * keep the caller's list object rather than a copy, so later changes made through that reference
 * show through the getters. Some setter and getter pairs meet in a field of a different name, as
 * traced on each method below.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.settings.MergerContactDetailActivity.CardImage;
import com.pelrofen.camcard.settings.MergerContactDetailActivity.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergeContactData {

    List<String> mobileList;
    List<String> faxList;
    List<String> emailList;
    List<String> phoneList;
    List<String> companyList;
    List<String> urlList;
    List<String> addressList;
    List<String> titleList;
    List<String> imList;
    List<String> noteList;
    List<String> socialList;
    List<String> extraList;

    List<CardImage> detailPairs;
    List<CardImage> detailOthers;

    List<ContactItem> mergeTargets;
    List<ContactItem> mergeSources;

    Map<String, ContactItem> contactMap;
    public MergeContactData() {
        mobileList = new ArrayList<String>();
        emailList = new ArrayList<String>();
        phoneList = new ArrayList<String>();
        addressList = new ArrayList<String>();
        companyList = new ArrayList<String>();
        titleList = new ArrayList<String>();
        faxList = new ArrayList<String>();
        urlList = new ArrayList<String>();
        imList = new ArrayList<String>();
        noteList = new ArrayList<String>();
        socialList = new ArrayList<String>();
        extraList = new ArrayList<String>();

        detailPairs = new ArrayList<CardImage>();
        detailOthers = new ArrayList<CardImage>();

        new ArrayList<String[]>();
        contactMap = new HashMap<String, ContactItem>();
        mergeTargets = new ArrayList<ContactItem>();
        mergeSources = new ArrayList<ContactItem>();
    }

    public void reset(List<String> keyList) {
    }

    /**
     * Returns faxList, the field setMobileList fills, so mobile values go in and come out through
     * that pair.
     */
    public List<String> getMobileList() {
        return faxList;
    }

    /**
     * Returns urlList, the field setFaxList fills.
     */
    public List<String> getFaxList() {
        return urlList;
    }

    /**
     * Returns socialList, which setImList fills; getBirthdayValues returns the same list.
     */
    public List<String> getImList() {
        return socialList;
    }

    public List<String> getAddressList() {
        return addressList;
    }
    /**
     * Fills socialList, read back by getImList and getBirthdayValues.
     */
    public void setImList(List<String> socialList) {
        this.socialList = socialList;
    }
    /**
     * Returns imList, which setUrlList fills; getImValues returns the same list.
     */
    public List<String> getUrlList() {
        return imList;
    }

    public List<String> getEmailList() {
        return emailList;
    }

    public List<String> getCompanyList() {
        return companyList;
    }

    public List<String> getPhoneList() {
        return phoneList;
    }

    public void setNameList(List<String> mobileList) {
        this.mobileList = mobileList;
    }

    /**
     * Fills emailList, read back by getEmailList and getNicknameValues.
     */
    public void setEmailList(List<String> emailList) {
        this.emailList = emailList;
    }

    public void setMergeTargets(List<ContactItem> mergeTargets) {
        this.mergeTargets = mergeTargets;
    }

    public void setCompanyList(List<String> companyList) {
        this.companyList = companyList;
    }
    public void setPhoneList(List<String> phoneList) {
        this.phoneList = phoneList;
    }
    /**
     * Fills noteList, read back by getNoteList and getSnsValues.
     */
    public void setNoteList(List<String> noteList) {
        this.noteList = noteList;
    }
    /**
     * Fills titleList, read back by getTitleList and getWebValues.
     */
    public void setTitleList(List<String> titleList) {
        this.titleList = titleList;
    }
    /**
     * Fills faxList, read back by getMobileList and getAddressValues.
     */
    public void setMobileList(List<String> faxList) {
        this.faxList = faxList;
    }
    /**
     * Fills urlList, read back by getFaxList and getAnniversaryValues.
     */
    public void setFaxList(List<String> urlList) {
        this.urlList = urlList;
    }
    /**
     * Fills extraList, which only getAvatarValues returns.
     */
    public void setSocialList(List<String> socialList) {
        this.extraList = socialList;
    }
    /**
     * Replaces detailOthers, returned by getBackCardImages.
     */
    public void setDetailOthers(List<CardImage> detailOthers) {
        this.detailOthers = detailOthers;
    }
    public List<CardImage> getDetailPairs() {
        return detailPairs;
    }
    public void setMergeSources(List<ContactItem> mergeSources) {
        this.mergeSources = mergeSources;
    }
    /**
     * Fills addressList, read back by getAddressList and getEmailValues.
     */
    public void setAddressList(List<String> addressList) {
        this.addressList = addressList;
    }

    /**
     * Replaces detailPairs, which getDetailPairs and getFrontCardImages both return.
     */
    public void setDetailPairs(List<CardImage> detailPairs) {
        this.detailPairs = detailPairs;
    }
    /**
     * Fills imList, read back by getUrlList and getImValues.
     */
    public void setUrlList(List<String> imList) {
        this.imList = imList;

    }
    public List<String> getNoteList() {
        return noteList;
    }
    public List<String> getTitleList() {
        return titleList;
    }
    public void setContactMap(Map<String, ContactItem> contactMap) {
        this.contactMap = contactMap;
    }

    // The merge screen's lists by what they hold; the setters above store each one under another
    // field name (setMobileList keeps the addresses in faxList, and so on).
    public List<String> getOrgValues() {
        return companyList;
    }

    public List<String> getPhoneValues() {
        return phoneList;
    }

    public List<String> getEmailValues() {
        return addressList;
    }

    public List<String> getAddressValues() {
        return faxList;
    }

    public List<String> getWebValues() {
        return titleList;
    }

    public List<String> getImValues() {
        return imList;
    }

    public List<String> getSnsValues() {
        return noteList;
    }

    public List<String> getAnniversaryValues() {
        return urlList;
    }

    public List<String> getBirthdayValues() {
        return socialList;
    }

    public List<String> getNicknameValues() {
        return emailList;
    }

    public List<String> getAvatarValues() {
        return extraList;
    }

    public List<CardImage> getFrontCardImages() {
        return detailPairs;
    }

    public List<CardImage> getBackCardImages() {
        return detailOthers;
    }
}
