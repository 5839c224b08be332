/*
 * Models one contacts account for saving a scanned card. Building it loads the account's type
 * label, icon and group list, then checks the groups the user picked last time, as stored in the
 * default SharedPreferences. Construction runs getCardholderGroups or getGroupInfo before
 * initSelectGroupIds, so groups exist before any selection or save call. entityList and
 * contentTypeMap are shared by the save methods: each phone, email or address takes the first
 * subtype not yet recorded in the map, and an entry with no free subtype is written to a note
 * buffer instead. saveAccountSetting and getPreferenceGroupIds write and read one preference key
 * per account.
 */
package com.pelrofen.camcard.entity;

import android.accounts.AuthenticatorDescription;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class AccountData implements Serializable {

    private static final long serialVersionUID = 6338195046718502150L;
    private transient Drawable mIcon;
    private AuthenticatorDescription mDescription;
    private CharSequence mTypeLabel;
    private String mName;
    private String mDisplayName;
    private String mType;
    private List<GroupData> groups;
    /**
     * Entries wait here after add2EntityList until getProviderBuilders turns them into builders;
     * clearContentTypeMap empties this list together with the map below.
     */
    private ArrayList<ContactEntry> entityList = new ArrayList<ContactEntry>();
    /**
     * Keys mark which mimetype-plus-subtype pairs the current contact already uses; isExist and
     * isDupContentSubtype fill it and clearContentTypeMap empties it.
     */
    private HashMap<String, Integer> contentTypeMap = new HashMap<String, Integer>();
    private boolean isAccountCheck;
    private Context mContext;
   

    /**
     * Uses the account name as the display name too.
     */
    public AccountData(Context context, String name, AuthenticatorDescription description) {
        this(context, name, name, description);
        mDescription = description;
        mContext = context;
        
    }

    public AccountData(Context context, String name, String displayName, AuthenticatorDescription description) {
        mContext = context;
        mName = name;
        mDisplayName = displayName;
        mDescription = description;

        if (description != null) {
            mType = description.type;
            String packageName = description.packageName;
            PackageManager pm = context.getPackageManager();
            // A labelId or iconId of 0 is not a valid resource id, so the label falls back to ""
            // and no icon lookup is attempted.
            if (description.labelId != 0) {
                mTypeLabel = pm.getText(packageName, description.labelId, null);
            } else {
                mTypeLabel = "";
            }

            if (description.iconId != 0) {
                // Both exceptions and OutOfMemoryError while loading the icon are caught and
                // logged, leaving mIcon null so the platform default app icon is used below.
                try {
                    mIcon = pm.getDrawable(packageName, description.iconId, null);
                } catch (Exception e) {
                   e.printStackTrace();
                }catch (OutOfMemoryError e) {
                	e.printStackTrace();
				}
            }

            if (mIcon == null) {
                mIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
        }
        // The CardHolder type reads groups from the app's own card provider; every other type
        // reads contact groups from ContactsContract.
        if("com.pelrofen.camcard.CardHolder".equals(getType())){
        	groups = getCardholderGroups(context);
        }else{
        	groups = getGroupInfo(context);
        }
        initSelectGroupIds(context,mName,getType(),groups);
    }


    /**
     * Returns an ungrouped pseudo-group with id -1 first, counting cards in no group, followed by
     * the provider's groups whose sync_state is not 2, ordered by group_view_index.
     */
    private ArrayList<GroupData> getCardholderGroups(Context context) {
        ArrayList<GroupData> groupInfos = new ArrayList<GroupData>();
        
        ContentResolver cr = context.getContentResolver();
        Cursor count = cr.query(com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns.NOT_IN_GROUP_URI,
                new String[] {"count(_id)" }, null, null, null);
        // If the count query gives no cursor or no row, the ungrouped entry shows 0.
        long count_cont = 0;
        if (count != null) {
            if (count.moveToFirst()) {
                count_cont = count.getInt(0);
            }
            count.close();
        }
        GroupData group = new GroupData(-1, context.getString(R.string.ungrouped_label),
                (int) count_cont);
        groupInfos.add(group);
        
        Cursor c = cr
                .query(com.pelrofen.camcard.provider.ProviderSyncHelper.GroupsCountColumns.CONTENT_URI,
                        new String[] { "_id", "group_name", "COUNT", "sync_group_id" },
                        "_id IN( SELECT _id FROM groups WHERE sync_state!=2)", null, "group_view_index ASC ");
        
        if (c != null) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String name = c.getString(1);
                int count1 = c.getInt(2);
                String sync_group_id = c.getString(3);

                // A group whose sync_group_id is "MyCards", ignoring surrounding whitespace, is
                // shown under the localized my-card label instead of its stored name.
                if (sync_group_id != null && "MyCards".equals(sync_group_id.trim())) {
                    name = mContext.getString(R.string.label_mycard);
                }
                GroupData group1 = new GroupData(id, name, count1);
                groupInfos.add(group1);
            }
            c.close();
        }
       
        return groupInfos;
    }

    private Context getContext() {
        return mContext;
    }
    
	/**
	 * Builds the contact group list for this account and always ends it with an all-contacts entry
	 * of id -1; every count here, real groups included, is 0. If the query throws, the error is
	 * logged and only that last entry is returned.
	 */
	private ArrayList<GroupData> getGroupInfo(Context context) {
        ArrayList<GroupData> groupInfos = new ArrayList<GroupData>();
        boolean isLocal = getType().equals("local");
        String[] project = new String[] { android.provider.ContactsContract.Groups._ID,
                android.provider.ContactsContract.Groups.TITLE, android.provider.ContactsContract.Groups.SYSTEM_ID,
                android.provider.ContactsContract.Groups.ACCOUNT_TYPE };
        
        Cursor contactsCursor = null;
        try{
            // For the "local" type, groups of account type 'DeviceOnly' or of the type from
            // getDeviceAccountType are taken; a null type becomes the literal argument "null"
            // through String.valueOf. Other accounts must match both account name and type.
            if(isLocal){
                contactsCursor = context.getContentResolver().query(android.provider.ContactsContract.Groups.CONTENT_URI, project, // Projection
                        android.provider.ContactsContract.Groups.DELETED + " = 0  AND " + android.provider.ContactsContract.Groups.ACCOUNT_TYPE + " IN ('DeviceOnly', ?)", // Where
                        // clause
                        new String[] { String.valueOf(getDeviceAccountType(context)) }, // Where clause arguments
                        null); // Sort order
            }else{
                contactsCursor = context.getContentResolver().query(android.provider.ContactsContract.Groups.CONTENT_URI, project, // Projection
                        android.provider.ContactsContract.Groups.DELETED + " = 0  AND " + android.provider.ContactsContract.Groups.ACCOUNT_NAME + " = ?" + " AND " + android.provider.ContactsContract.Groups.ACCOUNT_TYPE + " = ?", // Where
                        // clause
                        new String[] { String.valueOf(getName()), String.valueOf(getType()) }, // Where clause arguments
                        null); // Sort order
            }
    
        }catch(Exception e){
            e.printStackTrace();
            Util.error("AccountData",e.getMessage());
        }
        
        Util.d("AccountData","this.mName="+this.mName+" "+getDisplayName());
        
        if (contactsCursor != null) {
            while (contactsCursor.moveToNext()) {
                long group_id = contactsCursor.getLong(0);
                String group_name = contactsCursor.getString(1);
                String system_id = contactsCursor.getString(2);
                AppUtils.logStringPair("title=", group_name, "AccountData");
                // Groups titled "Frequent Contacts" are dropped, and known system group titles
                // plus any title containing "Favorite_" are replaced by localized labels; null
                // titles pass through unchanged.
                if(group_name != null){
                    if(group_name.equals("Frequent Contacts")){
                        continue;
                    }else if(group_name.equals("System Group: Family")){
                        group_name = context.getString(R.string.group_family);
                    }else if(group_name.equals("System Group: Friends")){
                        group_name = context.getString(R.string.friends_category);
                    }else if(group_name.equals("System Group: Coworkers")){
                        group_name = context.getString(R.string.group_coworkers);
                    }else if(group_name.contains("Favorite_")){
                        group_name = context.getString(R.string.group_favorites);
                    }
                  
                }
                GroupData group = new GroupData(group_id, group_name, 0);
                if(!TextUtils.isEmpty(system_id)){
                    // 有 system_id 的分组是帐号的默认分组
                     group.setGoogleDefaultGroup(true);
                }
                groupInfos.add(group);
            }
            contactsCursor.close();
        }
        GroupData groupData = new GroupData(-1, context.getResources().getString(R.string.display_all_contacts), 0);
        groupInfos.add(groupData);
        return groupInfos;
    }
	
	/**
	 * Scans visible, non-deleted groups and returns the account type of the last row whose account
	 * name has no "@", or null when no row qualifies or the query fails.
	 */
	private String getDeviceAccountType(Context context) {
        String mDeviceAccountType = null;
        try {
            Cursor contactsCursor = context.getContentResolver().query(android.provider.ContactsContract.Groups.CONTENT_URI, new String[] { android.provider.ContactsContract.Groups._ID,
                    android.provider.ContactsContract.Groups.ACCOUNT_NAME, android.provider.ContactsContract.Groups.ACCOUNT_TYPE }, // Projection
                    android.provider.ContactsContract.Groups.DELETED + " = 0 AND " + android.provider.ContactsContract.Groups.GROUP_VISIBLE + " = 1", // Where
                    // clause
                    null, // Where clause arguments
                    null); // Sort order

            if (contactsCursor != null) {
                while (contactsCursor.moveToNext()) {
                    String mAccountName = contactsCursor.getString(1);
                    String account_type = contactsCursor.getString(2);
                    if (mAccountName != null && !mAccountName.contains("@")) {
                        mDeviceAccountType = account_type;
                    }
                }
                contactsCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.error("AccountData", e.getMessage());
        }
        return mDeviceAccountType;
    }
    

	/**
	 * When saved ids exist and the group list is not empty, each group whose id appears in them is
	 * checked, and the account is marked checked even if no id matched. With null ids, the
	 * account's flag follows whether a preference key exists: a key holding "" yields null ids, so
	 * the account ends up checked with no group checked.
	 */
	private void initSelectGroupIds(Context context,String mName, String type,List<GroupData> groups) {
		
		long[] select_group_ids = getPreferenceGroupIds(context,mName,type);
        if (select_group_ids != null) {
        	if (groups != null && groups.size() > 0) {
        		for(GroupData data : groups){
        			for (long l : select_group_ids) {
            			if(l == data.getId()){
            				data.setChecked(true);
            				break ;
            			}
            		}
        		}
                setAccountCheck( true);
            }
        }else{
        	setAccountCheck(isContainsAccountSetting(context, mName,type));
        }
		
	}
	
    /**
     * Always false for the CardHolder type. The key tested is name, "_" and type joined, or
     * "local" when "local" ends with the type string, which includes the type "local" itself.
     */
    private boolean isContainsAccountSetting(Context context,String mName, String type) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	if("com.pelrofen.camcard.CardHolder".equals(type)){
			return false ;
		}
        return sp.contains(!"local".endsWith(type) ? AppUtils.concatThreeStrings(mName, "_", type) : "local");
    }
    
    
    public List<GroupData> getGroups() {
        return groups;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Drawable getIcon() {
        return mIcon;
    }
    
    public AuthenticatorDescription getDescription(){
        return mDescription;
    }

    public ArrayList<ContactEntry> getEntityList() {
        return entityList;
    }
    
    /**
     * Equal only when both name and type match; a null name or type on this object gives false.
     */
    public boolean sameAs(AccountData compare) {
        return compare != null && mName != null && mName.equals(compare.getName()) && mType != null
                && mType.equals(compare.getType());
    }

    @Override
    public String toString() {
        return this.mDisplayName;
    }

    /**
     * Produces "name_type:rawContactId", then a colon and the id for each group with a
     * non-negative id, closed by ";". For the "local" type, name and type are blank, so a local
     * account with raw contact id 12 and groups -1 and 4 yields "_:12:4;", with the -1
     * pseudo-group skipped.
     */
    public String getSystemSaveString(long id) {
        StringBuilder sbuild = new StringBuilder();
        sbuild.append(("local".equals(mType) ? "" : mName) + "_"
                + ("local".equals(mType) ? "" : mType));
        // 添加rawconactId
        sbuild.append(":" + id);
        // 添加分组id
        for (GroupData groupData : groups) {
            if (groupData.getId() >= 0) {
                sbuild.append(AppUtils.newBuilderOf(":").append(groupData.getId()).toString());
            }
        }
        sbuild.append(";");
        return sbuild.toString();
    }

    public String getType() {
        return mType;
    }

    public CharSequence getTypeLabel() {
        return mTypeLabel;
    }

    /**
     * Returns the first group whose name equals element exactly, or null when groups is null or
     * nothing matches.
     */
    public GroupData getGroup(String element) {
        if (groups == null) {
            return null;
        }
        for (GroupData data : groups) {
            if (data.getName() != null && data.getName().equals(element)) {
                return data;
            }
        }
        return null;
    }

    public boolean isContainKey(String key) {
        return contentTypeMap.containsKey(key);
    }

    /**
     * 检查该子类型是否已经添加过，未添加则记录下来。
     * 
     * @param subtype
     * @return 不能再次添加返回true
     */
    public boolean isDupContentSubtype(String prefix , int content_type,int subtype) {
        // content_type does not enter the key; only prefix and subtype form it. The map is the
        // same one isExist fills, so a prefix equal to a mimetype sees the subtypes the save
        // methods already took.
        if (contentTypeMap.containsKey(prefix+subtype) == true) {
            // 已经包含返回true，不能添加
            return true;
        } else {
            // 否则添加到map并返回false；
            contentTypeMap.put(AppUtils.concatStringInt(prefix,subtype), subtype);
            return false;
        }
    }
    
    
    /**
     * When labelType is non-zero, labelText is replaced by a label derived from the entry type and
     * labelType; the savePhone and saveEmail fallbacks print this labelText.
     */
    public void add2EntityList(ContactEntry entity ,Resources res){
        if (entity.labelType != 0) {
            entity.labelText = Util.getTypeLabel(res, entity.type, entity.labelType);
        }
        entityList.add(entity);
    }
    
    /*增加序列化支持*/
   private void writeObject(ObjectOutputStream out) throws IOException {
       // Only these five fields are written, and readObject must read them in the same order. The
       // icon, description, context and account-checked flag are not stored, so after reading they
       // are null or false.
       out.writeObject(mName);
       out.writeObject(mDisplayName);
       out.writeObject(mType);
       out.writeObject(mTypeLabel);
       out.writeObject(groups);
   }

   private void readObject(ObjectInputStream in) throws IOException,
           ClassNotFoundException {
       mName = (String) in.readObject();
       mDisplayName = (String) in.readObject();
       mType = (String) in.readObject();
       mTypeLabel = (CharSequence) in.readObject();
       groups = (List<GroupData>) in.readObject();
       // The entry list and subtype map are not serialized, so the restored object gets both
       // empty.
       entityList = new ArrayList<ContactEntry>();
       contentTypeMap = new HashMap<String, Integer>();
   }
   
   public ArrayList<ContentProviderOperation.Builder> getProviderBuilders(StringBuilder stringBuilder) {
       // Same as the two-argument form with isMyCard false, so each row is linked to the raw
       // contact insert.
       return getProviderBuilders(stringBuilder, false);
   }

   public ArrayList<ContentProviderOperation.Builder> getProviderBuilders(
           StringBuilder stringBuilder, boolean isMyCard) {
       // Returns null, not an empty list, when no entries are queued. Type 2 becomes a phone, 5 an
       // email and 3 an address; any other type is skipped, as is any entry whose save method
       // wrote it to stringBuilder and returned null. refrectId counts the entries from 1.
       ArrayList<ContentProviderOperation.Builder> operations = null;
       if (entityList.size() > 0) {
           // 有数据加入时分配列表
           operations = new ArrayList<ContentProviderOperation.Builder>();
           int refrectId = 0;
           for (ContactEntry entity : entityList) {
               refrectId++;
               ContentProviderOperation.Builder builder = null;
               switch (entity.type) {
               case 2: // phone
                   builder = savePhone(entity, refrectId, stringBuilder, isMyCard);
                   break;
               case 5: // email
                   builder = saveEmail(entity, refrectId, stringBuilder, isMyCard);
                   break;
               case 3: // address
                   // A type 3 entry must be an AddressEntity, or this cast throws
                   // ClassCastException.
                   builder = saveAddress((AddressEntity) entity, refrectId, stringBuilder, isMyCard);
                   break;
               default:
                   break;
               }

               if (builder != null) {
                   operations.add(builder);
               }
           }
       }
       return operations;
   }

/**
 * Picks the first of home, work and other that postal addresses of this contact have not taken,
 * and sets only non-blank fields. With all three taken, street, city, province, country and
 * postcode are appended to buf joined by spaces, and null is returned so no row is inserted.
 */
private ContentProviderOperation.Builder saveAddress(AddressEntity addressEntity,
            int raw_contact_id, StringBuilder buf, boolean isMyCard) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(android.provider.ContactsContract.Data.CONTENT_URI);

        // Without isMyCard, the raw contact id is a back reference to the result of operation 0 in
        // the batch, so the raw contact insert must come first; with isMyCard no raw contact id is
        // set here.
        if (!isMyCard) {
            // 建立关联
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        }

        int subtype = 0;
        int[] addressTypes = new int[] { StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK,
                StructuredPostal.TYPE_OTHER};
        // 类型
        builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        // isExist records the subtype it reports as free, so each call uses up one subtype for
        // this contact until clearContentTypeMap runs.
        for (int subtypi : addressTypes) {
            if (!isExist(StructuredPostal.CONTENT_ITEM_TYPE, subtypi)) {
                subtype = subtypi;
                break;
            }
        }

        if (subtype != 0) {
            // street
            if (addressEntity.street != null && addressEntity.street.trim().length() > 0) {
                builder.withValue(StructuredPostal.STREET, addressEntity.street);
            }
            // coutry
            if (addressEntity.country != null && addressEntity.country.trim().length() > 0) {
                builder.withValue(StructuredPostal.COUNTRY, addressEntity.country);
            }
            // postcode
            if (addressEntity.postcode != null && addressEntity.postcode.trim().length() > 0) {
                builder.withValue(StructuredPostal.POSTCODE, addressEntity.postcode);
            }
            // city
            if (addressEntity.city != null && addressEntity.city.trim().length() > 0) {
                builder.withValue(StructuredPostal.CITY, addressEntity.city);
            }
            // province
            if (addressEntity.province != null && addressEntity.province.trim().length() > 0) {
                builder.withValue(StructuredPostal.REGION, addressEntity.province);
            }
            builder.withValue(StructuredPostal.TYPE, subtype);
        } else {
            AppUtils.appendToBuilder(new StringBuilder().append(addressEntity.street).append(" ").
                    append(addressEntity.city).append(" ").append(addressEntity.province).append(" ").
                    append(addressEntity.country).append(" "),
                    addressEntity.postcode, buf, "\n");
            // 不能插入同类型的，则以备注的形式插入
            builder = null;
        }
        return builder;
    }

    /**
     * Tries home, work, other and mobile in that order: a fourth email on one contact gets mobile,
     * and a fifth has no free type, so "labelText: dataText" goes to buf and null is returned.
     */
    private ContentProviderOperation.Builder saveEmail(ContactEntry emailEntity, int raw_contact_id, StringBuilder buf,
            boolean isMyCard) {
        ContentProviderOperation.Builder builder = android.content.ContentProviderOperation
                .newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
        if (!isMyCard) {
            // 建立关联
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        }
        int subtype = 0;
        // 4类型
        int[] emailTypes = new int[] { Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_OTHER,
                Email.TYPE_MOBILE };
        // 类型
        builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        for (int subtypi : emailTypes) {
            if (!isExist(Email.CONTENT_ITEM_TYPE, subtypi)) {
                subtype = subtypi;
                break;
            }
        }

        if (subtype != 0) {
            builder.withValue(Email.DATA, emailEntity.dataText);
            builder.withValue(Email.TYPE, subtype);
        } else {
            // 不能插入同类型的，则以备注的形式插入
            builder = null;
            AppUtils.appendToBuilder(new StringBuilder().append(emailEntity.labelText).append(": "),
                    emailEntity.dataText, buf, "\n");
        }
        return builder;
    }

    /**
     * 存储电话类型的信息
     * 
     * @param phoneEntity
     * @param raw_contact_id
     * @param buf
     *            无法插入时以备注形式追加的内容
     * @param isMyCard
     * @return
     */
    private ContentProviderOperation.Builder savePhone(ContactEntry phoneEntity, int raw_contact_id, StringBuilder buf,
            boolean isMyCard) {
        // Eleven phone types are tried in the listed order, home first; a twelfth phone on one
        // contact falls back to the note buffer as emails do.
        ContentProviderOperation.Builder builder = android.content.ContentProviderOperation
                .newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
        if (!isMyCard) {
            // 建立关联
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        }
        int subtype = 0;
        int[] phoneTypes = new int[] { Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK,
                Phone.TYPE_FAX_WORK, Phone.TYPE_FAX_HOME, Phone.TYPE_PAGER, Phone.TYPE_CAR,
                Phone.TYPE_COMPANY_MAIN, Phone.TYPE_MMS, Phone.TYPE_RADIO, Phone.TYPE_ASSISTANT };
        // 类型
        builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        for (int subtypi : phoneTypes) {
            if (!isExist(Phone.CONTENT_ITEM_TYPE, subtypi)) {
                subtype = subtypi;
                break;
            }
        }

        if (subtype != 0) {
            builder.withValue(Phone.DATA, phoneEntity.dataText);
            builder.withValue(Phone.TYPE, subtype);
        } else {
            // 不能插入同类型的，则以备注的形式插入
            builder = null;
            AppUtils.appendToBuilder(new StringBuilder().append(phoneEntity.labelText).append(": "),
                    phoneEntity.dataText, buf, "\n");
        }
        return builder;
    }

   
    public boolean isExchangeAccount(){
    	// True when the type contains either of two marker substrings or equals one fixed type
    	// string; a null type gives false.
    	return mType != null && (mType.contains("exchange") || "com.htc.android.mail.eas".equals(mType) || mType.contains(".outlook"));
    }

    /**
     * Empties both the subtype map and the queued entries, so the next contact starts with every
     * subtype free.
     */
    public void clearContentTypeMap() {
        this.contentTypeMap.clear();
        this.entityList.clear();
    }

    public boolean isHaveGroupChecked() {
        // groups must not be null here or the loop throws.
        List<GroupData> groupDatas = getGroups();
        for (GroupData data : groupDatas) {
            if (data.isChecked()) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Like isHaveGroupChecked, but also sets the account-checked flag when a checked group is
     * found; it never clears the flag.
     */
    public boolean isGroupsChecked() {
        List<GroupData> groupDatas = getGroups();
        for (GroupData data : groupDatas) {
            if (data.isChecked()) {
                setAccountCheck( true);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Stores the checked group ids as a comma list with the trailing comma cut off: checked ids 2
     * and 5 give "2,5", and none gives "". Nothing is written for the CardHolder type or when the
     * group list is null or empty; commit writes at once.
     */
    public void saveAccountSetting(Context context) {
        String mAccountName = getName();
        String mAccountType = getType();
        
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<GroupData> groupDatas = getGroups();
        
        if (groupDatas != null && groupDatas.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (GroupData data : groupDatas) {                  
                if (data.isChecked()) {
                    builder.append(data.getId()).append(",");
                }
            }         
            SharedPreferences sp = sharedPreferences;
            
            if("com.pelrofen.camcard.CardHolder".equals(mAccountType)){
            	return ;
			}
            
            String key_string = !"local".endsWith(mAccountType) ? AppUtils.concatThreeStrings(mAccountName, "_", mAccountType) : "local";
            String value_string =  builder.length()>0?builder.toString().substring(0, builder.length()-1):"";
            sp.edit().putString(key_string, value_string).commit();
        }
    }
    
    /**
     * Removes this account's key, so the next load goes back to the default-account preferences;
     * the CardHolder type is left alone.
     */
    public void clearAccountSetting(Context context) {
        String mAccountName = getName();
        String mAccountType = getType();
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if("com.pelrofen.camcard.CardHolder".equals(mAccountType)){
        	return ;
		}
        String key_string = !"local".endsWith(mAccountType) ? AppUtils.concatThreeStrings(mAccountName, "_", mAccountType) : "local";
        sp.edit().remove(key_string).commit();
    }
    
    
    
    /**
     * Reads this account's stored id list. If no key exists and "setting_default_account" names
     * this account, or the localized local-account label for the local type, it uses
     * "setting_default_group" instead. Returns null for CardHolder or when nothing is found.
     */
    private long[] getPreferenceGroupIds(Context context,String mAccountName, String mAccountType) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key_string = null;
        if("com.pelrofen.camcard.CardHolder".equals(mAccountType)){
        	return null ;
		}
        if("local".endsWith(mAccountType)){
            key_string = sharedPreferences.getString("local", null);
            if(key_string == null && sharedPreferences.getString("setting_default_account", "").equals( context.getString(R.string.local_account))){
                key_string = sharedPreferences.getString("setting_default_group", "");
            }
        }else{
            key_string = sharedPreferences.getString(mAccountName + "_" + mAccountType, null);
            if(key_string == null && sharedPreferences.getString("setting_default_account", "").equals(mAccountName)){
                key_string = sharedPreferences.getString("setting_default_group", "");
            }
        }
        
        long[] retData  = null ;
        
        if(key_string!=null){
        	// An empty string with no account key present, which only the default-group fallback
        	// produces, selects the first group's id, or -1 when there are no groups.
        	if(!isContainsAccountSetting(context, mAccountName, mAccountType) && key_string.equals("")){
	    		if(groups!=null&&groups.size()>0){
	    			key_string = AppUtils.newBuilderOf("").append(groups.get(0).getId()).toString();
	    		}else{
	    			key_string = "-1";
	    		}
    		}
	    	// "3,7" parses to {3, 7}; an empty string returns null, and any non-numeric part makes
	    	// Long.parseLong throw NumberFormatException.
	    	if (key_string.length() > 0) {
	    		String[] group_ids = key_string.split(",");
	   			if(group_ids != null){
	   				long[] data = new long[group_ids.length]; 
	   				for (int i = 0; i < data.length; i++) {
	   				    data[i] = Long.parseLong(group_ids[i]);
	   				}
	   				retData = data ;
	   			}
	   		}else{
	   		    return retData;
	   		}
        }
    	   return retData;
    }

    
    /**
     * Returns true when parent_type plus subtype is already recorded; otherwise it records the
     * pair and returns false, so asking also marks the subtype as taken.
     */
    private boolean isExist(String parent_type, int subtype) {

        if (contentTypeMap.containsKey(parent_type + subtype)) {
            return true;
        } else {
            contentTypeMap.put(AppUtils.concatStringInt(parent_type, subtype), subtype);
            return false;
        }
    }

  

    /**
     * convert arraylist to a string which is JSONArray.
     * 
     * @param grouplist
     * @return
     */
    @Deprecated
    public static String toJSONString(List<AccountData> grouplist) {
        // Each account becomes an object with its name under "N" and its type under "T"; an
        // account whose put throws is skipped.
        JSONArray log = new JSONArray();
        for (AccountData group : grouplist) {
            JSONObject option = new JSONObject();
            try {
                option.put("N", group.getName());
                option.put("T", group.getType());
            } catch (JSONException e1) {
                e1.printStackTrace();
                continue;
            }
            JSONArray array = new JSONArray();
            List<GroupData> groups = group.getGroups();
            for (GroupData groupdata : groups) {
                if (groupdata.isChecked()) {
                    array.put(groupdata.getId());
                }
            }

            log.put(option);
        }

        return log.toString();

    }

    
    public void setAccountCheck( boolean isAccountCheck){
		this.isAccountCheck = isAccountCheck;
	}

	public boolean isAccountChecked() {
		return this.isAccountCheck;
	}


	/**
	 * Sets only groups and type; context, name and icon stay null and no preferences are read.
	 */
	public AccountData(List<GroupData> groups,String type){
        this.groups = groups ;
        mType = type ;
    }

    /**
     * Rebuilds each group with only id, name, count and checked state, so changing selections on
     * the copy leaves the source's groups as they were. The entry list and subtype map start
     * empty, and the source must have a non-null group list.
     */
    public AccountData(AccountData account){
        this.mContext = account.mContext;
    	this.mName = account.getName();
        this.mDisplayName = account.getDisplayName();
        this.mIcon = account.getIcon();
        this.mType = account.getType();
        this.mTypeLabel = account.getTypeLabel();
        groups = new ArrayList<GroupData>();
        this.isAccountCheck =account.isAccountCheck ;
        this.mDescription = account.mDescription ;
        for(GroupData groupData : account.getGroups()){
        	GroupData data = new GroupData(groupData.getId(), groupData.getName(), groupData.getCount());
        	data.setChecked(groupData.isChecked());
        	groups.add(data);
        }
    }


}
