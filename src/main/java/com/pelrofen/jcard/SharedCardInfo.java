/*
 * Carries a shared card: the token fields handled by Stoken, an array of card bodies in vcfjson, a
 * state code and a failure flag. CardInfoData mirrors the entry arrays and photo fields of
 * JCardInfo and reads them the same way. The exception is its photo angle getters, which parse
 * with Integer.valueOf and so throw on non-numeric text. Both outer constructors only pass their
 * arguments on to Stoken.
 */
package com.pelrofen.jcard;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import java.util.Arrays;

import org.json.JSONObject;

public class SharedCardInfo extends Stoken {

    private static final long serialVersionUID = -6883231039892539000L;

    /**
     * Each element is a separate card body with its own entry arrays and photos.
     */
    public CardInfoData[] vcfjson;
    /** The share's state, as the save screens read it (CardExchangeUtils.CARD_SHARE, ...). */
    public int state;
    /** Set when the shared card can no longer be saved. */
    public boolean fail;

    public SharedCardInfo(JSONObject jobject) {
        super(jobject);
    }

    /**
     * Builds a share from a type, an account and a token value, with no JSON object.
     */
    public SharedCardInfo(int type, String account, long tocken) {
        super(type, account, tocken);
    }

    /**
     * A card body nested in a share. Unlike JCardInfo it holds no ids, state, source or pinyin
     * fields.
     */
    public static class CardInfoData extends BaseJsonObj{

        // 头像文件名
        public String photo;
        // 所有姓名
        public NameData name[];
        // 所有公司名称
        public OrganizationData org[];
        // 所有电话
        public PhoneData telephone[];
        // 所有EMAIL
        public EmailData email[];
        // 所有即时通讯账号
        public IMData im[];
        // 所有社交网络账号
        public SnsData sns[];
        // 所有地址描述
        public PostalData address[];
        // 生日
        public Birthday birthday[];
        // 纪念日数据
        public EventData anniversary[];
        // 所有网站
        public WebSiteData weburl[];
        // 所有称呼数据
        public NickNameData nickname[];
        // 本名片的模板Id
        public String templateid;

        /**
         * 大头像文件名
         */
        public String largeavatar;

        // 名片照片, 第一个为文件名，第二个为角度值
        public String cardphoto[];

        // 名片背面照片, 第一个为文件名，第二个为角度值
        public String backphoto[];

        public CardInfoData(JSONObject json){
            // The JSON object is handed to BaseJsonObj; the getters below only read the public
            // fields.
            super(json);
        }

        /**
         * Like the other array getters, this returns the field's own array, so changes to its
         * elements show in this object.
         */
        public PostalData[] getAddress() {
            return address;
        }

        public Birthday[] getBirthday() {
            return birthday;
        }

        public String getCardBackPhoto() {
            // Element 0 is the file name, even when no angle follows it.
            if (backphoto == null || backphoto.length <= 0) {
                return null;
            }
            return backphoto[0];
        }

        public int getCardBackPhotoAngle() {
            if (backphoto == null || backphoto.length != 2) {
                return 0;
            }
            // Integer.valueOf throws NumberFormatException for null or non-numeric text such as
            // "x", where JCardInfo's version returns 0. The text "90" gives 90, auto-unboxed.
            return Integer.valueOf(backphoto[1]);
        }

        public String getCardPhoto() {
            if (cardphoto == null || cardphoto.length <= 0) {
                return null;
            }
            return cardphoto[0];
        }

        public int getCardPhotoAngle() {
            if (cardphoto == null || cardphoto.length != 2) {
                return 0;
            }
            // Same parsing as the back photo angle, so a bad angle string throws here too.
            return Integer.valueOf(cardphoto[1]);
        }

        public OrganizationData[] getCompanies() {
            return org;
        }

        public EmailData[] getEmails() {
            return email;
        }

        public EventData[] getEvents() {
            return anniversary;
        }

        public IMData[] getIm() {
            return im;
        }

        public String getLargeAvatar() {
            return largeavatar;
        }

        /**
         * Only the first name entry is returned. A null or empty array gives null.
         */
        public NameData getName() {
            if (name == null || name.length <= 0) {
                return null;
            }
            return name[0];
        }

        public NickNameData[] getNickname() {
            return nickname;
        }

        public PhoneData[] getPhones() {
            return telephone;
        }

        public String getPhoto() {
            return photo;
        }

        public SnsData[] getSns() {
            return sns;
        }

        public String getTemplateId() {
            return templateid;
        }

        public WebSiteData[] getWebSites() {
            return weburl;
        }


        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Arrays.toString prints "null" for missing arrays and otherwise uses each entry's own
            // toString. Only the card body fields are listed, not the share's state or token.
            builder.append("SharedCardInfo [ cardphoto=");
            builder.append(Arrays.toString(cardphoto));
            builder.append(",\n backphoto=");
            builder.append(Arrays.toString(backphoto));
            builder.append(",\n telephone=");
            builder.append(Arrays.toString(telephone));
            builder.append(",\n nickname=");
            builder.append(Arrays.toString(nickname));
            builder.append(",\n email=");
            builder.append(Arrays.toString(email));
            builder.append(",\n address=");
            builder.append(Arrays.toString(address));
            builder.append(",\n birthday=");
            builder.append(Arrays.toString(birthday));
            builder.append(",\n anniversary=");
            builder.append(Arrays.toString(anniversary));
            builder.append(",\n weburl=");
            builder.append(Arrays.toString(weburl));
            builder.append(",\n org=");
            builder.append(Arrays.toString(org));
            builder.append(", \n name=");
            builder.append(Arrays.toString(name));
            builder.append(", \n templateId=");
            builder.append(templateid);
            builder.append(", \n photo=");
            builder.append(photo);
            builder.append(", \n largeAvatar=");
            builder.append(largeavatar);
           builder.append("]");
           return builder.toString();
        }
    }

}
