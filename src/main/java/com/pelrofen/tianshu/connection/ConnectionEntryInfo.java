/*
 * Wraps the recommendation entry counts; the getters return 0 or false when data is absent, while
 * update writes straight into data and so needs it to exist. The two-int constructor builds a
 * result locally with code 0 and display set to true.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionEntryInfo extends BaseWebJsonObj
{

    public Data data;

    public int getCount()
    {
    	if (data == null) return 0;
    	
        // count is marked deprecated in Data but is still returned here.
        return data.count;
    }
    
    public int getNewAddCount()
    {
    	if (data == null) return 0;
    	
        return data.new_count;
    }
    
    
    
    public boolean isDisplay()
    {
    	if (data == null) return false;
    	
        return data.display;
    }

    public void update(
            int totalCnt,
            int newCnt)
    {
        // No null check here, unlike the getters: call only after data has been parsed or built.
        data.new_count = newCnt;
        data.count = totalCnt;
    }

    public ConnectionEntryInfo(JSONObject json)
    {
        super(json);
    }

    public static class Data extends BaseJsonObj
    {
        /**
         * 新增人脉数量
         */
        public int new_count;
        public boolean display;
        /**
         * 人脉数量
         */
        @Deprecated
        public int count;

        public Data(JSONObject json)
        {
            super(json);
        }
    }

    public ConnectionEntryInfo(String json) throws JSONException
    {
        super(json);
    }

    public ConnectionEntryInfo(int code)
    {
        super(code);
    }

    public ConnectionEntryInfo(int count, int newCount)
    {
        super(0);
        data = new Data(null);
        data.count = count;
        data.new_count = newCount;
        data.display = true;
    }
}
