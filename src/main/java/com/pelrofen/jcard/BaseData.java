/*
 * Holds the fields shared by every card entry type and maps between a text LABEL and an int
 * subType by reflection over public fields whose names contain "SUBTYPE_". The constructor derives
 * subType from LABEL through labelToType. The subclass constructors that build entries from plain
 * values instead set subType themselves and derive LABEL through typeToLabel. Subclasses supply
 * getValue, and the isEmpty and isWestChars helpers serve their formatting.
 */
package com.pelrofen.jcard;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseData extends BaseJsonObj{
    
    private static final long serialVersionUID = -5794870625909374691L;

    /**
     * 自定义类型
     */
    public static final int SUBTYPE_CUSTOME = 0;

    public int EDIT;
    public String LABEL;
    /**
     * Field initializers run after the superclass constructor returns, so ROW_ID starts at -1,
     * subType at -1 and isECard at false even if that constructor assigned them. ROW_ID stays -1
     * until setRowID is called.
     */
    private int ROW_ID = -1;

    /**
     * 数据类型：home, work.....
     */
    protected int subType = -1;
    /**
     * 顺序信息
     */
    public String POS;
    
    /**
     * 电子名片标记
     */
    private boolean isECard = false;

    public BaseData(JSONObject jsonObj) {
        // LABEL is read only after this call returns, so its value at that point picks subType. A
        // null LABEL matches no constant and gives 0, the custom type.
        super(jsonObj);
        //根据LABEL得到对应的type
        subType = labelToType(LABEL);
    }

    public String getCustomLabel() {
        // Only entries of the custom type (0) expose their free-text label; typed entries return
        // null.
        if (subType == SUBTYPE_CUSTOME) {
            return LABEL;
        }
        return null;
    }

    public int getEditSign() {
        return EDIT;
    }

    public String getPos() {
        return POS;
    }

    public int getRowID() {
        return ROW_ID;
    }

    public int getSubType() {
        return subType;
    }

    /**
     * 取得要进行显示的string
     * @return string
     */
    public abstract String getValue();

    /**
     * 判断一个字符串是否为空
     * @param str: 想要被检测的字符串
     * @return: true: 字符串为空; false: 字符串不为空
     */
    protected boolean isEmpty(String str) {
        // The literal text "null" counts as empty too, so a value serialised from a null is
        // treated as absent.
        return str == null || str.length() == 0 || str.equals("null");
    }

    /**
     * 判断字符串是否为西文
     * @param s
     * @return
     */
    protected boolean isWestChars(String s) {
        if (s == null || s.length() < 1) {
            return true;
        }
        // Only the first character is tested.
        s = s.substring(0, 1);
        byte[] data = null;
        try {
            // UnicodeLittle writes a two-byte byte-order mark and then each UTF-16 code unit low
            // byte first, so one character normally gives 4 bytes.
            data = s.getBytes("UnicodeLittle");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (data == null) {
            return true;
        }
        if (data.length == 1) {
            return true;
        }
        if (data.length == 4) {
            // Bytes 3 and 2 are the high and low bytes of the code unit, made unsigned by adding
            // 256. For 'A' the bytes are FF FE 41 00, which gives code 65 and counts as western.
            // For '张' they are FF FE 20 5F, which gives code 24352 and does not.
            int a1 = data[3] < 0 ? data[3] + 256 : data[3];
            int a2 = data[2] < 0 ? data[2] + 256 : data[2];
            int code = a1 * 256 + a2;
            if (code >= 8192) {
                //非西文
                return false;
            }
        }
        // Codes below 8192, and any byte length other than 4, count as western.
        return true;
    }

    //标签转type
    public int labelToType(String label) {
        int type = 0;
        try {
            // getFields returns public fields including inherited and static ones, in no
            // guaranteed order, so BaseData's SUBTYPE_CUSTOME is scanned as well.
            Field[] fields = getClass().getFields();

            for (Field field : fields) {
                String name = field.getName();
                int index = name.indexOf("SUBTYPE_");
                if (index != -1) {
                    String label_tmp = name.substring(index + "SUBTYPE_".length());
                    // The label must equal the part of the name after the prefix exactly and
                    // case-sensitively: in PostalData "HOME" gives 1 but "home" gives 0.
                    if (label_tmp.equals(label)) {
                        type = field.getInt(this);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure leaves the result at 0, the custom type.
            e.printStackTrace();
        }

        return type;
    }

    /**
     * 设置电子名片标记
     * @param isECard: 是否为电子名片数据
     */
    public void setIsECard(boolean isECard) {
        this.isECard = isECard;
    }

    /**
     * 设置顺序信息
     * @param pos: 顺序
     */
    public void setPos(String pos) {
        POS = pos;
    }

    public void setRowID(int rowID) {
        ROW_ID = rowID;
    }

    //type转标签
    protected String typeToLabel(int type, String defaultValue) {
        // The custom type always keeps the caller's text; otherwise the scan would match
        // SUBTYPE_CUSTOME and return "CUSTOME".
        if (type == SUBTYPE_CUSTOME) {
            return defaultValue;
        }

        String label = defaultValue;
        try {
            Field[] fields = getClass().getFields();

            for (Field field : fields) {
                String name = field.getName();
                int index = name.indexOf("SUBTYPE_");
                if (index != -1) {
                    // Static fields ignore the instance argument. The first field with an equal
                    // value wins, e.g. in LinkData type 2 gives "QQ". When nothing matches,
                    // defaultValue is returned.
                    int type_tmp = field.getInt(this);

                    if (type_tmp == type) {
                        String label_tmp = name.substring(index + "SUBTYPE_".length());
                        label = label_tmp;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * 获取电子名片标记
     * @return: 是否为电子名片数据
     */
    public boolean isECard() {
        return isECard;
    }
}
