/*
 * Holds one card record: metadata such as ids, state, source, photos and pinyin sort keys, plus
 * arrays of typed entries (names, phones, addresses and so on) built from the BaseData subclasses.
 * The constructor hands the JSON object to BaseJsonObj, and the getters read the public fields
 * afterwards. The photo getters split two-element arrays into a file name and an angle, the pinyin
 * getters split namepy on ';', and toString lists every field one per line.
 */
package com.pelrofen.jcard;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import java.util.Arrays;

import org.json.JSONObject;

public class JCardInfo extends BaseJsonObj {

    private static final long serialVersionUID = -6883231039892539034L;

    public String pid[];

    // 创建时间
    public double timecreate;

    // 名片状态
    public int cardstate;

    // 云端认证状态
    public int cloudcheck;
    public String cloudcheckowner;

    // 来源
    public int source;

    // 名片ID
    public String cid;

    public String gid[];

    public String uid;

    public String ar;

    public String author;

    public String note;

    public String templateid;

    public String namepy;

    public String corpsort;

    public String corppy;

    // 名片照片[0]是文件名， [1]是角度值
    public String cardphoto[];

    // 名片背面照片[0]是文件名， [1]是角度值
    public String backphoto[];

    // 大头像文件名
    public String largeavatar;

    public String profilekey;

    // 交换日期
    public String exchangedate;
    
    // 拍摄地点
    public String[] takeadr;
    
    public int taskstate;
    
    /******************** BCard数据 ********************/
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

    public JCardInfo(JSONObject jsonObj) {
        super(jsonObj);
    }

