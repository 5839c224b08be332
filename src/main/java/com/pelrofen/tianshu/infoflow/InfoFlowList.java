/*
 * Wraps a server reply that carries an array of feed entries, built from a JSON object handed to
 * the Stoken parent, from an error code, or from an entry array made locally. InfoFlowEntity
 * extends InfoFlowItem and works almost entirely from the inherited content object, deriving
 * display values from it: the text, related user and company names joined into one string, a link
 * label with fallbacks, image URLs, a hash name for an image set, and a numeric view type. Sender
 * and company details are attached afterwards through setters and are not read from content.
 */
package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/**
 * 与服务器交互信息流帖子列表
 * 
 */
public class InfoFlowList extends Stoken {

    /**
     * Null or zero-length both count as empty in isEmpty.
     */
    public InfoFlowEntity[] data;

    public InfoFlowList(JSONObject json) {
        super(json);
    }

    /**
     * The error code goes to the parent with a null message and 0, and data stays null, so isEmpty
     * returns true.
     */
    public InfoFlowList(int error__code) {
        super(error__code, null, 0);
    }

    /**
     * The parent gets a null JSON object, so data is the only thing set here.
     */
    public InfoFlowList(InfoFlowEntity[] data) {
        super((JSONObject) null);
        this.data = data;
    }

    public boolean isEmpty() {
        return data == null || data.length == 0;
    }

    public static class InfoFlowEntity extends InfoFlowItem {
        /**
         * TYPE_ONLY_TEXT and TYPE_COMPANY share 1, and TYPE_HAVE_PHOTO and TYPE_ROBOT share 2, so
         * a bare value cannot tell which group it came from; getViewType returns 1, 2, 3, 5 or 6,
         * which equal the ONLY_TEXT, HAVE_PHOTO, HAVE_WEBLINK, BIG_IMAGE and
         * RECOMMENT_USER_CHAT_GRUOP values.
         */
        public static final int CLICK_RELIABLE_YES = 1;
        public static final int CLICK_RELIABLE_NO = 0;
        public static final int TYPE_USER = 0;
        public static final int TYPE_ONLY_TEXT = 1;
        public static final int TYPE_COMPANY = 1;
        public static final int TYPE_HAVE_PHOTO = 2;
        public static final int TYPE_HAVE_WEBLINK = 3;
        public static final int TYPE_FROM_COMPANY = 4;
        public static final int TYPE_ROBOT = 2;

        public static final int TYPE_BIG_IMAGE = 5;
        public static final int TYPE_RECOMMENT_USER_CHAT_GRUOP = 6;

        public int op;
        public long time;
        public String info_id;
        public String uid;
        public String corp_id;
        public int examine_state;
        public String examine_text;
        public int click_reliable;
        public int reliable_num;
        private ContactInfo mUserInfo;
        private CompanyInfo mCompanyInfo;
        /**
         * Starts false and changes only through setIsSend.
         */
        private boolean isSend = false;

        public InfoFlowEntity(JSONObject jsonObj) {
            super(jsonObj);
        }

        /**
         * Only type, content, recommend and info_id are set; time, uid, counts and the attached
         * user and company stay at their defaults.
         */
        public InfoFlowEntity(int type, String content, boolean recommend, String infoId) {
            super(type, content, recommend);
            this.info_id = infoId;
        }

        public boolean isSend() {
            return isSend;
        }

        public void setIsSend(boolean isSend) {
            this.isSend = isSend;
        }

        public String getId(){
            return info_id;
        }

        public String getContent() {
            if (content != null) {
                return content.text;
            } else {
                return null;
            }
        }

        /**
         * The test uses the name array, not the id array, and reads content without a null check,
         * so content must be non-null.
         */
        public boolean hasRelatedUsers() {
            if (content.template != null && content.template.related_user_names != null
                    && content.template.related_user_names.length > 0) {
                return true;
            }
            return false;
        }

        public String[] getRelatedUserIds() {
            return content.template.related_user_ids;
        }

        /**
         * Call only after hasRelatedUsers returns true, since template and the name array are read
         * unchecked; names are joined with ", " and no trailing separator, e.g. ["A","B","C"]
         * gives "A, B, C".
         */
        public String getRelatedUserName() {
            StringBuffer result = new StringBuffer();
            final int relatedUserCount = content.template.related_user_names.length;
            for (int i = 0; i < relatedUserCount; i++) {
                result.append(content.template.related_user_names[i]);
                if (i != relatedUserCount - 1) {
                    result.append(", ");
                }
            }
            return result.toString();
        }

        public boolean hasRelatedCompanies() {
            if (content.template != null && content.template.related_corp_names != null
                    && content.template.related_corp_names.length > 0) {
                return true;
            }
            return false;
        }

        public String[] getRelatedCompanyIds() {
            return content.template.related_corp_ids;
        }

