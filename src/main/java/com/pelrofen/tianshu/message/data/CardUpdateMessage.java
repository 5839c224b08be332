/*
 * Card-update message (Type 45) that compares old and new card data: OldCardInfo and NewCardInfo
 * each hold arrays of organization and phone entries, and the entries on the new side carry an
 * update_ret marker that says which parts changed. The constructor sets Type to 45 after the base
 * constructor runs, overwriting any earlier value.
 */
package com.pelrofen.tianshu.message.data;

import com.pelrofen.jcard.NameData;
import com.pelrofen.tianshu.message.BaseJsonMsg;

import org.json.JSONObject;

public class CardUpdateMessage extends BaseMessage {

    public String user_id;

    public int mycard_update;
    public NameData user_name;
    public String update_flag;
    public OldCardInfo old_card_info;
    public long update_time;
    public NewCardInfo new_card_info;
    public String msg_id;


    public CardUpdateMessage(JSONObject jobj) {
        super(jobj);
        Type = TYPE_CARD_UPDATE;
    }

    public static class NewCardInfo extends BaseJsonMsg {
        public NewOrgInfo[] org; //** 新的job信息 */
        public NewPhoneInfo[] phone;//** 新的联系方式 */

        /**
         * These no-arg constructors on the nested classes build instances without any JSON.
         */
        public NewCardInfo() {
        }

        public NewCardInfo(JSONObject jobj) {
            super(jobj);
        }
    }


    public static class OldCardInfo extends BaseJsonMsg {
        public OldOrgInfo[] org;
        public OldPhoneInfo[] phone;

        public OldCardInfo() {
        }

        public OldCardInfo(JSONObject jobj) {
            super(jobj);
        }
    }


    public static class OldOrgInfo extends BaseJsonMsg {
        public String company;
        public String department;
        public String title;

        public OldOrgInfo() {
        }

        public OldOrgInfo(JSONObject jobj) {
            super(jobj);
        }
    }


    public static class NewOrgInfo extends BaseJsonMsg {


        public String update_ret;
        public String company;
        public String department;
        public String title; //** index == 1时,位上的1表示此字段更新 */


        public NewOrgInfo() {
        }

        public NewOrgInfo(JSONObject jobj) {
            super(jobj);
        }

        /**
         * The first character of update_ret is the company flag and the second is the title flag:
         * "10" means the company changed and "01" means the title changed. A non-null update_ret
         * shorter than the needed index, including an empty one, throws
         * StringIndexOutOfBoundsException.
         */
        public boolean isCompanyUpdate() {
            return update_ret != null && update_ret.charAt(0) == '1';
        }

        public boolean isTitleUpdate() {
            return update_ret != null && update_ret.charAt(1) == '1';
        }
    }

    public static class OldPhoneInfo extends BaseJsonMsg {
        public String type;
        public String value;

        public OldPhoneInfo() {
        }

        public OldPhoneInfo(JSONObject jobj) {
            super(jobj);
        }
    }


    public static class NewPhoneInfo extends BaseJsonMsg {

        public String type;
        public String value;
        /** （"0"或者"1") 1表此number被更新   0 表没有 */
        public String update_ret;


        public NewPhoneInfo() {

        }

        public NewPhoneInfo(JSONObject jobj) {
            super(jobj);
        }

        /**
         * Only the exact string "1" counts as updated; "0", null or any other text gives false.
         */
        public boolean isUpdate() {
            return update_ret != null && update_ret.equals("1");
        }

    }
}
