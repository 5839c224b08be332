/*
 * Serializable model of one synced contact. Its property names match the JSON keys of the
 * downloaded array, so fastjson fills it through the getters and setters. Multi-valued parts
 * (titles, phones, emails, websites, addresses, dates, IMs) are lists, and name is a single nested
 * object. A second constructor rebuilds the contact from a ContactDataEntity whose columns hold
 * those parts as JSON text.
 */
package com.pelrofen.camcard.contactsync.data;

import com.alibaba.fastjson.JSON;
import com.pelrofen.database.entitys.ContactDataEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactSyncData implements Serializable {
    /**
     * Kept as a string; the entity constructor builds it from the numeric entity id.
     */
    private String identify_id;
    private long last_update_time;
    private ContactSyncNameData name;
    /**
     * The list fields start empty, so a contact built by the no-arg constructor, or from JSON
     * lacking one of these keys, returns an empty list for that part rather than null.
     */
    private List<ContactSyncTitleData> title = new ArrayList<>();
    private List<ContactSyncPhoneData> phone = new ArrayList<>();
    private List<ContactSyncEmailData> email = new ArrayList<>();
    private List<String> website = new ArrayList<>();
    private List<ContactSyncAddressData> address = new ArrayList<>();
    private List<ContactSyncEventData> date = new ArrayList<>();
    private List<ContactSyncImData> im = new ArrayList<>();
    private String note;
    /**
     * pinyin and firstletter are plain stored values; nothing in this class computes them from the
     * name.
     */
    private String pinyin;
    private String firstletter;

    public ContactSyncData() {
    }

    public List<ContactSyncAddressData> getAddress() {
        return this.address;
    }

    public List<ContactSyncEventData> getDate() {
        return this.date;
    }

    public List<ContactSyncEmailData> getEmail() {
        return this.email;
    }

    public String getFirstletter() {
        return this.firstletter;
    }

    public String getIdentify_id() {
        return this.identify_id;
    }

    public List<ContactSyncImData> getIm() {
        return this.im;
    }

    public long getLast_update_time() {
        return this.last_update_time;
    }

    public ContactSyncNameData getName() {
        return this.name;
    }

    public String getNote() {
        return this.note;
    }

    public List<ContactSyncPhoneData> getPhone() {
        return this.phone;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public List<ContactSyncTitleData> getTitle() {
        return this.title;
    }

    public List<String> getWebsite() {
        return this.website;
    }

    public void setAddress(List<ContactSyncAddressData> address) {
        this.address = address;
    }

    public void setDate(List<ContactSyncEventData> date) {
        this.date = date;
    }

    public void setEmail(List<ContactSyncEmailData> email) {
        this.email = email;
    }

    public void setFirstletter(String firstletter) {
        this.firstletter = firstletter;
    }

    public void setIdentify_id(String identify_id) {
        this.identify_id = identify_id;
    }

    public void setIm(List<ContactSyncImData> im) {
        this.im = im;
    }

    public void setLast_update_time(long last_update_time) {
        this.last_update_time = last_update_time;
    }

    public void setName(ContactSyncNameData name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhone(List<ContactSyncPhoneData> phone) {
        this.phone = phone;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setTitle(List<ContactSyncTitleData> title) {
        this.title = title;
    }

    public void setWebsite(List<String> website) {
        this.website = website;
    }

    /**
     * Each list field is replaced by whatever JSON.parseArray returns for the matching entity
     * column, so the empty-list defaults do not carry over. last_update_time, pinyin and
     * firstletter are left at 0 and null.
     */
    public ContactSyncData(ContactDataEntity dataEntity) {
        // Appending the id to an empty string gives its text form, so id 42 becomes "42".
        this.identify_id = dataEntity.getId() + "";
        this.name = JSON.parseObject(dataEntity.getName(), ContactSyncNameData.class);
        this.title = JSON.parseArray(dataEntity.getTitle(), ContactSyncTitleData.class);
        this.phone = JSON.parseArray(dataEntity.getPhone(), ContactSyncPhoneData.class);
        this.email = JSON.parseArray(dataEntity.getEmail(), ContactSyncEmailData.class);
        this.website = JSON.parseArray(dataEntity.getWebsite(), String.class);
        this.address = JSON.parseArray(dataEntity.getAddress(), ContactSyncAddressData.class);
        this.date = JSON.parseArray(dataEntity.getDate(), ContactSyncEventData.class);
        this.im = JSON.parseArray(dataEntity.getIm(), ContactSyncImData.class);
        this.note = dataEntity.getNote();
    }
}
