/*
 * Holds one card's profile for display, built from an e-card (ECardInfo), from a synced card-book
 * entry (JCardInfo), or filled piece by piece through the add and set methods. Phones, emails and
 * addresses pass through insert helpers that give each entry a normalized comparison key and an
 * e-card flag. The getters for phones, emails, addresses and links first sort the stored list in
 * place by sub type, then return a new list with e-card entries ahead of the rest. Work entries
 * are split by classifyWork between dated companies and current works. The primary company,
 * company name and title line are read from works only.
 */
package com.pelrofen.camcard.cardinfo.data;

import android.text.TextUtils;

import app.util.AppUtils;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.data.ECardAchievement;
import com.pelrofen.camcard.data.ECardBaseInfo;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardContactInfo;
import com.pelrofen.camcard.data.ECardEducationInfo;
import com.pelrofen.camcard.data.ECardInfo;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.jcard.BaseData;
import com.pelrofen.jcard.Birthday;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.EventData;
import com.pelrofen.jcard.WebSiteData;
import com.pelrofen.jcard.OrganizationData;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.jcard.LinkData;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.NickNameData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.vcard.VCardEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CardInfoData {
    /**
     * Only set through setCardId; neither data constructor fills it.
     */
    private String cardId;
    /** The cloud id of the local card that this profile shows, when there is one. */
    private String syncCid = null;
    private boolean enabled;
    private String fullName = null;
    /**
     * Four card-picture slots: 0 front, 1 back, 2 lateral front, 3 lateral back. Each setter
     * writes its own slot and stamps the matching type, and a null slot means no picture on that
     * side.
     */
    private CardImageData images[] = new CardImageData[4];
    /**
     * Two slots: 0 is the front photo (the e-card avatar), 1 the back photo. Unlike images, no
     * type is stamped on them.
     */
    private CardImageData photos[] = new CardImageData[2];
    private ArrayList<PhoneData> phones = new ArrayList<PhoneData>();
    private ArrayList<EmailData> emails = new ArrayList<EmailData>();
    private ArrayList<PostalData> postals = new ArrayList<PostalData>();
    private ArrayList<LinkData> links = new ArrayList<LinkData>();
    private ArrayList<ECardCompanyInfo> companies = new ArrayList<ECardCompanyInfo>();
    private ArrayList<ECardEducationInfo> educations = new ArrayList<ECardEducationInfo>();
    private ArrayList<ECardAchievement> achievements = new ArrayList<ECardAchievement>();

    private String nickname = null;
    private ArrayList<EventData> events = new ArrayList<EventData>();
    private Birthday birthday = null;
    private String account = null;
    private String signature = null;
    private String industryId = null;
    private String industry = null;

    /**
     * getTownLocation and getHometown join each province and city pair with no separator.
     */
    private String townProvince = null;
    private String townCity = null;
    private String hometownProvince = null;
    private String hometownCity = null;

    /**
     * Filled by classifyWork alongside companies. Undated or active entries land here, and
     * getPrimaryCompany, getCompany and getTitleAndDepartment read only this list.
     */
    private ArrayList<ECardCompanyInfo> works = new ArrayList<ECardCompanyInfo>();

    public String getCardId() {
        return cardId;
    }

    public String getSyncCid() {
        return syncCid;
    }

    public void setSyncCid(String syncCid) {
        this.syncCid = syncCid;
    }

    public ArrayList<ECardCompanyInfo> getCompanies() {
        return companies;
    }

    /**
     * Copied from the e-card's zmxy_status and is_add_qiye. They stay 0 for profiles built from a
     * JCard or left empty.
     */
    private int zmxyStatus = 0;
    private int addQiyeStatus = 0;

    public int getZmxyStatus() {
        return zmxyStatus;
    }

    public int getAddQiyeStatus() {
        return addQiyeStatus;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Leaves every list empty and every slot null, so callers can fill the profile through the add
     * and set methods.
     */
    public CardInfoData() {

    }

    /**
     * A null card leaves an empty profile. Only the first name, nickname and birthday entries are
     * kept. Contact entries go through the insert helpers with false, so each one is flagged as
     * e-card data.
     */
    public CardInfoData(ECardInfo card) {
        if (card != null) {
            zmxyStatus = card.zmxy_status;
            addQiyeStatus = card.is_add_qiye;
            ECardBaseInfo baseInfo = card.basic_info;
            if (baseInfo != null) {
                NameData names[] = baseInfo.name;
                if (names != null && names.length > 0) {
                    NameData name = names[0];
                    fullName = Util.formatName(name.getPrefix(), name.getGivenName(), name.getMiddleName(),
                            name.getFamilyName(), name.getSuffix(),
                            BcrApplication.getAppInstance());
                }
                NickNameData nicknames[] = baseInfo.nickname;
                if (nicknames != null && nicknames.length > 0) {
                    nickname = nicknames[0].getValue();
                }
                account = baseInfo.account;
                Birthday birthdays[] = baseInfo.birthday;
                if (birthdays != null && birthdays.length > 0)
                    birthday = birthdays[0];
                // The avatar becomes the front photo: a local path under the thumbnail directory,
                // plus the remote URL built from the same name.
                if (!TextUtils.isEmpty(baseInfo.largeavatar)) {
                    setFrontPhoto(PathConstants.thumbnailDir + baseInfo.largeavatar,
                            InfoFlowUtil.getMultimediaUrl(baseInfo.largeavatar));
                }
                String cards[] = baseInfo.cardphoto;
                // Fewer than two cardphoto entries means no front image. The local file name is
                // built from the whole array followed by .jpg, while the download URL comes from
                // the first entry only.
                if (cards != null && cards.length >= 2) {
                    setFrontImage(
                            PathConstants.imgsDir + AppUtils.appendObjectString(new StringBuilder(), baseInfo.cardphoto, ".jpg"),
                            InfoFlowUtil.getMultimediaUrl(baseInfo.cardphoto[0]), baseInfo.getCardPhotoRotate());
                }
                String backs[] = baseInfo.backphoto;
                if (backs != null && backs.length >= 2) {
                    setBackImage(
                            PathConstants.imgsDir + AppUtils.appendObjectString(new StringBuilder(), baseInfo.backphoto, ".jpg"),
                            InfoFlowUtil.getMultimediaUrl(baseInfo.backphoto[0]), baseInfo.getBackPhotoRotate());
                }
                signature = baseInfo.signature;
                // Goes through setIndustryId so the readable industry name is looked up as well.
                setIndustryId(baseInfo.industry_id);
                hometownProvince = baseInfo.hometown_province;
                hometownCity = baseInfo.hometown_city;
                townProvince = baseInfo.town_province;
                townCity = baseInfo.town_city;
            }
			
            ECardContactInfo contactInfo = card.contact_info;
            if (contactInfo != null) {
                PhoneData phones[] = contactInfo.telephone;
                if (phones != null)
                    for (PhoneData phone : phones)
                        insertPhone(phone, false);
                EmailData emails[] = contactInfo.email;
                if (emails != null) {
                    for (EmailData email : emails)
                        insertEmail(email, false);
                }
                PostalData postals[] = contactInfo.address;
                if (postals != null) {
                    for (PostalData postal : postals)
                        insertPostal(postal, false);
                }
                LinkData links[] = contactInfo.link;
                if (links != null) {
                    // Links are stored as given: no comparison key and no e-card flag are set on
                    // them here.
                    for (LinkData v : links)
                        this.links.add(v);
                }
            }
            ECardCompanyInfo worksInfo[] = card.work_info;
            if (worksInfo != null) {
                for (ECardCompanyInfo item : worksInfo) {
                    // classifyWork decides whether each entry lands in companies, works or both.
                    classifyWork(item);
                }
            }
            ECardEducationInfo educationInfo[] = card.education_info;
            if (educationInfo != null) {
                for (ECardEducationInfo item : educationInfo) {
                    educations.add(item);
                }
            }
            ECardAchievement achievementsInfo[] = card.product_info;
            if (achievementsInfo != null) {
                for (ECardAchievement item : achievementsInfo) {
                    achievements.add(item);
                }
            }
        }
    }

    /**
     * Orders BaseData entries by ascending sub type, with sub type 0 last. For example, sub types
     * 0, 3, 1 sort to 1, 3, 0. Both arguments are cast to BaseData, so only lists of BaseData may
     * be sorted with it.
     */
    private class SubTypeComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            BaseData b1 = (BaseData) object1;
            BaseData b2 = (BaseData) object2;
            if (b1.getSubType() == b2.getSubType()) {
                return 0;
            } else if (b1.getSubType() == 0 || (b2.getSubType() != 0 && b1.getSubType() > b2.getSubType())) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * A card of a synced card book (JCard): its name, nickname, birthday, phones, emails,
     * addresses, web sites, companies, events and the front and back pictures with their angles.
     * None of it is e-card data.
     */
    public CardInfoData(JCardInfo card) {
        // A null card leaves an empty profile.
        if (card == null) {
            return;
        }
        if (card.getName() != null) {
            fullName = card.getName().getForamtedName();
        }
        NickNameData[] nicknames = card.getNickname();
        if (nicknames != null && nicknames.length > 0) {
            nickname = nicknames[0].getValue();
        }
        Birthday[] birthdays = card.getBirthday();
        if (birthdays != null && birthdays.length > 0) {
            birthday = birthdays[0];
        }
        if (card.getPhones() != null) {
            for (PhoneData phone : card.getPhones()) {
                insertPhone(phone, true);
            }
        }
        if (card.getEmails() != null) {
            for (EmailData email : card.getEmails()) {
                insertEmail(email, true);
            }
        }
        if (card.getAddress() != null) {
            for (PostalData postal : card.getAddress()) {
                insertPostal(postal, true);
            }
        }
        if (card.getWebSites() != null) {
            for (WebSiteData website : card.getWebSites()) {
                // Each web site becomes a link of type 5 marked as a web site. Its custom label
                // serves both as the label and as the web site name, and its sub type as the web
                // site type.
                addLinkWithWebsite(website.getValue(), 5, website.getCustomLabel(), website.getSubType(),
                        website.getCustomLabel(), true);
            }
        }
        if (card.getCompanies() != null) {
            for (OrganizationData org : card.getCompanies()) {
                // Organizations carry only company, department and title, with no detail id, dates
                // or description, and a row id of -1.
                addWork(null, null, null, org.getCompany(), org.getDepartment(), org.getTitle(), 0, null, null, -1L);
            }
        }
        if (card.getEvents() != null) {
            for (EventData event : card.getEvents()) {
                events.add(event);
            }
        }
        if (!TextUtils.isEmpty(card.getCardPhoto())) {
            // Pictures from a card book have only a local path and angle, with no remote URL.
            setFrontImage(card.getCardPhoto(), null, card.getCardPhotoAngle());
        }
        if (!TextUtils.isEmpty(card.getCardBackPhoto())) {
            setBackImage(card.getCardBackPhoto(), null, card.getCardBackPhotoAngle());
        }
    }

    /**
     * The string forms of the image setters always build a new CardImageData. The object forms
     * store the given one, and null clears the slot.
     */
    public void setFrontImage(String frontFile, String url, int rotate) {
        images[0] = new CardImageData(frontFile, url, rotate);
        images[0].setType(CardImageData.E_FRONT_IMAGE);
    }

    /**
     * The type is stamped only on a non-null image; null just empties the front slot.
     */
    public void setFrontImage(CardImageData img) {
        images[0] = img;
        if (images[0] != null)
            images[0].setType(CardImageData.E_FRONT_IMAGE);
    }

    public void setBackImage(String backFile, String url, int rotate) {
        images[1] = new CardImageData(backFile, url, rotate);
        images[1].setType(CardImageData.E_BACK_IMAGE);
    }

    public void setBackImage(CardImageData img) {
        images[1] = img;
        if (images[1] != null)
            images[1].setType(CardImageData.E_BACK_IMAGE);
    }

    public void setLateralFrontImage(String frontFile, String url, int rotate) {
        images[2] = new CardImageData(frontFile, url, rotate);
        images[2].setType(CardImageData.L_FRONT_IMAGE);
    }

    public void setLateralFrontImage(CardImageData img) {
        images[2] = img;
        if (images[2] != null)
            images[2].setType(CardImageData.L_FRONT_IMAGE);
    }

    public void setLateralBackImage(String backFile, String url, int rotate) {
        images[3] = new CardImageData(backFile, url, rotate);
        images[3].setType(CardImageData.L_BACK_IMAGE);
    }

    public void setLateralBackImage(CardImageData img) {
        images[3] = img;
        if (images[3] != null)
            images[3].setType(CardImageData.L_BACK_IMAGE);
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Returns "" when no work entry exists. Otherwise it returns the primary entry's company field
     * unchanged.
     */
    public String getCompany() {
        String company = "";
        ECardCompanyInfo info = getPrimaryCompany();
        if (info != null) {
            company = info.company;
        }
        return company;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * Replaces the list itself, so later classifyWork calls add to the caller's list; the other
     * list setters behave the same way.
     */
    public void setCompanies(ArrayList<ECardCompanyInfo> companies) {
        this.companies = companies;
    }

    public ArrayList<EmailData> getEmails() {
        // Sorts the stored list in place before splitting. Collections.sort is stable, so each
        // part keeps sub type order. Example: stored [other sub 2, e-card sub 0, e-card sub 1]
        // sorts to [e-card 1, other 2, e-card 0] and is returned as [e-card 1, e-card 0, other 2].
        Collections.sort(emails, new SubTypeComparator());
        ArrayList<EmailData> mails = new ArrayList<EmailData>();
        ArrayList<EmailData> others = new ArrayList<EmailData>();
        for (EmailData data : this.emails) {
            if (data.isECard()) {
                mails.add(data);
            } else {
                others.add(data);
            }
        }
        mails.addAll(others);
        return mails;
    }

    public ArrayList<EventData> getEvents() {
        return events;
    }

    /**
     * Province and city are joined with no separator and trimmed. An empty string, not null, is
     * returned when both are empty.
     */
    public String getHometown() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(hometownProvince)) {
            builder.append(hometownProvince);
        }
        if (!TextUtils.isEmpty(hometownCity)) {
            builder.append(hometownCity);
        }
        return builder.toString().trim();
    }

    public String getHometownCity() {
        return hometownCity;
    }

    public String getHometownProvince() {
        return hometownProvince;
    }

    /**
     * Returns the internal array, so writes to it change this profile.
     */
    public CardImageData[] getImages() {
        return images;
    }

    public String getIndustryId() {
        return industryId;
    }

    public String getIndustry() {
        return industry;
    }

    public ArrayList<LinkData> getLinks() {
        // Same in-place sort and e-card-first split as getEmails.
        Collections.sort(links, new SubTypeComparator());
        ArrayList<LinkData> cards = new ArrayList<LinkData>();
        ArrayList<LinkData> others = new ArrayList<LinkData>();
        for (LinkData data : links) {
            if (data.isECard()) {
                cards.add(data);
            } else {
                others.add(data);
            }
        }
        cards.addAll(others);
        return cards;
    }

    public void setLinks(ArrayList<LinkData> links) {
        this.links = links;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNickname() {
        return nickname;
    }

    // Groups phones by sub type; within each group e-card entries come first
    public ArrayList<PhoneData> getPhones() {
        ArrayList<PhoneData> outPhones = new ArrayList<PhoneData>();
        // The stored list is sorted in place first, so inside each bucket entries follow sub type
        // order. The buckets are output as mobile, then work or home, then fax, then the rest.
        Collections.sort(phones, new SubTypeComparator());
        ArrayList<PhoneData> mPhones = new ArrayList<PhoneData>();
        ArrayList<PhoneData> wPhones = new ArrayList<PhoneData>();
        ArrayList<PhoneData> singlePhones = new ArrayList<PhoneData>();
        ArrayList<PhoneData> items = new ArrayList<PhoneData>();
        for (PhoneData data : this.phones) {
            // E-card and other entries are bucketed differently. An e-card home phone falls to the
            // last bucket, while a non-e-card one joins the work bucket. Work mobile and home or
            // other fax likewise count only for non-e-card entries.
            if (data.isECard()) {
                if (data.getSubType() == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                    mPhones.add(data);
                } else if (data.getSubType() == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                    wPhones.add(data);
                } else if (data.getSubType() == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) {
                    singlePhones.add(data);
                } else {
                    items.add(data);
                }
            } else {
                if (data.getSubType() == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                        || data.getSubType() == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE) {
                    mPhones.add(data);
                } else if (data.getSubType() == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME
                        || data.getSubType() == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                    wPhones.add(data);
                } else if (data.getSubType() == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK
                        || data.getSubType() == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME
                        || data.getSubType() == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX) {
                    singlePhones.add(data);
                } else {
                    items.add(data);
                }
            }
        }
        // Each bucket is emitted whole before the next, so a non-e-card mobile still comes before
        // an e-card work phone.
        appendPhones(outPhones, mPhones);
        appendPhones(outPhones, wPhones);
        appendPhones(outPhones, singlePhones);
        appendPhones(outPhones, items);
        return outPhones;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Returns null with no work entry and "" when the primary entry has neither title nor
     * department. Otherwise it returns "title | department", or whichever of the two is present.
     */
    public String getTitleAndDepartment() {
        ECardCompanyInfo info = getPrimaryCompany();
        if (info != null) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(info.title)) {
                builder.append(info.title);
            }
            if (!TextUtils.isEmpty(info.department)) {
                if (!TextUtils.isEmpty(info.title)) {
                    builder.append(" | ");
                }
                builder.append(info.department);
            }
            return builder.toString().trim();
        }
        return null;
    }

    /**
     * Same join as getHometown, on the town fields.
     */
    public String getTownLocation() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(townProvince)) {
            builder.append(townProvince);
        }
        if (!TextUtils.isEmpty(townCity)) {
            builder.append(townCity);
        }
        return builder.toString().trim();
    }

    public String getTownCity() {
        return townCity;
    }

    public String getTownProvince() {
        return townProvince;
    }

    public void setTown(String province, String city) {
        townProvince = province;
        townCity = city;
    }

    /**
     * Photos get rotation 0, and a back photo set from a path has no URL.
     */
    public void setFrontPhoto(String frontFile, String url) {
        photos[0] = new CardImageData(frontFile, url, 0);
    }

    public void setFrontPhoto(CardImageData img) {
        photos[0] = img;
    }

    public void setBackPhoto(CardImageData img) {
        photos[1] = img;
    }

    public void setBackPhoto(String backFile) {
        photos[1] = new CardImageData(backFile, null, 0);
    }

    public CardImageData[] getPhotos() {
        return photos;
    }

    public void setEmails(ArrayList<EmailData> emails) {
        this.emails = emails;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public ArrayList<ECardAchievement> getAchievements() {
        return achievements;
    }

    public void setPostals(ArrayList<PostalData> postals) {
        this.postals = postals;
    }

    public ArrayList<PostalData> getPostals() {
        Collections.sort(postals, new SubTypeComparator());
        ArrayList<PostalData> cards = new ArrayList<PostalData>();
        ArrayList<PostalData> others = new ArrayList<PostalData>();
        for (PostalData data : postals) {
            if (data.isECard()) {
                cards.add(data);
            } else {
                others.add(data);
            }
        }
        cards.addAll(others);
        return cards;
    }

    public void setEducations(ArrayList<ECardEducationInfo> educations) {
        this.educations = educations;
    }

    public ArrayList<ECardEducationInfo> getEducations() {
        return educations;
    }

    public String getBirthday() {
        if (this.birthday != null) {
            return birthday.getValue();
        }
        return null;
    }

    /**
     * Always wraps the text in a new Birthday, so after this call getBirthday no longer takes its
     * null branch.
     */
    public void setBirthday(String birthday) {
        this.birthday = new Birthday(birthday);
    }

    /**
     * The first argument is stored as the province and labelText as the city.
     */
    public void setHometown(String value, String labelText) {
        hometownProvince = value;
        hometownCity = labelText;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void addEducation(String detailId, String cardId, String university, String major, String description, String education) {
        ECardEducationInfo educationData = new ECardEducationInfo(detailId, cardId, university, major, description, education);
        // Appended without any duplicate check; addAchievement and addEvent do the same.
        educations.add(educationData);
    }

    public void addAchievement(String detailId, String cardId, String name, String description, String dateText, String url) {
        ECardAchievement achievementData = new ECardAchievement(detailId, cardId, name, description, dateText, url);
        achievements.add(achievementData);
    }

    public String getAccount() {
        return account;
    }

    public void setZmxyStatus(int zmxyStatus) {
        this.zmxyStatus = zmxyStatus;
    }

    public void setEvents(ArrayList<EventData> events) {
        this.events = events;
    }

    public void setPhones(ArrayList<PhoneData> phones) {
        this.phones = phones;
    }

    public void setWorks(ArrayList<ECardCompanyInfo> works) {
        this.works = works;
    }

    public void addEvent(String detailId, int eventType, String dateText) {
        EventData data = new EventData(detailId, eventType, dateText);
        events.add(data);
    }

    /**
     * toImport true passes true to insertPostal, which flags the address as not e-card data. false
     * flags it as e-card data.
     */
    public void addPostal(String province, String city, String street, String locale, String contry, String postal, int type, String street1, boolean toImport) {
        if (toImport) {
            insertPostal(new PostalData(province, city, street, locale, contry, postal, type, street1), true);
        } else {
            insertPostal(new PostalData(province, city, street, locale, contry, postal, type, street1), false);
        }
    }

    public void addWork(String detailId, String from2, String to, String company, String department, String title, int companyType, String description, String location, long day) {
        ECardCompanyInfo workData = new ECardCompanyInfo(detailId, from2, to, company, department, title, companyType, description, location);
        // day is stored as the row id before classifyWork files the entry.
        workData.setRowId(day);
        classifyWork(workData);
    }

    public void addLink(String detailId, int type, String label) {
        // The website type 1 and null name are never applied, because the web site flag is false.
        addLinkWithWebsite(detailId, type, label, 1, null, false);
    }

    /**
     * Only when enable_website is true is the link marked as a web site with the given type and
     * name. Either way it is appended without a comparison key or e-card flag.
     */
    public void addLinkWithWebsite(String detailId, int type, String label, int website_type, String website_name, boolean enable_website) {
        LinkData linkData = new LinkData(detailId, type, label);
        if (enable_website) {
            linkData.setIsWebSite(true);
            linkData.setWebSite(website_type, website_name);
        }
        links.add(linkData);
    }

    public void setAchievements(ArrayList<ECardAchievement> achievements) {
        this.achievements = achievements;
    }

    /**
     * enable_website true ends up as a non-e-card entry, false as an e-card entry. A third-party
     * login address is dropped by insertEmail.
     */
    public void addEmail(String detailId, int type, String label, boolean enable_website) {
        EmailData emailData = new EmailData(detailId, type, label);
        if (enable_website) {
            insertEmail(emailData, true);
        } else {
            insertEmail(emailData, false);
        }
    }

    /**
     * enable_website true ends up as a non-e-card entry, false as an e-card entry.
     */
    public void addPhone(String detailId, int type, String label, boolean enable_website) {
        PhoneData phoneData = new PhoneData(detailId, type, label);
        if (enable_website) {
            insertPhone(phoneData, true);
        } else {
            insertPhone(phoneData, false);
        }
    }

    private void insertPhone(PhoneData phone, boolean validateECard) {
        // The comparison key is the number with its country code stripped, then reduced to digits.
        // Every phone is kept, duplicates included.
        String keys = ChatMediaUtils.digitsOnly(ChatMediaUtils.stripCountryCode(phone.getValue()));
        phone.setCompareData(keys);
        // The e-card flag is the inverse of validateECard, so passing true marks the entry as not
        // e-card data.
        phone.setIsECard(!validateECard);
        phones.add(phone);
    }

    private void insertEmail(EmailData emailData, boolean validateECard) {
        String email = emailData.getValue();
        // Whitespace is removed only from the local copy used for the check and the key; the
        // stored value keeps its spaces.
        email = email.replaceAll("\\s+", "");
        // Third-party login addresses are skipped entirely and never reach the list.
        if (ThirdLoginCache.isThirdPartyAccount(email)) {
            return;
        }
        emailData.setCompareData(email);
        emailData.setIsECard(!validateECard);
        emails.add(emailData);
    }

    private void insertPostal(PostalData postalData, boolean validateECard) {
        String region;
        String province = postalData.getProvince();
        // Empty parts become "" so the joined region never contains the text null. For example, an
        // empty province with city A and street B gives region AB.
        if (TextUtils.isEmpty(province)) {
            province = "";
        }
        String city = postalData.getCity();
        if (TextUtils.isEmpty(city)) {
            city = "";
        }
        String street = postalData.getStreet();
        if (TextUtils.isEmpty(street)) {
            street = "";
        }
        boolean trimKeyWord = false;
        region = province + city + street;
        // The joined region is split by Util.splitAddress and parsed without keyword trimming. Its
        // region, localty and street (null street as "") then form the three-part comparison key.
        VCardEntry.PostalData findData = new VCardEntry.PostalData(postalData.getSubType(), Util.splitAddress(region), postalData.LABEL, trimKeyWord);
        String[] compare = new String[3];
        compare[0] = findData.region;
        compare[1] = findData.localty;
        compare[2] = TextUtils.isEmpty(findData.street) ? "" : findData.street;
        postalData.setCompareData(compare);
        postalData.setIsECard(!validateECard);

        postals.add(postalData);
    }

    /**
     * Adds one bucket's e-card entries first, then its other entries, each in the bucket's
     * existing order.
     */
    private void appendPhones(ArrayList<PhoneData> outPhones, ArrayList<PhoneData> normalPhones) {
        ArrayList<PhoneData> items = new ArrayList<PhoneData>();
        for (PhoneData data : normalPhones) {
            if (data.isECard()) {
                outPhones.add(data);
            } else {
                items.add(data);
            }
        }
        outPhones.addAll(items);
    }

    private void classifyWork(ECardCompanyInfo companyData) {
        // An entry with a start time and either an end time or active == 1 goes to companies, and
        // to works too if active. Anything else goes to works only. Example: start set, end set,
        // active 0 goes to companies only; no start time goes to works only.
        if (!TextUtils.isEmpty(companyData.start_time) &&
                (!TextUtils.isEmpty(companyData.end_time) || companyData.active == 1)) {
            companies.add(companyData);
            if (companyData.active == 1) {
                works.add(companyData);
            }
        } else {
            works.add(companyData);
        }
    }

    /**
     * Prefers the first works entry with a company_id, then falls back to the first works entry.
     * It returns null when works is empty or null.
     */
    public ECardCompanyInfo getPrimaryCompany() {
        ECardCompanyInfo company = null;
        if (works != null) {
            for (ECardCompanyInfo item : works) {
                if (!TextUtils.isEmpty(item.company_id)) {
                    company = item;
                    break;
                }
            }
            if (company == null && works.size() > 0) {
                company = works.get(0);
            }
        }
        return company;
    }

    /**
     * Returns a new list with entries that have a company_id first, each group in stored order.
     * Unlike getEmails, it does not reorder the stored list.
     */
    public ArrayList<ECardCompanyInfo> getWorks() {
        ArrayList<ECardCompanyInfo> items = new ArrayList<ECardCompanyInfo>();
        ArrayList<ECardCompanyInfo> others = new ArrayList<ECardCompanyInfo>();
        for (ECardCompanyInfo item : works) {
            if (!TextUtils.isEmpty(item.company_id)) {
                items.add(item);
            } else {
                others.add(item);
            }
        }
        items.addAll(others);
        return items;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
        // The name is looked up in IndustryCache only for a non-empty id; an empty or null id
        // keeps whatever industry name was set before.
        if (!TextUtils.isEmpty(industryId)) {
            IndustryCache industryCache = IndustryCache.getInstance();
            industry = industryCache.getIndustryName(industryId);
        }
    }

    public void setAddQiyeStatus(int addQiyeStatus) {
        this.addQiyeStatus = addQiyeStatus;
    }
}