    /**
     * Turns a numeric string into an int. It gives 0 for null or for any text Integer.parseInt
     * rejects, such as "90.5"; the exception is only printed.
     */
    private int parseString2Int(String str) {
        if(str == null){
            return 0;
        }
        int ret = 0;
        try{
            ret = Integer.parseInt(str);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return ret;
    }
    

    /**
     * Like the other array getters, this returns the field's own array, so changes to its elements
     * show in this object.
     */
    public PostalData[] getAddress() {
        return address;
    }

    public String getAvatar() {
        return photo;
    }

    public Birthday[] getBirthday() {
        return birthday;
    }

    public String getCardBackPhoto() {
        // Element 0 is the file name; an array of one element still yields it.
        if (backphoto == null || backphoto.length <= 0) {
            return null;
        }
        return backphoto[0];
    }

    public int getCardBackPhotoAngle() {
        // An angle is read only when the array has exactly two elements. {"a.jpg","90"} gives 90,
        // {"a.jpg"} gives 0, and {"a.jpg","x"} gives 0 through parseString2Int.
        if (backphoto == null || backphoto.length != 2) {
            return 0;
        }
        return parseString2Int(backphoto[1]);
    }

    public String getCardPhoto() {
        if (cardphoto == null || cardphoto.length <= 0) {
            return null;
        }
        return cardphoto[0];
    }

    public int getCardPhotoAngle() {
        // Same rule as the back photo: exactly two elements, otherwise 0.
        if (cardphoto == null || cardphoto.length != 2) {
            return 0;
        }
        return parseString2Int(cardphoto[1]);
    }

    /**
     * 获取卡片来源
     * 
     * @return int
     */
    public int getCardSource() {
        return source;
    }

    public int getCardState() {
        return cardstate;
    }

    public String getCid() {
        return cid;
    }

    public int getCloudState() {
        return cloudcheck;
    }

    public OrganizationData[] getCompanies() {
        return org;
    }

    public String getCorpSort() {
        return corpsort;
    }

    /**
     * 获取创建时间（毫秒）
     * @return long
     */
    public long getCreateTime() {
        // timecreate is treated as seconds, possibly fractional, so 1.5 gives 1500 ms. The cast
        // drops any fraction of a millisecond.
        return (long) (timecreate * 1000.0);
    }

    public EmailData[] getEmails() {
        return email;
    }

    public EventData[] getEvents() {
        return anniversary;
    }

    public IMData[] getImList() {
        return im;
    }

    /**
     * 获取大头像文件名
     * @return String
     */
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

    public String getProfileKey() {
        return profilekey;
    }

    public String getPyCorp() {
        return corppy;
    }

    public String getPyFamilyName() {
        if (namepy == null) {
            return null;
        }
        // namepy holds family and given pinyin separated by ';', so "zhang;san" gives "zhang".
        // Element 0 exists even for "", since split returns the whole string when no separator is
        // found.
        String[] arr = namepy.split(";");
        return arr[0];
    }

    public String getPyGivenName() {
        if (namepy == null) {
            return null;
        }
        String[] arr = namepy.split(";");
        String familyname = null;
        // split drops trailing empty strings, so "zhang;" and "zhang" give null here while
        // "zhang;san" gives "san".
        if (arr.length > 1) {
            familyname = arr[1];
        }
        return familyname;
    }

    public String getPyName() {
        return namepy;
    }

    public SnsData[] getSnsList() {
        return sns;
    }

    /**
     * 获得名片的拍摄地点
     * @return String[]
     */
    public String[] getTakenAdr() {
        return takeadr;
    }

    public String getTemplateId() {
        return templateid;
    }

    public String getUid() {
        return uid;
    }

    public WebSiteData[] getWebSites() {
        return weburl;
    }

    
    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing array and otherwise uses each entry's own
        // toString.
        StringBuilder builder = new StringBuilder();
        builder.append("jCardInfo [namepy=");
        builder.append(namepy);
        builder.append(",\n corppy=");
        builder.append(corppy);
        builder.append(",\n corpsort=");
        builder.append(corpsort);
        builder.append(",\n templateid=");
        builder.append(templateid);
        builder.append(",\n timecreate=");
        builder.append(timecreate);
        builder.append(",\n cardstate=");
        builder.append(cardstate);
        builder.append(",\n cloudcheck=");
        builder.append(cloudcheck);
        builder.append(",\n cloudcheckowner=");
        builder.append(cloudcheckowner);
        builder.append(",\n source=");
        builder.append(source);
        builder.append(",\n cid=");
        builder.append(cid);
        builder.append(",\n pid=");
        builder.append(Arrays.toString(pid));
        builder.append(",\n gid=");
        builder.append(Arrays.toString(gid));
        builder.append(",\n uid=");
        builder.append(uid);
        builder.append(",\n ar=");
        builder.append(ar);
        builder.append(",\n profilekey=");
        builder.append(profilekey);
        builder.append(",\n taskstate=");
        builder.append(taskstate);
        builder.append(",\n cardphoto=");
        builder.append(Arrays.toString(cardphoto));
        builder.append(",\n backphoto=");
        builder.append(Arrays.toString(backphoto));
        builder.append(",\n largeavatar=");
        builder.append(largeavatar);
        builder.append(",\n author=");
        builder.append(author);
        builder.append(",\n note=");
        builder.append(note);
        builder.append(",\nexchangedate=");
        builder.append(exchangedate);
        builder.append(",\n takeadr=");
        builder.append(Arrays.toString(takeadr));
        builder.append(",\n photo=");
        builder.append(photo);
        builder.append(",\n telephone=");
        builder.append(Arrays.toString(telephone));
        builder.append(",\n nickname=");
        builder.append(Arrays.toString(nickname));
        builder.append(",\n email=");
        builder.append(Arrays.toString(email));
        builder.append(",\n address=");
        builder.append(Arrays.toString(address));
        builder.append(",\n im=");
        builder.append(Arrays.toString(im));
        builder.append(",\n sns=");
        builder.append(Arrays.toString(sns));
        builder.append(",\n birthday=");
        builder.append(Arrays.toString(birthday));
        builder.append(",\n anniversary=");
        builder.append(Arrays.toString(anniversary));
        builder.append(",\n weburl=");
        builder.append(Arrays.toString(weburl));
        builder.append(",\n org=");
        builder.append(Arrays.toString(org));
        builder.append(",\n name=");
        builder.append(Arrays.toString(name));
        builder.append("]");
        return builder.toString();
    }
    
}