        /**
         * Unlike the user version, the count falls to 0 when content, template or the name array
         * is missing, so the result is then "".
         */
        public String getRelatedCompanyName() {
            StringBuffer result = new StringBuffer();
            final int relatedCompanyCount = content != null && content.template != null
                    && content.template.related_corp_names != null ? content.template.related_corp_names.length : 0;
            for (int i = 0; i < relatedCompanyCount; i++) {
                result.append(content.template.related_corp_names[i]);
                if (i != relatedCompanyCount - 1) {
                    result.append(", ");
                }
            }
            return result.toString();
        }

        /**
         * Fallback order is a non-empty title, then a non-empty summary, then the URL; for example
         * title "" and summary "S" give "S", and the URL may itself be null.
         */
        public String getWeblinkContent() {
            if (content != null && content.link != null) {
                String title = content.link.getTitle();
                String summary = content.link.getSummery();
                if (title != null && !title.equals("")) {
                    return title;
                }

                if (summary != null && !summary.equals("")) {
                    return summary;
                }

                return content.link.getUrl();
            }
            return null;
        }

        public String getWeblinkImageUrl() {
            if (content != null && content.link != null) {
                return content.link.getThumbPath();
            }
            return null;
        }

        public String[] getImageUrls() {
            if (content != null) {
                return content.images;
            }
            return null;
        }

        /**
         * Only view type 2 yields a name; in both paths that return 2 the URL array is non-empty.
         * The URLs are concatenated with no separator and hashed, so the same list in the same
         * order gives the same name, and all-empty strings give null.
         */
        public String getImageComboName() {
            if (getViewType() == 2) {
                StringBuffer sb = new StringBuffer();
                String[] urls = getImageUrls();
                for (String url : urls) {
                    sb.append(url);
                }
                if (sb.length() > 0) {
                    return TianShuAPI.md5Hex(sb.toString());
                }
            }
            return null;
        }

        public String getTypeDesc() {
            return this.content.getTypeDesc();
        }

        public void setTypeDesc(String typeDesc) {
            this.content.setTypeDesc(typeDesc);
        }

        /**
         * Returns "" only when content is missing; a null version is returned as null.
         */
        public String getVersion() {
            if (content == null) {
                return "";
            }
            return content.version;
        }
        
        public String getUserId() {
            return uid;
        }
        
        public int getUserType() {
            return from_type;
        }

        /**
         * No content gives 1. Template style 3 gives 5, 4 gives 6, 2 gives 3, and 1 gives 2 with
         * images or 1 without. With no template or another style, images give 2, then any link
         * label gives 3, else 1; e.g. no template, no images and a link titled "T" give 3.
         */
        public int getViewType() {
            if (content == null) {
                return 1;
            }
            if (content.template != null) {
                if (content.template.style == 3) {
                    return 5;
                }
                if (content.template.style == 4) {
                    return 6;
                }
                if (content.template.style == 2) {
                    return 3;
                }
                if (content.template.style == 1) {
                    if (getImageUrls() != null && getImageUrls().length != 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }

            }
            if (content != null && content.images != null && content.images.length > 0) {
                return 2;
            }
            if (getWeblinkContent() != null) {
                return 3;
            }
            return 1;
        }

        public long getCreateTime() {
            return time;
        }

        /**
         * A negative count is clamped to 0 and written back into the field, so the stored value
         * changes on the first read.
         */
        public int getGoodNumber() {
            if (reliable_num < 0) {
                this.reliable_num = 0;
            }
            return reliable_num;
        }

        public ContactInfo getUserInfo() {
            return mUserInfo;
        }

        public void setUserInfo(ContactInfo infoFlowUser) {
            mUserInfo = infoFlowUser;
        }

        public CompanyInfo getCompanyInfo() {
            return mCompanyInfo;
        }

        public void setCompanyInfo(CompanyInfo companyInfo) {
            this.mCompanyInfo = companyInfo;
        }

        /**
         * The new item shares this entity's content reference, and recommend counts as true only
         * when it equals 1.
         */
        public InfoFlowItem getInfoFlowItemByEntity() {
            return new InfoFlowItem(type, content, recommend == 1 ? true : false);
        }

        /**
         * Counts come from the id array, while hasRelatedCompanies checks the name array, so the
         * two can disagree when their lengths differ.
         */
        public int getRelatedCompanyCount() {
            if (content != null && content.template != null && content.template.related_corp_ids != null) {
                return content.template.related_corp_ids.length;
            } else {
                return 0;
            }
        }

        /**
         * Counted from the id array, while hasRelatedUsers checks the name array.
         */
        public int getRelatedUserCount() {
            if (content != null && content.template != null && content.template.related_user_ids != null) {
                return content.template.related_user_ids.length;
            } else {
                return 0;
            }
        }

        public int getContentType() {
            return type;
        }

    }

}
