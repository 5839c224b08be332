/*
 * Holds one contact's card data. Public fields carry profile values such as ids, avatars, location
 * and the NameData and OrganizationData arrays, and private card fields (images, rotations,
 * source, sync id) have plain accessors. Most getters read the first entry of a list or array and
 * return null when it is empty. The avatar URL builders join the current user's SAPI base with a
 * download path and the encoded avatar value. Organizations can be exported to and imported from a
 * JSON array string, or set from three plain strings.
 */
package com.pelrofen.tianshu.infoflow;

import app.util.AppUtils;

import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.OrganizationData;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.Stoken;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo extends Stoken {
    private static final long serialVersionUID = 7032578565370604278L;
    private static final String TAG = "ContactInfo";
    public static final int SCOPE_ALL = 0;
    public static final int SCOPE_HAS_MYCARD = 1;

    private long card_id; // 名片ID
    public String user_id; // 用户ID
    public String photo;  // 头像小图
    public String largeavatar;  // 头像高清大图
    public int is_add_qiye;
    public int zmxy_status;
    public String industry_id; // 企信所在行业的ID
    public String industry; // 企信所在行业的名字
    public String town_city; // 人所在的地域的城市
    public String town_province; // 人所在的地域的省名
    public int receive_msg_flag;  // 人的接受消息的设置
    public long upload_time; // 人被上传的时间
    public NameData[] name;
    public OrganizationData[] org;
    
    
    private long modify_time;
    
    
    private ArrayList<String> mEmails = new ArrayList<String>();
    private ArrayList<PhoneData> mPhones = new ArrayList<PhoneData>();
    
    /**
     * Filled by the JSON constructor from the first name, or by setName; getName returns only
     * this, so it can differ from the name array.
     */
    private String displayName = null; // 在联系人列表中显示的名字, 在初始化的时候初始化
    // jcard名片属性 
    private String mFrontImage;   // 名片正面大图
    private String mFrontImageThumb; // 名片正面小图
    private String mBackImage; // 名片反面,大图
    private String mProfileKey; // 联系人信息的key
    private int mFrontRotation;
    private int mBackImageRotation;
    private String mAvatarLocal; // 头像本地地址
    private String mSource_data;
    private int mSource_type;
    private String mSource_id;
    // 同步到通讯录时的cid,如果有的话
    private String mSyncCID;
    /**
     * 是否是ecard
     */
    private boolean isEcard; 
    
    
    public ContactInfo(JSONObject root) {
        super(root);
        // Field initializers for displayName, mEmails and mPhones run after super(root) returns
        // and before this line, so the email and phone lists start empty here and displayName is
        // set only by this step.
        if (name != null && name.length > 0) {
            displayName = name[0].getForamtedName();
        }
    }
    
    /**
     * Builds an empty contact: no JSON reaches the base constructor and the email and phone lists
     * start empty.
     */
    public ContactInfo() {
        super(null);
    }

    /**
     * Needs a name array, even an empty one, and at least one organization.
     */
    public boolean hasBaseInfo() {
        return name != null && org != null && org.length >= 1;
    }

    
    //---------------获取TianShu定义的字段------------------
	public long getCardId() {
        return card_id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getAvatar() {
        return photo;
    }
    public String getLargeAvatar(){return largeavatar;}

    public int getCompanyStatus() {
        return is_add_qiye;
    }

    public String getIndustryId() {
        return industry_id;
    }

    public String getIndustry() {
        return industry;
    }

    public String getTownProvince() {
        return town_province;
    }
    
    public String getTownCity() {
        return town_city;
    }
    
    public String getTown() {
        
        // Province then city, joined with no separator, e.g. province P and city C give PC; the
        // result is an empty string when both are null or empty.
        StringBuilder sb = new StringBuilder();
        if (town_province != null && town_province.length() > 0) {
            sb.append(town_province);
        }
        
        if (town_city != null && town_city.length() > 0) {
            sb.append(town_city);
        }
        
        return sb.toString().trim();
    }

    public int getZmxyStatus() {
        return zmxy_status;
    }

    public void setAuthStatus(int zmxy_status, int is_add_qiye) {
        this.zmxy_status = zmxy_status;
        this.is_add_qiye = is_add_qiye;
    }

    public boolean canChatScope() {
        
        // Flag 0 allows chat; flag 1 allows it only when card_id is positive; any other flag
        // refuses. Example: flag 1 with card_id 0 gives false.
        return (receive_msg_flag == 0) || (receive_msg_flag == 1 && card_id > 0);
    }

    public String getCompany() {
        // Company, department and title are read from the first organization only.
        if (org != null && org.length >= 1) {
            return org[0].getCompany();
        }
        return null;
    }
    
    public String getDepartment() {
        if (org != null && org.length >= 1) {
            return org[0].getDepartment();
        }
        return null;
    }
    
    public String getTitle() {
        if (org != null && org.length >= 1) {
            return org[0].getTitle();
        }
        return null;
    }

    public String getEmail() {
        // Returns the first address, or null when the list is null or empty.
        if (mEmails != null && mEmails.size() > 0) {
            return mEmails.get(0);
        }
        return null;
    }
    
    public String getPhone() {
        //TODO: 暂时只考虑一个手机号码的情况
        if (mPhones != null && mPhones.size() > 0) {
            // Only the first entry is checked, and it is returned only when its type is 7 or 2;
            // phones of types 1 then 2 give null.
            PhoneData p = mPhones.get(0);
            if (p.type == 7 || p.type == 2) {
                return p.data;
            }
        }
        return null;
    }
    
    /**
     * Returns the backing list itself, so changes through it alter this contact; setEmails and
     * setPhones likewise store the caller's list as given.
     */
    public ArrayList<String> getEmails() {
        return mEmails;
    }

    public void setEmails(ArrayList<String> mEmails) {
        this.mEmails = mEmails;
    }
    
    
    public ArrayList<PhoneData> getPhones() {
        return mPhones;
    }

    public void setPhones(ArrayList<PhoneData> mPhones) {
        this.mPhones = mPhones;
    }
    
    /**
     * 拿出手机号码
     */
    public ArrayList<PhoneData> getMobiles() {
        // Builds a new list on each call with the entries of type 2 or 17 in their stored order;
        // it is empty, never null, when none match.
        ArrayList<PhoneData> mobilePhones = new ArrayList<PhoneData>();
        
        if (mPhones != null) {
            for (PhoneData data : mPhones) {
                if (data.type == 2 || data.type == 17) {
                    mobilePhones.add(data);
                }
            }
        }
        
        return mobilePhones;
    }
    
    
    public void addPhone(PhoneData p) {
        // Recreates the list if setPhones(null) cleared it; addEmail does the same for emails.
        if (mPhones == null) {
            mPhones = new ArrayList<PhoneData>();
        }
        
        mPhones.add(p);
    }
    
    

    public void addMobile(String mobile) {
        // The entry gets type 2 and no label.
        PhoneData pd = new PhoneData(mobile);
        addPhone(pd);
    }
    
    public void addEmail(String email) {
        if (mEmails == null) {
            mEmails = new ArrayList<String>();
        }
        
        mEmails.add(email);
    }
    
    
    
    public String getName() {
    	return displayName;
    }

    public String getSourceId() {
        return mSource_id;
    }
    
    //-----------如下是JCard定义的字段--------------
    
 
	public String getFrontImage() {
        return mFrontImage;
    }
	
	public String getFrontImageThumb() {
        return mFrontImageThumb;
    }

    public String getBackImage() {
        return mBackImage;
    }

    public String getProfileKey() {
        return mProfileKey;
    }
    
    
	public String getAvatarLocalPath() {
		return mAvatarLocal;
	}
	
	public int getFrontRotation() {
		return mFrontRotation;
	}

	public int getBackImageRotation() {
		return mBackImageRotation;
	}
	
	public void setCardId(long cardid) {
        this.card_id = cardid;
    }
	
	public String getSourceData() {
        return mSource_data;
    }

    public int getSourceType() {
        return mSource_type;
    }
    
    public void setSourceData(String data) {
		mSource_data = data;
	}

	public void setSourceType(int type) {
		mSource_type = type;
	}
	
	public void setSourceId(String id) {
	    mSource_id = id;
	}
	
	public void setFrontRotation(int rotate) {
		mFrontRotation = rotate;
	}
	
	public void setBackImageRotation(int rotation) {
        mBackImageRotation = rotation;
    }
	
    public void setBackImage(String mBackImage) {
        this.mBackImage = mBackImage;
    }
    
    public void setFrontImage(String mFrontImage) {
        this.mFrontImage = mFrontImage;
    }
    
    public void setFrontImageThumb(String mFrontImageThumb) {
        this.mFrontImageThumb = mFrontImageThumb;
    }
    
    /**
     * 保存名片的联系人信息key
     */
    public void setProfileKey(String profileKey) {
    	mProfileKey = profileKey;
    }
    
	public void setAvatarLoaclPath(String avatarLocal) {
		this.mAvatarLocal = avatarLocal;
	}

	public void setEcard(boolean isEcard) {
		this.isEcard = isEcard;
	}
	
	public boolean isEcard() {
		return isEcard;
	}
	
	public void setName(String displayName) {
	    this.displayName = displayName;
	}
	
	public  void setSyncCID(String cid) {
		mSyncCID = cid;
	}

	public String getSyncCID() {
		return mSyncCID;
	}

	public void setAvatar(String avatar) {
		this.photo = avatar;
	}
	
	public String buildAvatarUrl() {
	    // A photo that is null or only spaces gives null. Otherwise the result is the current user
	    // info's SAPI base, then /download_multimedia?url=, then the photo value added by
	    // appendUaEncoded.
	    if (photo != null && photo.trim().length() > 0) {
	    	StringBuilder url = AppUtils.concatToBuilder(TianShuAPI.getUserInfo()
	    			.getSAPI(), "/download_multimedia?url=");
	    	return AppUtils.appendUaEncoded(photo, url);
	    } else {
			return null;
		}
    }
	
	public String buildLargeAvatarUrl(){
        // Unlike buildAvatarUrl the check is not trimmed, so a value made only of spaces still
        // produces a URL.
        if (largeavatar != null && largeavatar.length() > 0) {
            StringBuilder url = AppUtils.concatToBuilder(TianShuAPI.getUserInfo()
                    .getSAPI(), "/download_multimedia?url=");
            return AppUtils.appendUaEncoded(largeavatar, url);
        } else {
            return null;
        }
    }	

	public void setTownCity(String town_city) {
		this.town_city = town_city;
	}

	public void setTownProvince(String town_province) {
		this.town_province = town_province;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public void setIndustryId(String industry_id) {
		this.industry_id = industry_id;
	}

	public long getModifyTime() {
		return modify_time;
	}

	public void setModifyTime(long modifyTime) {
		this.modify_time = modifyTime;
	}

	public String getOrganization() {
		// Serializes each organization with toJSONObject into one JSON array string; a null org
		// gives [] and an entry whose conversion throws is left out.
		JSONArray jary = new JSONArray();
		if (org != null) {
			int i = 0, size = org.length;
			for (i = 0; i < size; i++) {
				OrganizationData orgData = org[i];
				try {
					jary.put(orgData.toJSONObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jary.toString();
	}
	
	public OrganizationData[] getOrgs() {
		return org;
	}
	
	
	public void setOrganization(String organization) {
		// Null input is ignored and an empty array leaves org unchanged. Otherwise org is replaced
		// by an array of the parsed length; if parsing stops on a bad entry, the exception is
		// printed and the remaining slots stay null.
		if (organization == null) {
			return;
		}
		
		JSONArray jary = null;
		try {
			jary = new JSONArray(organization);
			
			if (jary.length() > 0) {
				int i = 0, size = jary.length();
				org = new OrganizationData[size];
				for (i = 0; i < size; i++) {
					JSONObject jobj = jary.getJSONObject(i);
					OrganizationData data = new OrganizationData(jobj);
					org[i] = data;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setOrganization(String company, String department, String title) {
		
		// Builds {"VALUE":[company, department, title]} with null parts turned into empty strings,
		// e.g. company X with null others gives ["X","",""]; org then becomes a one-element array,
		// or stays unchanged if building throws.
		JSONArray values = new JSONArray();
		values.put(company == null ? "" : company);
		values.put(department == null ? "" : department);
		values.put(title == null ? "" : title);
		
		JSONObject jObj = new JSONObject();
		
		try {
			jObj.put("VALUE", values);
			OrganizationData o = new OrganizationData(jObj);
			org = new OrganizationData[]{ o };
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    // TODO 对应的jobject的解析能否和Jcard共用？ 从json的对应换成OrganizationData的定义
		
		
	}
	
	public void setUserId(String userId) {
        this.user_id = userId;
    }
    
	
	/**
     * 电话号码数据
     */
    public static class PhoneData implements Serializable {
        private static final long serialVersionUID = -2274902396747763303L;
        public int type;
        public String label;
        public String data;
        
        public PhoneData(int type, String label, String data) {
            this.type = type;
            this.label = label;
            this.data = data;
        }
        
        /**
         * 手机号码, 类型为2
         * @param mobile
         */
        public PhoneData(String mobile) {
            // Type 2 is accepted by both getPhone and getMobiles, so a number added this way
            // passes both filters.
            this.type = 2;
            this.label = null;
            this.data = mobile;
        }
         
    }
}
