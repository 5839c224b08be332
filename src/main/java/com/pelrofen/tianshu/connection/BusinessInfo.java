/*
 * Models a business-category reply as nested JSON-backed objects: BusinessInfo.data holds a
 * MainData, whose list holds category groups (BusinessTypeBasicInfo), and each group's list holds
 * entries (BusinessTypeInfo) that may carry a ShowMode. Every level hands its JSONObject to its
 * base constructor, and isShowPromotionIcon is the only method that adds logic.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class BusinessInfo extends ApiContent
{

    public MainData data;

    public BusinessInfo(JSONObject json)
    {
        super(json);
    }

    public static class MainData extends BaseJsonObj
    {
        public BusinessTypeBasicInfo[] list;
        /**
         * Version of the whole category list, a different field from each entry's own version.
         */
        public int version;

        public MainData(JSONObject json)
        {
            super(json);
        }
    }
    
    /**
     * 商家分类描述
     */
    public static class BusinessTypeBasicInfo extends BaseJsonObj
    {

        public int type_id;
        public String type_name;
        public BusinessTypeInfo[] list;

        public BusinessTypeBasicInfo(JSONObject json)
        {
            super(json);
        }
        
    }
    
    
    
    public static class BusinessTypeInfo extends BaseJsonObj
    {
        public int id;

        public int style;
        public String title;
        public String url;
        public String picture;
        public String desc;
        public int display;
        public int version;
        public long expire_time;
        public int show_sign; // 1商家图标

        public ShowMode show_mode;

        public BusinessTypeInfo(JSONObject json)
        {
            super(json);
        }
        
        /**
         * 是否需要显示商家触网入口
         */
        public boolean isShowPromotionIcon()
        {
            // Only the exact value 1 returns true; 0 or any other number returns false.
            return show_sign == 1;
        }

    }

    public static class ShowMode extends BaseJsonObj
    {
        public String always;
        public int monthly;
        public int weekly;

        public ShowMode(JSONObject json)
        {
            super(json);
        }

    }

}
