/*
 * Collects the properties of one parsed vCard into typed fields and lists. A parser fills a
 * Property with a name, a parameter map, a value list and raw bytes, then hands it to addProperty.
 * addProperty dispatches on the name and either sets a scalar field, appends a BaseData item to a
 * lazily created list, or re-encodes the line into an unknown-data buffer. Most created items then
 * get the X-POS, X-ID, X-EDIT, X-HASH, X-LOCATION and X-AUTHORISED parameters copied on by
 * handleExtraParam, and BaseData.build writes those back out. The display name is built lazily or
 * by consolidateFields, so that call belongs after the last property.
 */
package com.pelrofen.vcard;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One vCard entry. Its fields are filled property by property through {@link #addProperty(Property)}.
 */
public class VCardEntry {
    /**
     * Static and mutable, so one value is shared by every entry in the process. While it is false,
     * the X-IS-TAKE-ADR branch test in addProperty fails and the line falls through to the
     * unknown-data branch, where it is kept as a re-encoded line instead of becoming a
     * TakeAddrData.
     */
    public static boolean NEED_PARSE_TAKE_ADDR = false;
    private static final String LOG_TAG = "VCardEntry";
    /**
     * Third value of X-IS-GPS-CREATE, set together with mLatitude and mLongitude there or through
     * setExchangeGPSLocation; 0 until then.
     */
    private float mAccuracy;

    /**
     * One parsed vCard line handed to addProperty, which reads the private fields directly, so the
     * getters are not on that path. A parser can reuse one instance by calling clear between
     * lines.
     */
    static class Property {

        /**
         * Raw bytes of the value; only the PHOTO and LOGO branch of addProperty reads them.
         */
        private byte[] mPropertyBytes;
        private String mPropertyName;
        /**
         * Parameter name to its values. Created once and only emptied by clear, so addProperty can
         * call get on it without a null check.
         */
        private Map<String, Collection<String>> mParameterMap = new HashMap<String, Collection<String>>();
        /**
         * Value components in line order; addProperty drops the whole line when this list is
         * empty.
         */
        private List<String> mPropertyValueList = new ArrayList<String>();

        /**
         * Values gather per parameter name, matched case-sensitively. TYPE goes into a HashSet, so
         * a repeated TYPE value counts once and the order of TYPE values is lost. Every other
         * parameter keeps order and duplicates in an ArrayList. Example: TYPE=WORK twice yields
         * {WORK}, while X-ID=1 then X-ID=2 yields [1, 2], and loadExtraParam later picks 1.
         */
        public void addParameter(String paramName, String paramValue) {
            Collection<String> values;
            if (mParameterMap.containsKey(paramName)) {
                values = mParameterMap.get(paramName);
            } else {
                if (paramName.equals("TYPE")) {
                    values = new HashSet<String>();
                } else {
                    values = new ArrayList<String>();
                }
                mParameterMap.put(paramName, values);
            }

            values.add(paramValue);
        }
        
        public void addToPropertyValueList(String paramValue) {
            mPropertyValueList.add(paramValue);
        }

        /**
         * Empties the existing map and list instead of replacing them, so a reference taken
         * earlier from getPropertyValueList or getParameters sees the cleared state.
         */
        public void clear() {
            mPropertyName = null;
            mParameterMap.clear();
            mPropertyValueList.clear();
            mPropertyBytes = null;
        }

        /**
         * Null when the parameter never appeared on this line; otherwise the live collection, not
         * a copy.
         */
        public final Collection<String> getParameters(String paramName) {
            return mParameterMap.get(paramName);
        }

        public final List<String> getPropertyValueList() {
            return mPropertyValueList;
        }

        public void setPropertyBytes(byte[] propertyBytes) {
            mPropertyBytes = propertyBytes;
        }

        public void setPropertyName(String propertyName) {
            mPropertyName = propertyName;
        }
    }

    /**
     * Organization type used when ORG names no recognised kind, and for entries created from a
     * TITLE alone.
     */
    private static final int DEFAULT_ORGANIZATION_TYPE = 1;
    /**
     * Fixed at construction. It is passed to VCardConfig and VCardUtils for version checks, value
     * splitting, name building and phone handling, so the same text may split or format
     * differently per type.
     */
    private final int mVCardType;
    /**
     * Filled by handleNProperty or addNames and replaced only by setNameData. Readers such as
     * getFormatName and getPrefix dereference it without a null check.
     */
    private NameData mNameData = new NameData();
    /**
     * Set from FN, or from NAME while no formatted name exists yet; it is the first choice when
     * the display name is built.
     */
    private String mFormattedName;
    /**
     * The three phonetic parts come from SORT-AS, SOUND with TYPE=X-IRMC-N, or the X-PHONETIC-*
     * properties. X-PHONETIC-* always overwrites. SOUND only writes while all three parts are
     * empty. For version 3.0, SORT-AS also only writes while all three are empty.
     */
    private String mPhoneticFamilyName;
    private String mPhoneticMiddleName;
    private String mPhoneticGivenName;
    /**
     * Whole phonetic name from SORT-STRING, or from a one-element SOUND value that does not split
     * into two or three words; consolidateFields trims it.
     */
    private String mPhoneticFullName;
    /**
     * Null means not built yet. getDisplayName builds it once and caches it, while
     * consolidateFields and addDisplayNames replace it.
     */
    private String mDisplayName;
    /**
     * BDAY text as given; addProperty also adds the same value to mAnniversary as a primary event
     * of type 3.
     */
    private String mBirthday;
    private String mCid;
    private String mPid;
    /**
     * A single comma-separated string, set whole from X-IS-GID or grown one id at a time by
     * addGID.
     */
    private String mGidList;
    private String mCardPhoto;
    private String mBackPhoto;
    private String mPyCorp;
    private String mPyFamilyName;
    private String mPyGivenName;
    private String mInfo;
    /**
     * Parsed from X-IS-ANGLE and X-IS-BACK-ANGLE; text that is not an integer leaves the previous
     * number, 0 at first.
     */
    private int mAngle;
    private int mBackAngle;
    private String mCorpSort;
    private String mMyCardIndex;
    /**
     * From X-IS-GPS-CREATE or setExchangeGPSLocation; 0.0 until one of them runs.
     */
    private double mLatitude;
    private double mLongitude;

    /**
     * Seconds as text with a fractional part, in the form setTimeCreate writes. getTimeCreate
     * turns it into milliseconds, unless VCardConfig.SUPPORT_TIME_MS is set; in that case the text
     * is read as a whole long.
     */
    private String mTimeCreate;
    private String mCardState;
    private String mCardURL;
    /**
     * From X-IS-CLOUD-CHECK; stays 0 until a value parses as an integer.
     */
    private int mCloudState = 0;
    private String mTSUID;
    private String mEXID;
    private String mCloudCheckOwner;
    private String mMyCardBindState;
    private String mCardTemplate;
    /**
     * From X-IS-LARGE-AVATAR; text that is not an integer leaves it at its previous value.
     */
    private int mLargePhotoType = 0;
    private String mProfileKey = null;
    private String mHyperCardId;
    
    /**
     * Starts at 1 and is replaced by X-IS-SOURCE or setCardSource.
     */
    private int mCardSource = 1;
    /**
     * Set as a pair, from X-IS-SOURCE-ID only when that line has exactly two values, or through
     * setSourceId.
     */
    private String mCardSourceUid = null;
    private String mCardSourceCid = null;
    
    private String mNote2 = null;
    private String mExchangeDate = null;
    /**
     * Each list from here down stays null until its first add. Every reader must check for null
     * before iterating, as dumy and getMemberStrings do.
     */
    private List<NickNameData> mNickNameList;
    private List<NoteData> mNoteList;
    /**
     * Holds every event, including the copy made from BDAY and the X-ANNIVERSARY items, not only
     * ANNIVERSARY lines.
     */
    private List<EventData> mAnniversary;
    private List<SnsData> mSNSList;
    private List<PhoneData> mPhoneList;
    private List<EmailData> mEmailList;
    private List<PostalData> mPostalList;
    private List<OrganizationData> mOrganizationList;
    private List<ImData> mImList;
    private List<PhotoData> mPhotoList;
    private List<WebSiteData> mWebsiteList;
    /**
     * Unhandled properties re-encoded as vCard lines, each ending in CRLF; null until the first
     * such property arrives.
     */
    private StringBuilder mUnknownData;
    /**
     * Set only when NEED_PARSE_TAKE_ADDR is on and X-IS-TAKE-ADR has exactly three values, or
     * through setTakeAddrData.
     */
    private TakeAddrData mTakeAddrData = null;

    /**
     * One split value list per X-ANDROID-CUSTOM line, in arrival order.
     */
    private List<List<String>> mAndroidCustomPropertyList;

    public VCardEntry() {
        // Delegates with a fixed type constant, so entries made this way follow whatever
        // VCardConfig and VCardUtils rules attach to that value.
        this(-1073741824);
    }

    public VCardEntry(final int vcardType) {
        mVCardType = vcardType;
    }

    /**
     * Shared read-only empty list that handleOrgValue uses in place of a null ORG value list; an
     * add to it would throw UnsupportedOperationException.
     */
    private static final List<String> sEmptyList =
            Collections.unmodifiableList(new ArrayList<String>(0));

    /**
     * IM property name to the protocol code given to addIm. addProperty tests these names after
     * the phone branches, so a name found here never reaches the unknown-data buffer; keys match
     * case-sensitively.
     */
    private static final Map<String, Integer> sImMap;
    static {
        sImMap = new HashMap<String, Integer>();
        sImMap.put("X-AIM", 1);
        sImMap.put("X-MSN", 2);
        sImMap.put("X-YAHOO", 3);
        sImMap.put("X-ICQ", 7);
        sImMap.put("X-JABBER", 8);
        sImMap.put("X-SKYPE-USERNAME", 4);
        sImMap.put("X-GOOGLE-TALK", 6);
        sImMap.put("X-GOOGLE-TALK", 6);
        sImMap.put("X-QQ", 5);
    }

    /**
     * Appends each argument that is neither null nor empty, in argument order; a null array adds
     * nothing. Example: ("a", null, "", "b") adds "a" then "b".
     */
    private void addStrsToMemberStrings(List<String> members, String... strs) {
        if (strs == null) {
            return;
        }
        for(String str : strs){
            if(str != null && !str.isEmpty()){
                members.add(str);
            }
        }
    }
    
    /**
     * Prints most fields and every list item through toString to standard output, with a count
     * line before each list that shows 0 for a list never created. Because it reads the name
     * through getDisplayName, calling it also builds and caches the display name if it was still
     * null.
     */
    @SuppressWarnings("unused")
    public void dumy()
    {
        System.out.println("Names: " + mNameData.toString());
        System.out.println("mPhoneticFamilyName: " + mPhoneticFamilyName);
        System.out.println("mPhoneticFullName: " + mPhoneticFullName);
        System.out.println("mNickNameList: " + (mNickNameList==null?0:mNickNameList.size()));
        if(mNickNameList !=null){
            for(NickNameData b : mNickNameList){
                System.out.println("mNickNameList: " + b);
            }
        }
        System.out.println("mBirthday: " + mBirthday);
        System.out.println("mNoteList: " + (mNoteList==null?0:mNoteList.size()));
        if(mNoteList !=null){
            for(NoteData b : mNoteList){
                System.out.println("mNoteList: " + b);
            }
        }
        System.out.println("mPhoneList: " + (mPhoneList==null?0:mPhoneList.size()));
        if(mPhoneList !=null){
            for(PhoneData b : mPhoneList){
                System.out.println("mPhoneList: " + b.toString());
            }
        }
        System.out.println("mEmailList: " + (mEmailList==null?0:mEmailList.size()));
        if(mEmailList!=null){
            for(EmailData b : mEmailList){
                System.out.println("mEmailList: " + b.toString());
            }
        }
        System.out.println("mPostalList: " + (mPostalList==null?0:mPostalList.size()));
        if(mPostalList!=null){
            for(PostalData b : mPostalList){
                System.out.println("mPostalList: " + b.toString());
            }
        }
        System.out.println("mOrganizationList: " + (mOrganizationList==null?0:mOrganizationList.size()));
        if(mOrganizationList!=null){
            for(OrganizationData b : mOrganizationList){
                System.out.println("mOrganizationList: " + b.toString());
            }
        }
        System.out.println("mImList: " + (mImList==null?0:mImList.size()));
        if(mImList!=null){
            for(ImData b : mImList){
                System.out.println("mImList: " + b.toString());
            }
        }
        System.out.println("mPhotoList: " + (mPhotoList==null?0:mPhotoList.size()));
        if(mPhotoList!=null){
            for(PhotoData b : mPhotoList){
                System.out.println("mPhotoList: " + b.toString());
            }
        }
        System.out.println("mWebsiteList: " + (mWebsiteList==null?0:mWebsiteList.size()));
        if(mWebsiteList!=null){
            for(WebSiteData b : mWebsiteList){
                System.out.println("mWebsiteList: " + b.toString());
            }
        }
        System.out.println("mDisplayName: " + getDisplayName());
        System.out.println("mCID: " + mCid);
        System.out.println("mPid: " + mPid);
        System.out.println("mCardPhoto: " + mCardPhoto);
        System.out.println("mBackPhoto: " + mBackPhoto);
        System.out.println("mPyCorp: " + mPyCorp);
        System.out.println("mPyName: " + mPyFamilyName + ";" + mPyGivenName);
        System.out.println("mInfo: " + mInfo);
        System.out.println("mAngle: " + mAngle);
        System.out.println("mTimeCreate: " + mTimeCreate);
        System.out.println("mCardState: " + mCardState);
        System.out.println("mCloudState: " + mCloudState);
        System.out.println("mCardURL: " + mCardURL);
        System.out.println("mTSUID: " + mTSUID);
        System.out.println("mSNSList: " + (mSNSList==null?0:mSNSList.size()));
        if(mSNSList!=null){
            for(SnsData b : mSNSList){
                System.out.println("mSNSList: " + b.toString());
            }
        }
        System.out.println("mAnniversary: " + (mAnniversary==null?0:mAnniversary.size()));
        if(mAnniversary!=null){
            for(EventData b : mAnniversary){
                System.out.println("mAnniversary: " + b.toString());
            }
        }
        System.out.println("mGidList: " + mGidList);
        System.out.println("mCardTemplate: " + mCardTemplate);
    }
    
    /**
     * Extra parameters shared by most items. handleExtraParam fills them from a line's X-
     * parameters, and the two build methods write them back in one fixed order. isSimilarTo
     * returns false here, so a subclass without its own override, such as ExtraData, NoteData or
     * TakeAddrData, never counts as similar to anything.
     */
    public abstract static class BaseData{
        public String id;
        public String pos;
        public String edit;
        public String location;
        public String hash;
        public boolean authorised = false;
        
        /**
         * Appends ";X-NAME=value" for each non-empty field in the order pos, authorised, edit,
         * location, hash, id, with authorised written only as YES. Example: pos "2", authorised
         * true and id "9" give ";X-POS=2;X-AUTHORISED=YES;X-ID=9". Fields that are null or empty
         * add nothing.
         */
        public void build(StringBuilder sb){
            if(!TextUtils.isEmpty(pos)){
                sb.append(";");
                sb.append("X-POS=" + pos);
            }
                
            if(authorised){
                sb.append(";");
                sb.append("X-AUTHORISED=YES");
            }
            if(!TextUtils.isEmpty(edit)){
                sb.append(";" );
                sb.append("X-EDIT=" + edit);
            }
            if(!TextUtils.isEmpty(location)){
                sb.append(";" );
                sb.append("X-LOCATION=" + location);
            }
            if(!TextUtils.isEmpty(hash)){
                sb.append(";" );
                sb.append("X-HASH=" + hash);
            }
            if(!TextUtils.isEmpty(id)){             
                sb.append(";");
                sb.append("X-ID=" + id);
            }
        }

        /**
         * Same fields, same order and same skipping as the StringBuilder form, but each becomes
         * its own list element with no leading separator, e.g. ["X-POS=2", "X-ID=9"].
         */
        public void build(List<String> sb) {
            if (!TextUtils.isEmpty(pos)) {
                sb.add("X-POS=" + pos);
            }

            if (authorised) {
                sb.add("X-AUTHORISED=YES");
            }
            if (!TextUtils.isEmpty(edit)) {
                sb.add("X-EDIT=" + edit);
            }
            if (!TextUtils.isEmpty(location)) {
                sb.add("X-LOCATION=" + location);
            }
            if (!TextUtils.isEmpty(hash)) {
                sb.add("X-HASH=" + hash);
            }
            if (!TextUtils.isEmpty(id)) {
                sb.add("X-ID=" + id);
            }
        }

        public boolean isAuthorised() {
            return authorised;
        }
        
        public void setAuthorised(boolean authorised) {
            this.authorised = authorised;
        }
        
        public void setEdit(String edit) {
            this.edit = edit;
        }
        
        public void setHash(String hash) {
            this.hash = hash;
        }
        
        public void setId(String id) {
            this.id = id;
        }
        
        public void setLocation(String location) {
            this.location = location;
        }
        
        public void setPos(String pos) {
            this.pos = pos;
        }
        
        @Override
        public String toString() {
            return "[Extra param: id:" + id + ", pos:" + pos + ", edit:" + edit  +", hash:" + hash + ", location:"+location + "]" ;
        }
        
        public boolean isSimilarTo(BaseData another) {
            return false;
        }
    }
    
    public static class ExtraData extends BaseData{
    }
    
    public static class NameData extends BaseData{
        public String familyName;
        public String middleName;
        public String givenName;
        public String prefix;
        public String suffix;

        /**
         * True only when all five parts are null or empty; the base fields are not considered.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(familyName) && TextUtils.isEmpty(middleName)
                    && TextUtils.isEmpty(givenName) && TextUtils.isEmpty(prefix)
                    && TextUtils.isEmpty(suffix);
        }
        
        /**
         * Compares family, given and middle names with empty and null counted as equal. Prefix and
         * suffix are ignored, so "Dr." against no prefix still matches.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof NameData)) {
                return false;
            }
            NameData anotherData = (NameData) another;
            return VCardEntry.equals(anotherData.familyName, familyName)
                    && VCardEntry.equals(anotherData.givenName, givenName)
                    && VCardEntry.equals(anotherData.middleName, middleName);
        }
        
        @Override
        public String toString() {
            // Order is prefix, family, given, middle, suffix, separated by colons, followed by the
            // base fields; a null part prints as "null".
            return prefix+":"+familyName+":"+givenName+":"+middleName+":"+suffix + super.toString();
        }
    }
    
    /**
     * Only this class's own fields take part in Java serialization. BaseData is not Serializable,
     * so after deserialization the inherited fields come back as the defaults from BaseData's
     * no-argument constructor.
     */
    public static class TakeAddrData extends  BaseData implements Serializable {
        private static final long serialVersionUID = -70430820347353070L;

        public TakeAddrData(double latitude, double longtitude, String addrName) {
            this.latitude = latitude;
            this.longtitude = longtitude;
            this.addressName = addrName;
        }

        public double latitude;
        public double longtitude;
        public String addressName;

        @Override
        public String toString() {
            // Produces "latitude;longitude;name", e.g. "1.5;2.25;Home", without the base fields.
            return latitude + ";" + longtitude + ";" + addressName;
        }
    }
    
    /**
     * One NOTE value. Each NOTE line adds a separate item, so repeated notes are all kept.
     */
    public static class NoteData extends  BaseData{
        public NoteData(String note) {
            this.note = note;
        }
        public String note;     
        
        @Override
        public String toString() {
            return note + super.toString();
        }
    }
    
    public static class NickNameData extends  BaseData{
        public NickNameData(String nickName) {
            this.nickName = nickName;
        }
        public String nickName;     
        
        /**
         * Compares only nickName with String.equals; base fields such as X-ID do not take part,
         * and case matters.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof NickNameData){
                NickNameData data = (NickNameData) obj;
                return this.nickName.equals(data.nickName);
            }
            return false;
        }
        
        /**
         * Unlike equals, counts an empty and a null nickname as equal.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof NickNameData)) {
                return false;
            }
            NickNameData anotherData = (NickNameData) another;
            return VCardEntry.equals(anotherData.nickName, nickName);
        }
        
        @Override
        public String toString() {
            return nickName + super.toString();
        }
    }
    
    /**
     * type and label come from the TEL parsing in addProperty, where a custom label always goes
     * with type 0.
     */
    public static class PhoneData extends BaseData{
        public PhoneData(int type, String data, String label, boolean primary) {
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = primary;
        }

        public final int type;
        public final String data;
        public final String label;
        public boolean isPrimary;
        
        @Override
        public boolean equals(Object thiz) {
            if (!(thiz instanceof PhoneData)) {
                return false;
            }
            
            PhoneData pData = (PhoneData)thiz;
            return type==pData.type && data.equals(pData.data) &&
                    (label==null ? (pData.label==null) : label.equals(pData.label)) && (isPrimary == pData.isPrimary);
        }
        
        /**
         * Compares the number alone, with empty and null equal, so the same number filed as HOME
         * and as WORK counts as similar.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof PhoneData)) {
                return false;
            }
            PhoneData anotherPhoneData = (PhoneData) another;
            return VCardEntry.equals(anotherPhoneData.data, data);
        }
        
        @Override
        public String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s", 
                    type, data, label, isPrimary) + super.toString();
        }
    }
    
    public static class SnsData extends BaseData{
        /**
         * Takes label before data, the reverse of PhoneData and EventData; addSns swaps its own
         * arguments to fit this order.
         */
        public SnsData(int type, String label, String data, boolean isPrimary) {
            this.type = type;
            this.label = label;
            this.data = data;
            this.isPrimary = isPrimary;
        }

        public final int type;
        public final String label;
        public final String data;
        public boolean isPrimary;
        
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof SnsData)) {
                return false;
            }
            
            // Same rule as PhoneData.equals: type, handle, label and primary flag must all match.
            SnsData snsData = (SnsData) object;
            return type==snsData.type && data.equals(snsData.data) &&
                    (label==null ? (snsData.label==null) : label.equals(snsData.label)) 
                    && (isPrimary==snsData.isPrimary);
        }
        
        /**
         * Compares the handle alone, so the same handle under two networks counts as similar.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof SnsData)) {
                return false;
            }
            SnsData anotherSnsData = (SnsData) another;
            return VCardEntry.equals(anotherSnsData.data, data);
        }
        
        @Override
        public String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s", 
                    type, data, label, isPrimary) + super.toString();
        }
    }
    
    /**
     * Used for BDAY (type 3, primary), ANNIVERSARY (type 1) and X-ANNIVERSARY, whose kinds map to
     * 1, 2, 3 or 0 with a label.
     */
    public static class EventData extends  BaseData{
        public EventData(int type, String data, String label, boolean isPrimary) {
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }
        
        public final int type;
        public final String data;
        public final String label;
        public boolean isPrimary;
        
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof EventData)) {
                return false;
            }
            
            EventData eventData = (EventData) object;
            return type==eventData.type && data.equals(eventData.data) && 
                    (label==null?eventData.label==null : label.equals(eventData.label)) && (isPrimary==eventData.isPrimary);
        }
        
        /**
         * Compares the date text only, so a birthday and an anniversary on the same text count as
         * similar.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof EventData)) {
                return false;
            }
            EventData anotherEventData = (EventData) another;
            return VCardEntry.equals(anotherEventData.data, data);
        }
        
        @Override
        public String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s", 
                    type, data, label, isPrimary) + super.toString();
        }
    }
    
    public static class EmailData  extends BaseData{
        public EmailData(int type, String data, String label, boolean isPrimary) {
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }
        
        public final int type;
        public final String data;
        public final String label;
        public boolean isPrimary;

        /**
         * Case-sensitive on the address, unlike isSimilarTo.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof EmailData)) {
                return false;
            }
            EmailData emailData = (EmailData)o;
            return type == emailData.type && data.equals(emailData.data) && 
                    (label==null?emailData.label==null : label.equals(emailData.label)) && (isPrimary==emailData.isPrimary);
        }

        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof EmailData)) {
                return false;
            }
            EmailData anotherEmailData = (EmailData) another;
            return anotherEmailData.data != null && anotherEmailData.data.equalsIgnoreCase(data);
        }
        
        @Override
        public String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s", 
                    type, data, label, isPrimary) + super.toString();
        }
    }
    
    /**
     * Stores the ADR components in a fixed seven-slot array and copies them into named fields at
     * construction, so the named fields never change afterwards. The slots follow the ADR order:
     * PO box, extended address, street, locality, region, postal code, country.
     */
    public static class PostalData extends BaseData{
        /**
         * Copies at most ADDR_MAX_DATA_SIZE values and leaves the remaining slots null. Example:
         * three values fill slots 0 to 2, so locality, region, postal code and country are null;
         * nine values keep only the first seven; an empty list gives all nulls. The list itself is
         * not retained.
         */
        public PostalData(int type, List<String> propertyValueList,String label,boolean isPrimary) {
            this.type = type;
            this.dataArray = new String[ADDR_MAX_DATA_SIZE];
            final int length = propertyValueList.size();
            int maxLength = ADDR_MAX_DATA_SIZE;
            if(length < maxLength){
                maxLength = length;
            }
            int index = 0;
            for(String e : propertyValueList){
                dataArray[index] = e;
                // The test runs after each store, so the loop stops once maxLength slots are
                // filled and index is then the first slot the next loop clears.
                if(++index >= maxLength){
                    break;
                }
            }
            for(;index<ADDR_MAX_DATA_SIZE;index++){
                dataArray[index] = null;
            }
            this.pobox = dataArray[ADDR_POBOX];
            this.extendedAddress = dataArray[ADDR_EXTENDED_ADDRESS];
            this.street = dataArray[ADDR_STREET];
            this.localty = dataArray[ADDR_LOCALITY];
            this.region = dataArray[ADDR_REGION];
            this.postalCode = dataArray[ADDR_POSTAL_CODE];
            this.country = dataArray[ADDR_COUNTRY];
            this.label = label;
            this.isPrimary = isPrimary;
            
        }
        
        public final int type;
        private final String[] dataArray;
        public final String pobox;
        public final String extendedAddress;
        public final String street;
        public final String localty;
        public final String region;
        public final String postalCode;
        public final String country;
        public final String label; 
        public boolean isPrimary;
        /**
         * Slot indexes into dataArray; the named fields below are read from these positions.
         */
        private final static int ADDR_POBOX = 0;
        private final static int ADDR_EXTENDED_ADDRESS = 1;
        private final static int ADDR_STREET = 2;
        private final static int ADDR_LOCALITY = 3;
        private final static int ADDR_REGION = 4;
        private final static int ADDR_POSTAL_CODE = 5;
        private final static int ADDR_COUNTRY = 6;
        public final static int ADDR_MAX_DATA_SIZE = 7;
        
        /**
         * Compares all seven raw slots, PO box included, plus type and primary flag. The label
         * counts only for type 0, the custom-label case, so two HOME addresses with different
         * labels are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PostalData)) {
                return false;
            }
            PostalData postalData = (PostalData)o;
            return Arrays.equals(dataArray, postalData.dataArray) &&
                    type == postalData.type &&
                    (type != 0 ? true : TextUtils.equals(label, postalData.label))
                    && (isPrimary==postalData.isPrimary);
        }
        
        /**
         * Requires the same type, then either the six components other than PO box match or both
         * formatted addresses are the same string. Country, extended address and locality treat
         * empty and null as equal; postal code, region and street use TextUtils.equals. The &&
         * operators bind tighter than ||, so the formatted test is the alternative to the whole
         * component group.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof PostalData)) {
                return false;
            }
            PostalData anotherPostalData = (PostalData) another;
            return type == anotherPostalData.type &&
                    (VCardEntry.equals(country, anotherPostalData.country) &&
                    VCardEntry.equals(extendedAddress, anotherPostalData.extendedAddress) &&
                    VCardEntry.equals(localty, anotherPostalData.localty) &&
                    TextUtils.equals(postalCode, anotherPostalData.postalCode) &&
                    TextUtils.equals(region, anotherPostalData.region) &&
                    TextUtils.equals(street, anotherPostalData.street) || 
                    anotherPostalData.getFormattedAddress()
                    .equals(getFormattedAddress()));
        }
        
        @Override
        public String toString() {
            return String.format("type: %d, label: %s, isPrimary: %s", 
                    type, label, isPrimary) + super.toString();
        }
        
        /**
         * Passes the six components other than the PO box to VCardUtils.getFormatedAddress, so two
         * addresses differing only in PO box format alike.
         */
        public String getFormattedAddress() {
            return VCardUtils.getFormatedAddress(extendedAddress, street, localty, region, postalCode, country);
        }

        /** The street-first layout (as getFormattedAddress) for a card of the given vCard type. */
        public String getFormattedAddress(int vcardType) {
            return getFormattedAddress();
        }

        /** The region-first layout used by Chinese, Japanese and Korean: country down to street. */
        public String getFormattedAddress2(int vcardType) {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[] { country, region, localty, street, extendedAddress, postalCode }) {
                if (!TextUtils.isEmpty(part)) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(part.trim());
                }
            }
            return sb.toString();
        }
    }
    
    /**
     * Company, department, title, label and primary flag are mutable, so handleOrgValue and
     * handleTitleValue can fill an existing entry in place; type and phonetic name are fixed.
     */
    public static class OrganizationData extends BaseData{
        public OrganizationData(int type, String label, String companyName,
                String departmentName, String titleName,String phoneticName,boolean isPrimary) {
            this.type = type;
            this.label = label;
            this.companyName = companyName;
            this.departmentName=departmentName;
            this.titleName =titleName;
            this.phoneticName=phoneticName;
            this.isPrimary = isPrimary;
        }
        
        public final int type;
        public String label;
        public String companyName;
        public String departmentName;
        public String titleName;
        public final String phoneticName;
        public boolean isPrimary;

        /**
         * Compares type, company, department, title and primary flag; label and phonetic name do
         * not take part.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof OrganizationData)) {
                return false;
            }
            OrganizationData organizationData = (OrganizationData)o;
            return type == organizationData.type &&
                    TextUtils.equals(companyName, organizationData.companyName) &&
                    TextUtils.equals(departmentName, organizationData.departmentName) &&
                    TextUtils.equals(titleName, organizationData.titleName)
                    && (isPrimary == organizationData.isPrimary);
        }
        
        /**
         * Matches when all three parts agree, with empty and null equal, or when
         * getFormattedString gives the same text; type is not compared. The second test also pairs
         * differently split entries: company "Acme, Sales" alone and company "Acme" with
         * department "Sales" both format as "Acme, Sales".
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof OrganizationData)) {
                return false;
            }
            OrganizationData anotherOrganizationData = (OrganizationData) another;
            return (VCardEntry.equals(companyName, anotherOrganizationData.companyName) &&
                    VCardEntry.equals(departmentName, anotherOrganizationData.departmentName) &&
                    VCardEntry.equals(titleName, anotherOrganizationData.titleName))||
                    anotherOrganizationData.getFormattedString()
                    .equals(getFormattedString());
        }
        
        @Override
        public String toString() {
            return String.format("type: %d, label:%s company: %s, department: %s, title: %s, isPrimary: %s", 
                    type, label, companyName, departmentName, titleName, isPrimary) + super.toString();
        }
        
        /**
         * Joins the non-empty parts in the order company, department, title with ", "; all empty
         * gives "". Example: company "Acme" and title "CEO" give "Acme, CEO".
         */
        public String getFormattedString(){
            StringBuilder sb = new StringBuilder();
            if(!TextUtils.isEmpty(companyName)){
                sb.append(companyName);
            }
            if(!TextUtils.isEmpty(departmentName)){
                if(sb.length()>0){
                    sb.append(", ");
                }
                sb.append(departmentName);
            }
            if(!TextUtils.isEmpty(titleName)){
                if(sb.length()>0){
                    sb.append(", ");
                }
                sb.append(titleName);
            }
            return sb.toString();
        }
    }

    /**
     * protocol is the code from sImMap or VCardUtils.getImProtocolFromStrings. customProtocol
     * carries a name only on the X-IS-IM path when that code is 0. Every field is final, so an
     * item cannot change after creation.
     */
    public static class ImData  extends BaseData{
        public ImData(int protocol, String customProtocol,  int type, String data, boolean isPrimary) {
            this.protocol = protocol;
            this.customProtocol = customProtocol;
            this.type = type;
            this.data = data;
            this.isPrimary = isPrimary;
        }

        public final int protocol;
        public final String customProtocol;
        public final int type;
        public final String data;
        public final boolean isPrimary;

        /**
         * Checks every field, with null-aware comparison for customProtocol and the handle.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ImData)) {
                return false;
            }
            ImData imData = (ImData)o;
            return type == imData.type && protocol == imData.protocol &&
                    (customProtocol != null ? customProtocol.equals(imData.customProtocol) : imData.customProtocol == null) &&
                    (data != null ? data.equals(imData.data) : imData.data == null) && (isPrimary==imData.isPrimary);
        }
        
        /**
         * Compares the handle alone, with empty and null equal, so the same handle under two
         * protocols counts as similar.
         */
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof ImData)) {
                return false;
            }
            ImData anotherImData = (ImData) another;
            return VCardEntry.equals(anotherImData.data, data);
        }
        
        @Override
        public String toString() {
            return String.format("type: %d, protocol: %d, custom_protcol: %s, data: %s, isPrimary: %s", 
                    type, protocol, customProtocol, data, isPrimary) + super.toString();
        }
    }

    /**
     * Not a BaseData, so extra parameters are never attached and no isSimilarTo exists for photos.
     */
    public static class PhotoData {
        public PhotoData(int type, String formatName, byte[] photoBytes,boolean isPrimary) {
            this.type = type;
            this.formatName = formatName;
            this.photoBytes = photoBytes;
            this.isPrimary = isPrimary;
        }

        public final int type;
        public final String formatName;
        public final byte[] photoBytes;
        public final boolean isPrimary;
        public final static String FORMAT_FLASH = "SWF";

        /**
         * Compares image content with Arrays.equals, so two separate arrays holding the same bytes
         * are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PhotoData)) {
                return false;
            }
            PhotoData photoData = (PhotoData)o;
            return type == photoData.type
                    && (formatName == null ? photoData.formatName == null : formatName.equals(photoData.formatName))
                    && Arrays.equals(photoBytes, photoData.photoBytes)
                    && (isPrimary == photoData.isPrimary);
        }

        @Override
        public String toString() {
            return String.format("type: %d, format: %s: size: %d, isPrimary: %s",
                    type, formatName, (photoBytes != null ? photoBytes.length : 0), isPrimary)
                    + super.toString();
        }
    }

    /**
     * Has no primary flag. equals counts an empty and a null URL as equal but needs labels to
     * match exactly, and isSimilarTo compares the URL alone.
     */
    public static class WebSiteData  extends BaseData{
        public WebSiteData(int type,String data,String label) {
            this.type = type;
            this.data = data;
            this.label = label;
        }
        
        public final int type;
        public final String data;
        public final String label;
        
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof WebSiteData)) {
                return false;
            }
            WebSiteData webSiteData = (WebSiteData)o;
            return type == webSiteData.type &&
                    VCardEntry.equals(webSiteData.data, data) &&
                    (label == null ? webSiteData.label == null : label.equals(webSiteData.label));
        }
        
        @Override
        public boolean isSimilarTo(BaseData another) {
            if (!(another instanceof WebSiteData)) {
                return false;
            }
            WebSiteData anotherWebSiteData = (WebSiteData) another;
            return VCardEntry.equals(anotherWebSiteData.data, data);
        }
        
        @Override
        public String toString() {
            return String.format("type: %d, data: %s, label: %s", 
                    type, data, label) + super.toString();
        }
    }

    /**
     * Escapes a value for the unknown-data buffer. ';' always gets a backslash, commas pass
     * through unchanged, and a line feed becomes a backslash followed by n. Backslash, '<' and '>'
     * get a backslash only when the DoCoMo check passes, and that check uses
     * VCardConfig.VCARD_TYPE_DEFAULT, not mVCardType. Example: a;b, a line feed, then c becomes
     * a\;b\nc. Null or empty input gives "".
     */
    private String escapeCharacters(String unescaped) {
        if (TextUtils.isEmpty(unescaped)) {
            return "";
        }

        final StringBuilder tmpBuilder = new StringBuilder();
        final boolean isDoCoMo = VCardConfig.isDoCoMo(VCardConfig.VCARD_TYPE_DEFAULT);
        final int length = unescaped.length();
        for (int i = 0; i < length; i++) {
            final char ch = unescaped.charAt(i);            
            switch (ch) {
                case ';': {
                    tmpBuilder.append('\\');
                    tmpBuilder.append(ch);
                    break;
                }
                case '\\':
                case '<':
                case '>':{
                    if (isDoCoMo) {
                        tmpBuilder.append('\\');
                        tmpBuilder.append(ch);
                    } else {
                        tmpBuilder.append(ch);
                    }
                    break;
                }
                case ',': {
                    tmpBuilder.append(ch);
                    break;
                }
                case '\r': {
                    if (i + 1 < length && unescaped.charAt(i) == '\n') {
                        continue;
                    }
                }
                case '\n':
                    tmpBuilder.append("\\n");
                    break;
                default:{
                    tmpBuilder.append(ch);
                    break;
                }
            }
        }

        return tmpBuilder.toString();
    }

    /**
     * Encodes every byte of the UTF-8 form as = plus two uppercase hex digits, plain ASCII
     * included, so "A" becomes "=41" and "é" becomes "=C3=A9". A negative Java byte prints as its
     * unsigned value, because the formatter adds 256 to a negative byte. Null or empty input gives
     * "".
     */
    private String encodeQuotedPrintable(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder tmpBuilder = new StringBuilder();
        byte[] strArray = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the platform-default
            // fallback below is not expected to run.
            strArray = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Charset utf-8 cannot be used. Try default charset");
            strArray = str.getBytes();
        }
        int index = 0;
        int lineCount = 0;
        while (index < strArray.length) {
            tmpBuilder.append(String.format("=%02X", strArray[index]));
            index += 1;
            lineCount += 3;
            // The count rises by 3 per byte, so it first reaches 69 after 23 bytes; each full line
            // then holds 69 encoded characters plus the "=" of the soft break.
            if (lineCount >= 67) {
                // A soft line break keeps each line below 76 characters:
                // 76 - 6 - 3 = 67
                tmpBuilder.append("=\r\n");
                lineCount = 0;
            }
        }

        return tmpBuilder.toString();
    }

    private void constructDisplayName() {
        if (!TextUtils.isEmpty(mFormattedName)) {
            mDisplayName = mFormattedName;
        } else if (!(TextUtils.isEmpty(mNameData.familyName) && TextUtils
                .isEmpty(mNameData.givenName))) {
            mDisplayName = VCardUtils.constructNameFromElements(mVCardType,
                    mNameData.familyName, mNameData.middleName, mNameData.givenName,
                    mNameData.prefix, mNameData.suffix);
        } else if (!(TextUtils.isEmpty(mPhoneticFamilyName) && TextUtils
                .isEmpty(mPhoneticGivenName))) {
            mDisplayName = VCardUtils.constructNameFromElements(mVCardType,
                    mPhoneticFamilyName, mPhoneticMiddleName, mPhoneticGivenName);
        } else if (mEmailList != null && mEmailList.size() > 0) {
            mDisplayName = mEmailList.get(0).data;
        } else if (mPhoneList != null && mPhoneList.size() > 0) {
            mDisplayName = mPhoneList.get(0).data;
        } else if (mPostalList != null && mPostalList.size() > 0) {
            mDisplayName = mPostalList.get(0).getFormattedAddress();
        } else if (mOrganizationList != null && mOrganizationList.size() > 0) {
            mDisplayName = mOrganizationList.get(0).getFormattedString();
        }

        // When no branch matched, an earlier display name is kept, for instance one from
        // addDisplayNames; only null turns into "".
        if (mDisplayName == null) {
            mDisplayName = "";
        }
    }

    /**
     * True when both values are null or empty, or when TextUtils.equals holds, so null and ""
     * count as equal. The isSimilarTo methods rely on this.
     */
    public static boolean equals(final CharSequence lhs, final CharSequence rhs) {
        return (TextUtils.isEmpty(lhs) && TextUtils.isEmpty(rhs))
                || TextUtils.equals(lhs, rhs);
    }

    /**
     * For version 3.0, as VCardConfig.isVersion30 decides, nothing changes once any phonetic part
     * is set; for other versions SORT-AS always overwrites. Only the first SORT-AS value is read;
     * several values trigger a warning. That value is split with VCardUtils.constructListFromValue
     * and assigned by falling through the switch: ["F", "G", "M"] sets middle M, given G and
     * family F. ["F", "G"] changes only given and family, and elements past the third are dropped.
     */
    private void tryHandleSortAsName(Map<String, Collection<String>> paramMap) {
        if (VCardConfig.isVersion30(mVCardType)
                && !(TextUtils.isEmpty(mPhoneticFamilyName)
                && TextUtils.isEmpty(mPhoneticMiddleName)
                && TextUtils.isEmpty(mPhoneticGivenName))) {
            return;
        }

        final Collection<String> sortAsCollection = paramMap.get("SORT-AS");
        if (sortAsCollection == null || sortAsCollection.size() == 0) {
            return;
        }
        if (sortAsCollection.size() > 1) {
            Log.w(LOG_TAG, "Incorrect multiple SORT_AS parameters detected: "
                            + Arrays.toString(sortAsCollection.toArray()));
        }
        final List<String> sortNames = VCardUtils.constructListFromValue(
                sortAsCollection.iterator().next(), mVCardType);

        int nameSize = sortNames.size();
        if (nameSize > 3) {
            nameSize = 3;
        }
        switch (nameSize) {
            case 3: {
                mPhoneticMiddleName = sortNames.get(2);
            }
            case 2: {
                mPhoneticGivenName = sortNames.get(1);
            }
            default: {
                mPhoneticFamilyName = sortNames.get(0);
                break;
            }
        }
    }
    
    /**
     * Uses the same first-SORT-AS lookup but concatenates the split parts with no separator, so
     * ["Ab", "Cd"] gives "AbCd". Null when the map is null or holds no SORT-AS value.
     */
    private String buildSinglePhoneticNameFromSortAsParam(
            Map<String, Collection<String>> paramMap) {
        if (paramMap == null) {
            return null;
        }
        
        final Collection<String> sortAsParamSet = paramMap.get("SORT-AS");
        if (sortAsParamSet == null || sortAsParamSet.size() == 0) {
            return null;
        }
        
        if (sortAsParamSet.size() > 1) {
            Log.w(LOG_TAG, "Incorrect multiple SORT_AS parameters detected: "
                    + Arrays.toString(sortAsParamSet.toArray()));
        }
        final List<String> sortNames = VCardUtils.constructListFromValue(
                sortAsParamSet.iterator().next(), mVCardType);
        StringBuilder builder = new StringBuilder();
        for (String elem : sortNames) {
            builder.append(elem);
        }
        return builder.toString();
    }
    
    /**
     * Joins the values with ";": ["a", "b", "c"] gives "a;b;c", a single value is returned as is,
     * and no values give "". addProperty builds propertyValue this way, so multi-part properties
     * reach the simple branches in joined form.
     */
    private String listToString(final List<String> list) {
        final int size = list.size();
        if (size > 1) {
            final StringBuilder builder = new StringBuilder();
            int rest = size;
            for (final String type : list) {
                builder.append(type);
                rest--;
                if (rest > 0) {
                    builder.append(";");
                }
            }
            return builder.toString();
        } else if (size == 1) {
            return list.get(0);
        } else {
            return "";
        }
    }
    
    /**
     * Returns the first value in the collection's iteration order, which is insertion order for
     * every parameter except TYPE. Null when the parameter is absent or has no values.
     */
    private String loadExtraParam(Map<String, Collection<String>> paramMap, String param) {
        Collection<String> idParams = paramMap.get(param);
        if (idParams != null) {
            for (String v : idParams) {
                return v;
            }
        }
        return null;
    }

    /**
     * SORT-AS is handled first, even when the value list is null. Components map in N order:
     * family, given, middle, prefix, suffix. The fall-through switch writes from the highest
     * present index down, so "Doe;Jane" sets given "Jane" and family "Doe" and leaves middle,
     * prefix and suffix as they were. Extra parameters reach mNameData only when at least one
     * component exists.
     */
    private void handleNProperty(final List<String> paramValueList,
            Map<String, Collection<String>> paramMap) {
        tryHandleSortAsName(paramMap);

        if (paramValueList == null) {
            return;
        }

        final int size = paramValueList.size();
        if (size >= 1) {
            int maxIndex = 5;
            if (size < maxIndex) {
                maxIndex = size;
            }
            
            handleExtraParam(mNameData, paramMap);
            
            switch (maxIndex) {
                case 5:
                    mNameData.suffix  = paramValueList.get(4);
                case 4:
                    mNameData.prefix  = paramValueList.get(3);
                case 3:
                    mNameData.middleName  = paramValueList.get(2);
                case 2:
                    mNameData.givenName  = paramValueList.get(1);
                default:
                    mNameData.familyName  = paramValueList.get(0);
                    break;
            }
        }
    }

    /**
     * Splits an ORG value: the first component is the company, and the rest are joined by spaces
     * into one department. Example: ["Acme", "Sales", "East"] gives company "Acme" and department
     * "Sales East". An empty list gives company "" and a null department.
     */
    private void handleOrgValue(final int type, final String label,
            List<String> orgList, final Map<String, Collection<String>> paramMap,boolean isPrimary) {
        final String phoneticName = buildSinglePhoneticNameFromSortAsParam(paramMap);
        if (orgList == null) {
            orgList = sEmptyList;
        }
        final int size = orgList.size();
        String company = null;
        String departName = null;
        switch (size) {
            case 0: {
                company = "";
                departName = null;
                break;
            }
            case 1: {
                company = orgList.get(0);
                departName = null;
                break;
            }
            default: {
                company = orgList.get(0);
                final StringBuilder builder = new StringBuilder();
                for (int i = 1; i < size; i++) {
                    if (i > 1) {
                        builder.append(' ');
                    }
                    builder.append(orgList.get(i));
                }
                departName = builder.toString();
                break;
            }
        }
        if(mOrganizationList == null){
            addNewOrganization(type, label, company, departName, null, phoneticName,isPrimary);
            return;
        }
        // Reuses the first organization whose company and department are both null, such as one
        // created by TITLE, keeping that entry's type and label; otherwise a new entry with the
        // SORT-AS phonetic name is appended.
        for(OrganizationData data : mOrganizationList){
            if(data.companyName==null && data.departmentName==null){
                data.companyName = company;
                data.departmentName = departName;
                data.isPrimary = isPrimary;
                return;
            }
        }
        addNewOrganization(type, label, company, departName, null, phoneticName,isPrimary);
    }

    /**
     * Puts the title into the first organization that has none, so a TITLE after ORG completes
     * that organization. When no organization exists or each one already has a title, a type-1
     * entry holding only the title is added.
     */
    private void handleTitleValue(String title) {
        if (mOrganizationList == null) {
            addNewOrganization(DEFAULT_ORGANIZATION_TYPE, null, null, null, title, null,false);
            return;
        }

        for (final OrganizationData data : mOrganizationList) {
            if (data.titleName == null) {
                data.titleName = title;
                return;
            }
        }

        addNewOrganization(DEFAULT_ORGANIZATION_TYPE, null, null, null, title, null,false);
    }

    /**
     * Runs only while all three phonetic parts are empty, so an earlier SORT-AS or X-PHONETIC-*
     * value wins, and it looks at no more than three elements.
     */
    private void handlePhoneticNameFromSound(final List<String> elems) {
        if ((TextUtils.isEmpty(mPhoneticFamilyName) && TextUtils
                .isEmpty(mPhoneticMiddleName)) && TextUtils.isEmpty(mPhoneticGivenName)) {
            if (elems == null) {
                return;
            }

            final int size = elems.size();
            if (size >= 1) {
                int nameMaxIndex = 3;
                if (size < nameMaxIndex) {
                    nameMaxIndex = size;
                }
                // Either the first element holds the whole phonetic name,
                // or each element holds one part of it.
                boolean onlyFirstElemIsNonEmpty = elems.get(0).length() > 0;
                for (int i = 1; i < nameMaxIndex && onlyFirstElemIsNonEmpty; i++) {
                    if (elems.get(i).length() > 0) {
                        onlyFirstElemIsNonEmpty = false;
                    }
                }
                // Example: one element "Ab Cd" splits on spaces into family "Ab" and given "Cd".
                // Three words fill the middle part too, while one word or four words go whole into
                // mPhoneticFullName.
                if (onlyFirstElemIsNonEmpty) {
                    final String[] namesArray = elems.get(0).split(" ");
                    if (namesArray.length == 3) {
                        mPhoneticFamilyName = namesArray[0];
                        mPhoneticMiddleName = namesArray[1];
                        mPhoneticGivenName = namesArray[2];
                    } else if (namesArray.length == 2) {
                        mPhoneticFamilyName = namesArray[0];
                        mPhoneticGivenName = namesArray[1];
                    } else {
                        mPhoneticFullName = elems.get(0);
                    }
                } else {
                    // Elements map as family, given, middle, falling through from the highest
                    // index. ["F", "", "M"] sets middle "M", given "" and family "F". An empty
                    // first element also leads here.
                    switch (nameMaxIndex) {
                        case 3:
                            mPhoneticMiddleName = elems.get(2);
                        case 2:
                            mPhoneticGivenName = elems.get(1);
                        case 1:
                            mPhoneticFamilyName = elems.get(0);
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The entry point for each parsed line. Lines without values are dropped before any branch
     * runs. Names are compared case-sensitively in a fixed order and the first match wins. A name
     * matching no branch, or a branch whose extra condition fails, is re-encoded into
     * mUnknownData.
     */
    public void addProperty(final Property property) {
        final String propertyName = property.mPropertyName;
        final Map<String, Collection<String>> paramMap = property.mParameterMap;
        final List<String> propertyValueList = property.mPropertyValueList;
        final byte[] propertyBytes = property.mPropertyBytes;

        if (propertyValueList.size() == 0) {
            return;
        }

        // Only the outer ends are trimmed: values ["a ", "b "] give "a ;b". Branches that need
        // components separately read propertyValueList instead.
        final String propertyValue = listToString(propertyValueList).trim();

        if (propertyName.equals("VERSION")) {
            // vCard version. Ignore this.
        } else if (propertyName.equals("FN")) {
            mFormattedName = propertyValue;
        } else if (propertyName.equals("NAME") && mFormattedName == null) {
            mFormattedName = propertyValue;
        } else if (propertyName.equals("N")) {
            handleNProperty(propertyValueList, paramMap);
        } else if (propertyName.equals("SORT-STRING")) {
            // Overwrites any full phonetic name that an earlier SOUND line set.
            mPhoneticFullName = propertyValue; 
        } else if (propertyName.equals("NICKNAME") || propertyName.equals("X-NICKNAME")) {
            handleExtraParam(addNickName(propertyValue), paramMap);
        } else if (propertyName.equals("SOUND")) {
            final Collection<String> paramMapValue = paramMap.get("TYPE");
            // Only SOUND tagged TYPE=X-IRMC-N is read as a phonetic name; other SOUND lines are
            // dropped without reaching mUnknownData.
            if (paramMapValue != null && paramMapValue.contains("X-IRMC-N")) {
                handlePhoneticNameFromSound(VCardUtils.constructListFromValue(
                        propertyValue, mVCardType));
            }
        } else if (propertyName.equals("ADR")) {
            // An ADR whose components are all empty strings, as in ";;;;;;", is dropped entirely.
            boolean valuesAreAllEmpty = true;
            for (final String value : propertyValueList) {
                if (value.length() > 0) {
                    valuesAreAllEmpty = false;
                    break;
                }
            }
            if (valuesAreAllEmpty) {
                return;
            }

            final boolean isPrimary;
            final Collection<String> typeCollection = paramMap
                    .get("TYPE");
            int type = -1;
            String label = "";
            boolean isPrimaryBool = false;
            // TYPE values come from a HashSet, so their order is unspecified, and when several set
            // the type or label, the last one in that order wins. An "X-" value becomes a label
            // without the prefix only while no type is chosen, e.g. X-SUMMER gives label "SUMMER"
            // and type 0. After HOME it is kept whole as label "X-SUMMER". PARCEL, DOM and INTL
            // change nothing, and no kind at all gives type 1.
            if (typeCollection != null) {
                for (final String typeString : typeCollection) {
                    if (typeString.equals("PREF")) {
                        isPrimaryBool = true;
                    } else if (typeString.equals("HOME")) {
                        type = 1;
                        label = "";
                    } else if (typeString.equals("WORK") 
                            || typeString.equalsIgnoreCase("COMPANY")) {
                        type = 2;
                        label = "";
                    } else if (typeString
                            .equals("OTHER")) {
                        type = 3;
                        label = "";
                    } else if (typeString.equals("PARCEL")
                            || typeString.equals("DOM")
                            || typeString.equals("INTL")) {
                        // ignored
                    } else if (typeString.startsWith("X-") && type < 0) {
                        label = typeString.substring(2);
                        type = 0;
                    } else {
                        label = typeString;
                        type = 0;
                    }
                }
                isPrimary = isPrimaryBool;
            } else {
                isPrimary = false;
            }
            if (type < 0) {
                type = 1;
            }
            
            handleExtraParam(addPostal(type, propertyValueList, label, isPrimary),paramMap);
        } else if (propertyName.equals("EMAIL")) {
            // Follows the ADR pattern with CELL as 4 and a default of 3 when no kind is named. Any
            // unrecognised value forces type 0 with a label, and the label stays null rather than
            // "" when none is set.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            int type = -1;
            String label  = null;
            boolean isPrimary = false;
            if (typeCollection != null) {
                for (final String typeString : typeCollection) {
                    if (typeString.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeString.equals("HOME")) {
                        type = 1;
                    } else if (typeString.equals("WORK")) {
                        type = 2;
                    } else if (typeString.equals("CELL")) {
                        type = 4;
                    } else if (typeString.equals("OTHER")) {
                        type = 3;
                    } else {
                        if (typeString.startsWith("X-") && type < 0) {
                            label = typeString.substring(2);
                        } else {
                            label = typeString;
                        }
                        type = 0;
                    }
                }
            }
            if (type < 0) {
                type = 3;
            }
            
            handleExtraParam(addEmail(type, propertyValue, label, isPrimary), paramMap);
        } else if (propertyName.equals("ORG")) {
            // WORK gives 1, OTHER gives 2, and no kind gives DEFAULT_ORGANIZATION_TYPE. Each ORG
            // line appends a new entry through addOriganization, using the raw components as
            // company, department and title.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            String label  = null;
            int type = -1;
            boolean isPrimary = false;
            if (typeCollection != null) {
                for (final String typeString : typeCollection) {
                    if (typeString.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeString.equals("OTHER")) {
                        type = 2;
                    } else if (typeString.equals("WORK")) {
                        type = 1;
                    } else {
                        if (typeString.startsWith("X-") && type < 0) {
                            label = typeString.substring(2);
                        } else {
                            label = typeString;
                        }
                        type = 0;
                    }
                }
            }
            if (type < 0) {
                type = DEFAULT_ORGANIZATION_TYPE;
            }
            
            handleExtraParam(addOriganization(type, label, propertyValueList, paramMap, isPrimary),paramMap);
        } else if (propertyName.equals("TITLE")) {
            // A TITLE that comes before ORG creates its own entry, and the later ORG then adds a
            // second one, because addOriganization never merges into an existing entry.
            handleTitleValue(propertyValue);
        } else if (propertyName.equals("ROLE")) {
            // Ignored.
        } else if (propertyName.equals("PHOTO")
                || propertyName.equals("LOGO")) {
            final Collection<String> paramMapValue = paramMap.get("VALUE");
            if (paramMapValue != null && paramMapValue.contains("URL")) {
                // Photos given as URL are not stored.
            } else {
                // The image comes from the raw property bytes, which may be null; the text value
                // only has to be non-empty. The format is the first non-PREF TYPE value met in
                // HashSet order, so with two format names either one may be chosen.
                final boolean isPrimary;
                final Collection<String> typeCollection = paramMap.get("TYPE");
                String formatName = null;
                boolean isPrimaryBool = false;
                if (typeCollection != null) {
                    for (final String typeString : typeCollection) {
                        if ("PREF".equals(typeString)) {
                            isPrimaryBool = true;
                        } else if (formatName == null) {
                            formatName = typeString;
                        }
                    }
                    isPrimary = isPrimaryBool;
                } else {
                    isPrimary = false;
                }
                addPhotoBytes(formatName, propertyBytes, isPrimary);
            }
        } else if (propertyName.equals("TEL")) {
            final Collection<String> typeCollection = paramMap.get("TYPE");
            // An Integer result is used as the type with no label; any other result becomes the
            // label through toString, with type 0. PREF anywhere in TYPE marks the number primary.
            final Object typeObject = VCardUtils.getPhoneTypeFromStrings(typeCollection, propertyValue);
            final int type;
            final String label;
            if (typeObject instanceof Integer) {
                type = (Integer)typeObject;
                label = null;
            } else {
                type = 0;
                label = typeObject.toString();
            }
            final boolean isPreferred = typeCollection != null
                    && typeCollection.contains("PREF");
            handleExtraParam(addPhone(type, propertyValue, label, isPreferred),paramMap);
        } else if (propertyName.equals("X-SKYPE-PSTNNUMBER")) {
            final Collection<String> typeCollection = paramMap.get("TYPE");
            // Always stored as phone type 7 with no label; only PREF is read from TYPE.
            final int type = 7;
            final boolean isPreferred = typeCollection != null
                    && typeCollection.contains("PREF");
            handleExtraParam(addPhone(type, propertyValue, null, isPreferred),paramMap);
        } else if (sImMap.containsKey(propertyName)) {
            // The first HOME or WORK value met, compared ignoring case, fixes the type, and later
            // ones are ignored; with neither the type is 1. customProtocol stays null here, and
            // extra X- parameters are not copied onto these items.
            int protocol = sImMap.get(propertyName);
            String customProtocol = null;
            final Collection<String> typeCollection = paramMap.get("TYPE");
            int type = -1;
            boolean isPreferred = false;
            if (typeCollection != null) {
                for (final String typeString : typeCollection) {
                    if (typeString.equals("PREF")) {
                        isPreferred = true;
                    } else if (type < 0) {
                        if (typeString.equalsIgnoreCase("HOME")) {
                            type = 1;
                        } else if (typeString .equalsIgnoreCase("WORK")) {
                            type = 2;
                        }
                    }
                }
            }
            if (type < 0) {
                type = 1;
            }
            addIm(protocol, customProtocol, type, propertyValue, isPreferred);
        } else if (propertyName.equals("X-IS-IM")) {
            final Collection<String> typeCollection = paramMap.get("TYPE");
            // When the protocol code is 0 and TYPE exists, HOME, WORK and OTHER set type 1, 2 or
            // 3, and the first other value becomes customProtocol. If there is no other value,
            // customProtocol takes the last kind word seen. Example: {WORK, Foo} gives type 2 and
            // customProtocol "Foo". Type defaults to 2, and the primary flag is always false.
            int protocol = VCardUtils.getImProtocolFromStrings(typeCollection);
            String customProtocol = null;
            int type = 2;
            if(protocol == 0 && typeCollection != null){
                final Iterator<String> iter = typeCollection.iterator();
                String anyOtherTypeTmp = null;
                while (iter.hasNext()) {
                    final String typeString = iter.next();
                    if (typeString.equals("HOME")) {
                        anyOtherTypeTmp = typeString;
                        type = 1;
                    } else if (typeString.equals("WORK")) {
                        anyOtherTypeTmp = typeString;
                        type = 2;
                    } else if (typeString.equals("OTHER")) {
                        anyOtherTypeTmp = typeString;
                        type = 3;
                    } else {
                        if (customProtocol == null) {
                            customProtocol = typeString;
                        }
                    }
                }
                if (customProtocol == null) {
                    customProtocol = anyOtherTypeTmp;
                }
            }
            handleExtraParam(addIm(protocol, customProtocol, type, propertyValue, false),paramMap);
        } else if (propertyName.equals("NOTE")) {
            handleExtraParam(addNote(propertyValue),paramMap);
        } else if (propertyName.equals("URL")) {
            // OTHER, HOME, WORK, BLOG, PROFILE, HOMEPAGE and FTP map to 7, 4, 5, 2, 3, 1 and 6.
            // Any other value forces type 0 with a label, and no kind gives 7, the same as OTHER.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            int type = -1;
            String label = null;
            if (typeCollection != null) {
                for (final String typeString : typeCollection) {
                    if (typeString.equals("OTHER")) {
                        type = 7;
                    } else if (typeString.equals("HOME")) {
                        type = 4;
                    } else if (typeString.equals("WORK")) {
                        type = 5;
                    } else if (typeString.equals("BLOG")) {
                        type = 2;
                    } else if (typeString.equals("PROFILE")) {
                        type = 3;
                    } else if (typeString.equals("HOMEPAGE")) {
                        type = 1;
                    } else if (typeString.equals("FTP")) {
                        type = 6;
                    } else {
                        if (typeString.startsWith("X-") && type < 0) {
                            label = typeString.substring(2);
                        } else {
                            label = typeString;
                        }
                        type = 0;
                    }
                }
            }
            if (type < 0) {
                type = 7;
            }
            handleExtraParam(addWebSite(type, label, propertyValue), paramMap);
        } else if (propertyName.equals("BDAY")) {
            // The birthday is stored twice: as mBirthday and as a primary event of type 3 that
            // also receives the extra parameters.
            mBirthday = propertyValue;
            handleExtraParam(addEvent(3, propertyValue, null, true), paramMap);
        } else if (propertyName.equals("ANNIVERSARY")) {
            if (mAnniversary == null) {
                mAnniversary = new ArrayList<EventData>();
            }
            // TYPE parameters are not read here, unlike X-ANNIVERSARY, so every ANNIVERSARY line
            // becomes a non-primary event of type 1.
            handleExtraParam(addEvent(1, propertyValue, null, false), paramMap);
        } else if (propertyName.equals("X-PHONETIC-FIRST-NAME")) {
            // These three overwrite any phonetic parts set earlier, and once set they make a later
            // SOUND line change nothing.
            mPhoneticGivenName = propertyValue;
        } else if (propertyName.equals("X-PHONETIC-MIDDLE-NAME")) {
            mPhoneticMiddleName = propertyValue;
        } else if (propertyName.equals("X-PHONETIC-LAST-NAME")) {
            mPhoneticFamilyName = propertyValue;
        } else if (propertyName.equals("X-ANDROID-CUSTOM")) {
            // The joined value is split again with the entry's vCard type, so component boundaries
            // follow VCardUtils.constructListFromValue rather than the parser's value list.
            final List<String> customPropertyList = VCardUtils.constructListFromValue(
                        propertyValue, mVCardType);
            handleAndroidCustomProperty(customPropertyList);
        } else if (propertyName.equals("X-IS-CID")) {
            mCid = propertyValue;
        }else if (propertyName.equals("X-IS-PID")) {
            mPid = propertyValue;
        }else if (propertyName.equals("X-IS-GID")) {
            mGidList = propertyValue;
        }else if(propertyName.equals("X-IS-CARD-PHOTO")){
            mCardPhoto = propertyValue;
        }else if(propertyName.equals("X-IS-BACK-PHOTO")){
            mBackPhoto = propertyValue;
        }else if(propertyName.equals("X-IS-PY-CORP")){
            mPyCorp = propertyValue;
        }else if(propertyName.equals("X-IS-PY-NAME")){
            // Reads the raw, untrimmed components rather than propertyValue; the first test always
            // holds here because empty lists returned earlier.
            if(propertyValueList.size()>0){
                mPyFamilyName = propertyValueList.get(0);
            }
            if(propertyValueList.size()>1){
                mPyGivenName = propertyValueList.get(1);
            }
        } else if (propertyName.equals("X-IS-INFO")) {
            mInfo = propertyValue;
        } else if (propertyName.equals("X-IS-ANGLE")) {
            // Text that is not an integer prints a stack trace and leaves mAngle at its previous
            // value; an empty value is skipped before parsing.
            try {
                if (!TextUtils.isEmpty(propertyValue)) {
                    mAngle = Integer.parseInt(propertyValue);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propertyName.equals("X-IS-BACK-ANGLE")) {
            if (!TextUtils.isEmpty(propertyValue)) {
                try {
                    mBackAngle = Integer.parseInt(propertyValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if (propertyName.equals("X-IS-CORP-SORT")) {
            mCorpSort = propertyValue;
        } else if (propertyName.equals("X-IS-MYCARD-INDEX")) {
            mMyCardIndex = propertyValue;
        } else if (propertyName.equals("X-IS-TIME-CREATE")) {
            mTimeCreate = propertyValue;
        } else if (propertyName.equals("X-IS-CARD-STATE")) {
            mCardState = propertyValue;
        } else if (propertyName.equals("X-IS-CARD-URL")) {
            mCardURL = propertyValue;
        } else if (propertyName.equals("X-IS-UID")) {
            mTSUID = propertyValue;
        } else if(propertyName.equals("X-IS-EXID")) {
            mEXID = propertyValue;
        } else if (propertyName.equals("X-IS-CLOUD-CHECK-OWNER")) {
            mCloudCheckOwner = propertyValue;
        } else if (propertyName.equals("X-IS-CARD-TEMPLATE")) {
            mCardTemplate = propertyValue;
        } else if (propertyName.equals("X-IS-SNS")) {
            final Collection<String> typeCollection = paramMap .get("TYPE");
            int type = -1;
            String label = null;
            boolean isPrimary = false;
            if (typeCollection != null) {
                for (final String typeString : typeCollection) {
                    if (typeString.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeString.equals("BADOO")) {
                        type = 13;
                    } else if (typeString.equals("BEBO")) {
                        type = 6;
                    } else if (typeString.equals("CYWORLD")) {
                        type = 20;
                    } else if (typeString.equals("FACEBOOK")) {
                        type = 1;
                    } else if (typeString.equals("FLICKR")) {
                        type = 5;
                    } else if (typeString.equals("GREE")) {
                        type = 19;
                    } else if (typeString.equals("KAIXIN")) {
                        type = 16;
                    } else if (typeString.equals("LINKEDIN")) {
                        type = 3;
                    } else if (typeString.equals("ME2DAY")) {
                        type = 21;
                    } else if (typeString.equals("MIXI")) {
                        type = 18;
                    } else if (typeString.equals("MYSPACE")) {
                        type = 4;
                    } else if (typeString.equals("NETLOG")) {
                        type = 12;
                    } else if (typeString.equals("ORKUT")) {
                        type = 7;
                    } else if (typeString.equals("RENREN")) {
                        type = 14;
                    } else if (typeString.equals("SKYROCK")) {
                        type = 10;
                    } else if (typeString.equals("STUDIVZ")) {
                        type = 8;
                    } else if (typeString.equals("TUENTI")) {
                        type = 11;
                    } else if (typeString.equals("TWITTER")) {
                        type = 2;
                    } else if (typeString.equals("WEIBO")) {
                        type = 15;
                    } else if (typeString.equals("WRETCH")) {
                        type = 17;
                    } else if (typeString.equals("XING")) {
                        type = 9;
                    } else if (typeString.equals("OTHER")) {
                        type = 999;
                    } else if (typeString.equals("GOOGLE+")) {
                        type = 22;
                    } else if (typeString.equals("WECHAT")) {
                        type = 23;
                    } else if (typeString.equals("WHATSAPP")) {
                        type = 24;
                    } else {
                        if (typeString.startsWith("X-") && type < 0) {
                            label = typeString.substring(2);
                        } else {
                            label = typeString;
                        }
                        type = 0;
                    }
                }
            }
            if (type < 0) {
                type = 999;
            }
            SnsData data = addSns(type, propertyValue, label,isPrimary);
            handleExtraParam(data, paramMap);
        } else if (propertyName.equals("X-ANNIVERSARY")) {
            final Collection<String> typeCollection = paramMap.get("TYPE");
            int type = -1;
            String label = null;
            boolean isPrimary = false;
            if (typeCollection != null) {
                for (final String typeString : typeCollection) {
                    if (typeString.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeString.equals("WEDDING")) {
                        type = 1;
                    } else if (typeString.equals("BIRTHDAY")) {
                        type = 3;
                    } else if (typeString.equals("OTHER")) {
                        type = 2;
                    } else {
                        if (typeString.startsWith("X-") && type < 0) {
                            label = typeString.substring(2);
                        } else {
                            label = typeString;
                        }
                        type = 0;
                    }
                }
            }
            if (type < 0) {
                type = 2;
            }
            EventData data = addEvent(type, propertyValue, label, isPrimary);
            handleExtraParam(data, paramMap);
        } else if (propertyName.equals("X-IS-CLOUD-CHECK")) {
            try {
                // A value that does not parse leaves the previous state; Integer.valueOf is
                // unboxed into the int field.
                mCloudState = Integer.valueOf(propertyValue.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propertyName.equals("X-IS-SOURCE")) {
            try {
                mCardSource = Integer.valueOf(propertyValue.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propertyName.equals("X-IS-SOURCE-ID")) {
            // Any count other than exactly two values is ignored, leaving both ids unchanged.
            if (propertyValueList.size() == 2) {
                mCardSourceUid = propertyValueList.get(0);
                mCardSourceCid = propertyValueList.get(1);
            }
        } else if (propertyName.equals("X-IS-GPS-CREATE")) {
            // Exactly three values are needed. They are parsed one after another, so if the
            // accuracy fails to parse, the new latitude and longitude are already stored.
            if (propertyValueList.size() == 3) {
                try {
                    mLatitude = Double.valueOf(propertyValueList.get(0));
                    mLongitude = Double.valueOf(propertyValueList.get(1));
                    mAccuracy = Float.valueOf(propertyValueList.get(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (propertyName.equals("AUTHOR")) {
            // Ignored.
        }else if (propertyName.equals("X-IS-5D-CID")) {
            mHyperCardId = propertyValue;
        } else if (propertyName.equals("X-IS-Task-State")) {
            mMyCardBindState = propertyValue;
        } else if (propertyName.equals("X-IS-LARGE-AVATAR")) {
            try {
                mLargePhotoType = Integer.valueOf(propertyValue.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propertyName.equals("X-IS-PROFILE-KEY")) {
            mProfileKey = propertyValue;
        } else if (propertyName.equals("EXCHANGEDATE")) {
            mExchangeDate = propertyValue;
        } else if (propertyName.equals("NOTE2")) {
            mNote2 = propertyValue;
        } else if (propertyName.equals("X-IS-TAKE-ADR") && NEED_PARSE_TAKE_ADDR) {
            // The branch is reached only while NEED_PARSE_TAKE_ADDR is true. Three values are
            // required, and a parse failure leaves the previous TakeAddrData in place.
            if (propertyValueList.size() == 3) {
                try {
                    mTakeAddrData = new TakeAddrData(Double.valueOf(propertyValueList.get(0)),
                            Double.valueOf(propertyValueList.get(1)), propertyValueList.get(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Rebuilds a vCard line: the name, each TYPE value as ";VALUE", optional CHARSET and
            // ENCODING parameters, then ":", the encoded value and CRLF; other parameters are not
            // written. Example: X-FOO with TYPE=WORK and values ["a", "b"], when VCardUtils
            // accepts the text as plain ASCII, becomes "X-FOO;WORK:a\;b" plus CRLF, because the
            // joined value's ";" gets escaped.
            if (mUnknownData == null) {
                mUnknownData = new StringBuilder();
            }

            mUnknownData.append(propertyName);
            final Collection<String> typeCollection = paramMap.get("TYPE");
            if (typeCollection != null) {
                for (final String typeString : typeCollection) {
                    mUnknownData.append(";" + typeString);
                }
            }
            
            // CHARSET is added when VCardUtils finds characters outside printable ASCII.
            // Quoted-printable is chosen when containsOnlyNonCrLfPrintableAscii fails; otherwise
            // escapeCharacters is used.
            final boolean needCharset = !VCardUtils.containsOnlyPrintableAscii(propertyValue);
            final boolean reallyUseQuotedPrintable = !VCardUtils
                    .containsOnlyNonCrLfPrintableAscii(propertyValue);

            if (needCharset) {
                mUnknownData.append(";");
                mUnknownData.append("CHARSET=utf-8");
            }

            final String encodedValue;
            if (reallyUseQuotedPrintable) {
                mUnknownData.append(";");
                mUnknownData.append("ENCODING=QUOTED-PRINTABLE");

                encodedValue = encodeQuotedPrintable(propertyValue);
            } else {
                encodedValue = escapeCharacters(propertyValue);
            }

            mUnknownData.append(":");
            mUnknownData.append(encodedValue);
            mUnknownData.append("\r\n");
        }
    }

    /**
     * Always type 0. The array is stored as given rather than copied, so later changes to it show
     * in the item.
     */
    public void addPhotoBytes(String formatName, byte[] photoBytes, boolean isPrimary) {
        if (mPhotoList == null) {
            mPhotoList = new ArrayList<PhotoData>(1);
        }
        PhotoData data = new PhotoData(0, formatName, photoBytes, isPrimary);
        mPhotoList.add(data);
    }

    private void handleAndroidCustomProperty(final List<String> customPropertyList) {
        if (mAndroidCustomPropertyList == null) {
            mAndroidCustomPropertyList = new ArrayList<List<String>>();
        }
        mAndroidCustomPropertyList.add(customPropertyList);
    }
    
    /**
     * Sets edit, hash, id, location and pos on every call, so a parameter absent from this line
     * resets that field to null. authorised is only ever switched on, by the exact text "YES", and
     * never back off.
     */
    private void handleExtraParam(BaseData data, Map<String, Collection<String>> paramMap) {
        String posParam = loadExtraParam(paramMap, "X-POS");
        String idParam = loadExtraParam(paramMap, "X-ID");
        String editParam = loadExtraParam(paramMap, "X-EDIT");
        String hashParam = loadExtraParam(paramMap, "X-HASH");
        String locationParam = loadExtraParam(paramMap, "X-LOCATION");
        String authorised = loadExtraParam(paramMap, "X-AUTHORISED");
        
        data.setEdit(editParam);
        data.setHash(hashParam);
        data.setId(idParam);
        data.setLocation(locationParam);
        data.setPos(posParam);
        if("YES".equals(authorised)){
            data.setAuthorised(true);
        }
    }

    /**
     * The live list, or null when no phone has been added.
     */
    public final List<PhoneData> getPhoneList() {
        return mPhoneList;
    }

    /**
     * Appends even when the same nickname exists, and returns the new item so the caller can
     * attach extra parameters.
     */
    public NickNameData addNickName(String nickName) {
        if (mNickNameList == null) {
            mNickNameList = new ArrayList<NickNameData>();
        }
        NickNameData data = new NickNameData(nickName);
        mNickNameList.add(data);
        return data;
    }
    
    public final List<EmailData> getEmailList() {
        return mEmailList;
    }
    
    public final List<NoteData> getNotesList() {
        return mNoteList;
    }
    
    /**
     * Appends a new item for every call and returns it for handleExtraParam.
     */
    public NoteData addNote(String note) {
        if (mNoteList == null) {
            mNoteList = new ArrayList<NoteData>(1);
        }
        NoteData data = new NoteData(note);
        mNoteList.add(data);
        return data;
    }
    
    public final List<NickNameData> getNickNames() {
        return mNickNameList;
    }
    
    /**
     * Leading and trailing spaces are trimmed; otherwise the stored number equals the input
     * whichever branch runs. Type 6, or VCardConfig.refrainPhoneNumberFormatting for this entry's
     * type, skips the format lookup.
     */
    public PhoneData addPhone(int type, String data, String label, boolean isPrimary) {
        if (mPhoneList == null) {
            mPhoneList = new ArrayList<PhoneData>();
        }
        String phoneNumber = data.trim();
        final StringBuilder builder = new StringBuilder();
        if (type != 6 &&
                !VCardConfig.refrainPhoneNumberFormatting(mVCardType)) {
            // The number format is looked up but not applied to the number.
            builder.append(phoneNumber);
            VCardUtils.getPhoneNumberFormat(mVCardType);
            phoneNumber = builder.toString();
        }
        PhoneData phoneData = new PhoneData(type, phoneNumber, label,isPrimary);
        mPhoneList.add(phoneData);
        return phoneData;
    }
    
    /**
     * Sorts the stored list in place on every call, so insertion order is lost afterwards for
     * every holder of the list; a null list is returned as null.
     */
    public final List<OrganizationData> getOrganizationList() {
        if (mOrganizationList != null) {
            // Most complete entries first; otherwise longest company name first.
            Collections.sort(mOrganizationList, new Comparator<OrganizationData>() {
                int hasCmp(OrganizationData data) {
                    if (data.companyName == null) {
                        return 0;
                    }
                    return data.companyName.length();
                }

                // Scores completeness: company 10, department 1, title 10. Company with title
                // scores 20, and all three score 21.
                int size(OrganizationData data) {
                    int score = TextUtils.isEmpty(data.companyName) ? 0 : 10;
                    if (!TextUtils.isEmpty(data.departmentName)) {
                        score++;
                    }
                    return TextUtils.isEmpty(data.titleName) ? score : score + 10;
                }

                // When either score is at least 20, the higher score goes first: {Acme, title CEO}
                // at 20 precedes {Acme Corporation} at 10. Otherwise the longer company name goes
                // first, so "Acme Corporation" with 16 characters precedes "Acme" with 4.
                // Collections.sort is stable, so ties keep their order.
                @Override
                public int compare(OrganizationData lhs, OrganizationData rhs) {
                    int lhsSize = size(lhs);
                    int rhsSize = size(rhs);
                    if (Math.max(lhsSize, rhsSize) >= 20) {
                        if (rhsSize > lhsSize) {
                            return 1;
                        }
                        return lhsSize == rhsSize ? 0 : -1;
                    }
                    int lhsLength = hasCmp(lhs);
                    int rhsLength = hasCmp(rhs);
                    if (rhsLength > lhsLength) {
                        return 1;
                    }
                    return lhsLength == rhsLength ? 0 : -1;
                }
            });
        }
        return mOrganizationList;
    }

    /**
     * Values 0, 1 and 2 become company, department and title. Missing ones are null and further
     * values are ignored.
     */
    public OrganizationData addOriganization(int type,String label,List<String> propertyValueList,
            Map<String, Collection<String>> orgParamsMap,boolean isPrimary) {
        if (mOrganizationList == null) {
            mOrganizationList = new ArrayList<OrganizationData>();
        }
        // The SORT-AS parts are concatenated without separators; company, department and title
        // come from components 0, 1 and 2.
        String phoneticName = buildSinglePhoneticNameFromSortAsParam(orgParamsMap);
        String companyName = propertyValueList.size() > 0?propertyValueList.get(0):null;
        String departmentName = propertyValueList.size() > 1?propertyValueList.get(1):null;
        String titleName = propertyValueList.size() > 2?propertyValueList.get(2):null;
        // Always appends a new entry, unlike handleOrgValue, which first looks for an entry
        // without company and department.
        OrganizationData data = new OrganizationData(type,label,companyName,departmentName,titleName,phoneticName,isPrimary);
        mOrganizationList.add(data);
        return data;
    }
    
    /**
     * Always appends, without merging into an existing entry, and does not return the new item.
     */
    public void addNewOrganization(int type,String label,String companyName,String departmentName,String titleName, String phoneticName,boolean isPrimary) {
        if (mOrganizationList == null) {
            mOrganizationList = new ArrayList<OrganizationData>();
        }
        
        OrganizationData data = new OrganizationData(type,label,
                companyName,
                departmentName,
                titleName,
                phoneticName,
                isPrimary);
        mOrganizationList.add(data);
    }
    
    /**
     * The components are copied into the new PostalData, so later changes to the given list do not
     * reach it.
     */
    public PostalData addPostal(int type,List<String> propertyValueList,String label,boolean isPrimary) {
        if (mPostalList == null) {
            mPostalList = new ArrayList<PostalData>(0);
        }

        PostalData data = new PostalData(type,propertyValueList,label,isPrimary);
        mPostalList.add(data);
        return data;
    }

    /**
     * Builds the list in ADR slot order with a null PO box. postalCode goes before country in the
     * list even though the parameters name country first. Example: region "R", postal code "1",
     * country "C" fill slots 4, 5 and 6.
     */
    public void addPostal(int type, String street, String extendedAddress, String locality, String region,
            String country, String postalCode, String label, boolean isPrimary) {
        if (mPostalList == null) {
            mPostalList = new ArrayList<PostalData>(0);
        }
        List<String> values = new ArrayList<String>();
        values.add(null);
        values.add(extendedAddress);
        values.add(street);
        values.add(locality);
        values.add(region);
        values.add(postalCode);
        values.add(country);
        mPostalList.add(new PostalData(type, values, label, isPrimary));
    }

    public final List<PostalData> getPostalList() {
        return mPostalList;
    }
    
    /**
     * Appends a new item, even for an address already present, and returns it.
     */
    public EmailData addEmail(int type,String data,String label,boolean isPrimary) {
        if (mEmailList == null) {
            mEmailList = new ArrayList<EmailData>();
        }
        
        EmailData emailData = new EmailData(type,data,label,isPrimary);
        mEmailList.add(emailData);
        return emailData;
    }
    
    public final List<EventData> getAnniversaryList() {
        return mAnniversary;
    }
    
    /**
     * Creates mAnniversary if needed and appends. BDAY, ANNIVERSARY and X-ANNIVERSARY all end up
     * here.
     */
    public EventData addEvent(int type,String data,String label,boolean isPrimary) {
        if (mAnniversary == null) {
            mAnniversary = new ArrayList<EventData>();
        }
        EventData eventData = new EventData(type,data,label,isPrimary);
        mAnniversary.add(eventData);
        return eventData;
    }
    
    public final List<SnsData> getSnsList() {
        return mSNSList;
    }
    
    /**
     * Takes data before label, and the constructor call below swaps them into SnsData's
     * label-first order.
     */
    public SnsData addSns(int type,String data,String label,boolean isPrimary) {
        if(mSNSList == null){
            mSNSList = new ArrayList<SnsData>();
        }
        SnsData snsData = new SnsData(type,label,data,isPrimary);
        mSNSList.add(snsData);
        return snsData;
    }
    
    public final List<ImData> getImList() {
        return mImList;
    }
    
    /**
     * Appends an item whose fields can never change afterwards, since ImData is fully final.
     */
    public ImData addIm(int protocol,String customProtocol,int type, String data, boolean isPrimary) {
        if(mImList == null){
            mImList = new ArrayList<ImData>();
        }
        ImData imData = new ImData(protocol,customProtocol,type,data,isPrimary);
        mImList.add(imData);
        return imData;
    }

    public final List<PhotoData> getPhotoList() {
        return mPhotoList;
    }
    
    /**
     * Takes label before data, and WebSiteData's constructor takes data first, so the arguments
     * are swapped here.
     */
    public WebSiteData addWebSite(int type,String label,String data){
        if(mWebsiteList ==null){
            mWebsiteList = new ArrayList<WebSiteData>();
        }
        WebSiteData data1 = new WebSiteData(type,data,label);
        mWebsiteList.add(data1);
        return data1;
    }
    
    public final List<WebSiteData> getWebsiteList() {
        return mWebsiteList;
    }

    /**
     * Overwrites all five parts, nulls included; the display name is not rebuilt until
     * consolidateFields or a first getDisplayName.
     */
    public void addNames(String familyName, String givenName, String middleName,
            String suffix, String prefix) {
        mNameData.givenName = givenName;
        mNameData.middleName = middleName;
        mNameData.familyName = familyName;
        mNameData.suffix = suffix;
        mNameData.prefix = prefix;
    }
    
    public void addBackPhoto(String backPhoto) {
        mBackPhoto = backPhoto;
    }

    public void addPhoto(String cardPhoto) {
        mCardPhoto = cardPhoto;
    }
    
    public void addCID(String cID) {
        mCid = cID;
    }
    
    /**
     * Appends with a comma, so "a" then "b" gives "a,b". Null or empty ids are skipped, and
     * duplicates are not checked.
     */
    public void addGID(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        if (TextUtils.isEmpty(mGidList)) {
            mGidList = gid;
        } else {
            mGidList = new StringBuilder().append(mGidList).append(",").append(gid).toString();
        }
    }
    public void clearGidList() {
       mGidList = null;
    }
    
    public void addCardTemplate(String cid) {
        mCardTemplate = cid;
    }
    
    /**
     * getDisplayName returns this value unchanged, but consolidateFields replaces it whenever any
     * name, contact or organization source has text.
     */
    public void addDisplayNames(String name) {
        mDisplayName = name;
    }
    
    /**
     * Always rebuilds the display name from the current fields, unlike getDisplayName, which
     * builds it only once. Call it after the last addProperty so that every line counts.
     */
    public void consolidateFields() {
        constructDisplayName();
        if (mPhoneticFullName != null) {
            mPhoneticFullName = mPhoneticFullName.trim();
        }
    }

    /**
     * Returns a new list of the note strings, so changing it does not affect the entry; null when
     * no note exists.
     */
    public final List<String> getNotes() {
        if (mNoteList != null) {
            List<String> list = new ArrayList<String>(mNoteList.size());
            for (NoteData nd : mNoteList) {
                list.add(nd.note);
            }
            return list;
        } else {
            return null;
        }
    }
    
    /**
     * Returns a new list of the nickname strings; null when no nickname exists.
     */
    public final List<String> getNickNameList() {
        if (mNickNameList != null) {
            List<String> list = new ArrayList<String>(mNickNameList.size());
            for (NickNameData nd : mNickNameList) {
                list.add(nd.nickName);
            }
            return list;
        } else {
            return null;
        }
    }
    
    public NameData getNameData() {
        return mNameData;
    }
    
    public String getBirthday() {
        return mBirthday;
    }
    
    public String getCid() {
        return mCid;
    }
    
    public String getPid() {
        return mPid;
    }
    
    public String getCardPhoto() {
        return mCardPhoto;
    }
    
    public String getBackPhoto() {
        return mBackPhoto;
    }
    
    public String getPyCorp() {
        return mPyCorp;
    }
    
    public String getPyFamilyName() {
        return mPyFamilyName;
    }
    
    public String getPyGivenName() {
        return mPyGivenName;
    }
    
    public String getInfo() {
        return mInfo;
    }
    
    public int getAngle() {
        return mAngle;
    }

    public int getBackAngle() {
        return mBackAngle;
    }
    
    public String getCorpSort() {
        return mCorpSort;
    }
    
    public String getMyCardIndex() {
        return mMyCardIndex;
    }

    public double getLatitude() {
        return mLatitude;
    }
    
    public double getLongitude() {
        return mLongitude;
    }
    
    public float getAccuracy() {
        return mAccuracy;
    }

    /**
     * Flattens the entry into one list in a fixed order, skipping null and empty strings. Every
     * number is always present because its text is never empty: mAngle 0 adds "0", and each list
     * item adds its type. Postal components appear twice, once through the named fields and once
     * through dataArray. Photo bytes, mPhoneticFullName and mPyGivenName are not included.
     */
    public List<String> getMemberStrings() {
        List<String> members = new ArrayList<String>();
        if (mNameData != null) {
            addStrsToMemberStrings(members, mNameData.familyName, mNameData.givenName, mNameData.middleName,
                    mNameData.prefix, mNameData.suffix);
        }
        addStrsToMemberStrings(members, mFormattedName, mPhoneticFamilyName, mPhoneticGivenName, mPhoneticMiddleName);
        addStrsToMemberStrings(members, mDisplayName, mBirthday);
        addStrsToMemberStrings(members, mCid, mPid, mGidList, mCardPhoto, mBackPhoto, mPyCorp, mPyFamilyName, mInfo);
        addStrsToMemberStrings(members, "" + mAngle, "" + mBackAngle,
                mCorpSort, mTimeCreate, mCardState, mCardURL, mTSUID);
        addStrsToMemberStrings(members, mCardTemplate, "" + mVCardType, "" + mCloudState, "" + mCardSource,
                mCardSourceUid, mCardSourceCid);
        addStrsToMemberStrings(members, mMyCardIndex, "" + mLatitude, "" + mLongitude, "" + mAccuracy);
        if (mNickNameList != null) {
            for (NickNameData data : mNickNameList) {
                addStrsToMemberStrings(members, data.nickName);
            }
        }
        if (mNoteList != null) {
            for (NoteData data : mNoteList) {
                addStrsToMemberStrings(members, data.note);
            }
        }
        if (mAnniversary != null) {
            for (EventData data : mAnniversary) {
                addStrsToMemberStrings(members, "" + data.type, data.data, data.label);
            }
        }
        if (mSNSList != null) {
            for (SnsData data : mSNSList) {
                addStrsToMemberStrings(members, "" + data.type, data.data, data.label);
            }
        }
        if (mPhoneList != null) {
            for (PhoneData data : mPhoneList) {
                addStrsToMemberStrings(members, "" + data.type, data.data, data.label);
            }
        }
        if (mEmailList != null) {
            for (EmailData data : mEmailList) {
                addStrsToMemberStrings(members, "" + data.type, data.data, data.label);
            }
        }
        if (mPostalList != null) {
            for (PostalData data : mPostalList) {
                addStrsToMemberStrings(members, "" + data.type, data.country, data.extendedAddress, data.label,
                        data.localty, data.pobox, data.postalCode, data.region, data.street);
                addStrsToMemberStrings(members, data.dataArray);
            }
        }
        if (mOrganizationList != null) {
            for (OrganizationData data : mOrganizationList) {
                addStrsToMemberStrings(members, "" + data.type, data.companyName, data.departmentName, data.label,
                        data.phoneticName, data.titleName);
            }
        }
        if (mImList != null) {
            for (ImData data : mImList) {
                addStrsToMemberStrings(members, "" + data.type, data.customProtocol, data.data, "" + data.protocol);
            }
        }
        if (mPhotoList != null) {
            for (PhotoData data : mPhotoList) {
                addStrsToMemberStrings(members, "" + data.type, data.formatName);
            }
        }
        if (mWebsiteList != null) {
            for (WebSiteData data : mWebsiteList) {
                addStrsToMemberStrings(members, "" + data.type, data.data, data.label);
            }
        }
        return members;
    }
    
    /**
     * With SUPPORT_TIME_MS the text is parsed as a whole long. Otherwise a comma is replaced by a
     * dot, because setTimeCreate formats with the default locale, and the seconds are multiplied
     * by 1000 and truncated: "1.500" or "1,500" gives 1500. The dot form is written back into
     * mTimeCreate. In this mode, empty or null text gives 0.
     */
    public long getTimeCreate() {
        if(VCardConfig.SUPPORT_TIME_MS){
            return Long.parseLong(mTimeCreate) ;
        }else{
            if(!TextUtils.isEmpty(mTimeCreate)){
                mTimeCreate = mTimeCreate.replace(",", ".");
                double d = Double.parseDouble(mTimeCreate);
                return (long)(d*1000);
            }
        }
        return 0;
    }
    
    public String getCardState() {
        return mCardState;
    }

    public int getCloudState() {
        return mCloudState;
    }
    
    public String getUid() {
        return mTSUID;
    }
    
    public String getEXid() {
        return mEXID;
    }
    
    public String getCloudCheckOwner() {
        return mCloudCheckOwner;
    }
    
    public String getCardTemplate() {
        return mCardTemplate;
    }
    
    public String getPhoneticFullName() {
        return mPhoneticFullName;
    }
    
    public String getPrefix() {
        return mNameData.prefix;
    }
    
    public String getGivenName() {
        return mNameData.givenName;
    }
    
    public String getMiddleName() {
        return mNameData.middleName;
    }
    
    public String getFamilyName() {
        return mNameData.familyName;
    }
    
    public String getSuffix() {
        return mNameData.suffix;
    }
    
    public final void setNickNames(List<NickNameData> nickNames) {
        mNickNameList = nickNames;
    }

    public String getPhoneticFamilyName() {
        return mPhoneticFamilyName;
    }

    public String getPhoneticMiddleName() {
        return mPhoneticMiddleName;
    }
    
    public String getPhoneticGivenName() {
        return mPhoneticGivenName;
    }
    
    public String getFullName() {
        return mFormattedName;
    }
    
    /**
     * Concatenates prefix, middle name and suffix with no separator, e.g. "Dr.", "J" and "Jr."
     * give "Dr.JJr."; family and given names are left out.
     */
    public String getFixName(){
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(mNameData.prefix)) {
            result.append(mNameData.prefix);
        }
        if (!TextUtils.isEmpty(mNameData.middleName)) {
            result.append(mNameData.middleName);
        }
        if (!TextUtils.isEmpty(mNameData.suffix)) {
            result.append(mNameData.suffix);
        }
        return result.toString().trim();
    }
    
    /**
     * Returns null when family and given names are both empty. When TextUtils.isWestChars accepts
     * both names, the order is prefix, given, middle, family, suffix with spaces: "Dr.", "Jane"
     * and "Doe" give "Dr. Jane Doe". Otherwise the two names swap so the family name comes first
     * with no separators: family "F" and given "G" give "FG". trim removes the leading space left
     * by an empty prefix.
     */
    public String getFormatName(){
        String formatName = null;
        String givenName = null;
        String familyName = null;
        String separator = "";
        if(TextUtils.isEmpty(mNameData.familyName) && TextUtils.isEmpty(mNameData.givenName)){
            return null;
        }
        if(TextUtils.isWestChars(mNameData.familyName) && TextUtils.isWestChars(mNameData.givenName)){
            givenName = mNameData.givenName;
            familyName = mNameData.familyName;
            separator = " ";
        }else{
            givenName = mNameData.familyName;
            familyName = mNameData.givenName;
        }
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(mNameData.prefix)) {
            result.append(mNameData.prefix);
        }
        if (!TextUtils.isEmpty(givenName)) {
            result.append(separator).append(givenName);
        }
        if (!TextUtils.isEmpty(mNameData.middleName)) {
            result.append(separator).append(mNameData.middleName);
        }
        if (!TextUtils.isEmpty(familyName)) {
            result.append(separator).append(familyName);
        }
        if(!TextUtils.isEmpty(mNameData.suffix)) {
            result.append(separator).append(mNameData.suffix);
        }
        formatName = result.toString();
        return formatName.trim();
        
    }

    public String getProfileKey() {
        return mProfileKey;
    }

    public void setProfileKey(String profileKey) {
        mProfileKey = profileKey;
    }

    public void setHyperCardId(String hcid) {
        mHyperCardId = hcid;
    }
    
    /**
     * True only when the structured name, the formatted name and all four phonetic values are
     * empty.
     */
    private boolean nameFieldsAreEmpty() {
        return mNameData.isEmpty()
                && TextUtils.isEmpty(mFormattedName)
                && TextUtils.isEmpty(mPhoneticFamilyName)
                && TextUtils.isEmpty(mPhoneticMiddleName)
                && TextUtils.isEmpty(mPhoneticGivenName)
                && TextUtils.isEmpty(mPhoneticFullName);
    }
    
    /**
     * Builds the display name first if needed. The result is true when that name is empty, which
     * after a build means none of the name, contact or organization sources had text.
     */
    public boolean isIgnorable() {
        return getDisplayName().length() == 0;
    }
    
    /**
     * @param cardState
     *            the state of the card
     * */
    public void setCardState(int cardState) {
        // Stored as decimal text, so 3 becomes "3", the same form X-IS-CARD-STATE provides.
        mCardState = String.valueOf(cardState);
    }
    
    /**
     * @param source
     *            the source type of the card
     * */
    public void setCardSource(int source){
        mCardSource = source;
    }
    
    /**
     * to get the source type
     * */
    public int getCardSource(){
        return mCardSource;
    }

    public String getCardSourceCid() {
        return mCardSourceCid;
    }

    public String getCardSourceUid() {
        return mCardSourceUid;
    }
    
    /**
     * Sets both ids together; either may be null.
     */
    public void setSourceId(String uid,String cid){
        mCardSourceUid = uid;
        mCardSourceCid = cid;
    }

    public void setUid(String uid) {
        mTSUID = uid;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setCardTemplate(String template) {
        mCardTemplate = template;
    }

    /**
     * Stores milliseconds as seconds with three decimals, using the default locale's separator:
     * 1500 becomes "1.500", or "1,500" in a comma locale; getTimeCreate reverses this.
     */
    public void setTimeCreate(long time) {
        mTimeCreate = String.format("%.3f", time / 1000d);
    }
    
    /**
     * Sets all three values at once, overwriting anything parsed from X-IS-GPS-CREATE.
     */
    public void setExchangeGPSLocation(double latitude,double longitude,float accuracy){
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
    }

    public String getMyCardBindState() {
        return mMyCardBindState;
    }

    public String getHyperCardId() {
        return mHyperCardId;
    }

    public int getLargePhotoType() {
        return mLargePhotoType;
    }

    /**
     * Replaces the object that handleNProperty and addNames write into; the display name is not
     * rebuilt.
     */
    public void setNameData(NameData mNameData) {
        this.mNameData = mNameData;
    }

    public String getNote2() {
        return mNote2;
    }

    public String getExchangeDate() {
        return mExchangeDate;
    }

    public void setExchangeDate(String mExchangeDate) {
        this.mExchangeDate = mExchangeDate;
    }

    /**
     * The list setters store the given list by reference, so later adds go into the caller's list.
     * Passing null clears it, and the next add creates a fresh list.
     */
    public final void setOrganizationList(List<OrganizationData> orgList) {
        mOrganizationList = orgList;
    }
    
    public final void setPhotoList(List<PhotoData> photoList) {
        mPhotoList = photoList;
        
    }

    public final void setPhoneList(List<PhoneData> phoneList) {
        mPhoneList = phoneList;
    }

    public final void setPostalList(List<PostalData> postalList) {
        mPostalList = postalList;
    }
    
    public final void setAnniversaryList(List<EventData> anniversaryList) {
        mAnniversary = anniversaryList;
    }
    
    public final void setImList(List<ImData> imDataList) {
        mImList = imDataList;
    }
    
    public final void setWebsiteList(List<WebSiteData> websiteDataList) {
        mWebsiteList = websiteDataList;
    }
    
    public final void setSnsList(List<SnsData> snsDataList) {
        mSNSList = snsDataList;
    }
    
    public final void setEmailList(List<EmailData> emailDataList) {
        mEmailList = emailDataList;
    }

    public void setAngle(int mAngle) {
        this.mAngle = mAngle;
    }

    public void setBackAngle(int mBackAngle) {
        this.mBackAngle = mBackAngle;
    }

    public String getGidList() {
        return mGidList;
    }

    /**
     * Null unless X-IS-TAKE-ADR was parsed under NEED_PARSE_TAKE_ADDR or setTakeAddrData was
     * called.
     */
    public TakeAddrData getTakeAddrData() {
        return mTakeAddrData;
    }

    public void setTakeAddrData(TakeAddrData mTakeAddrData) {
        this.mTakeAddrData = mTakeAddrData;
    }
    
    /**
     * Builds and caches the name only while it is null; later lines change it only through
     * consolidateFields or addDisplayNames.
     */
    public String getDisplayName() {
        if (mDisplayName == null) {
            constructDisplayName();
        }
        return mDisplayName;
    }
    
    /**
     * All unknown lines concatenated, each ending in CRLF; null when every property matched a
     * branch.
     */
    public String getUnknownData() {
        if (mUnknownData != null) {
            return mUnknownData.toString();
        } else {
            return null;
        }
    }

}
