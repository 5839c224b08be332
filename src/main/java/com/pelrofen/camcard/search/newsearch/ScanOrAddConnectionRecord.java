/*
 * Holds a date string and a JSON array of user ids for scan or add-connection records. The
 * constructor takes the id array from the scanOrConnectionUserIds key; if that key is missing the
 * exception is printed and the field stays null until addScanOrConnectionRecord creates an empty
 * array. The constructor itself does not set the date.
 */
package com.pelrofen.camcard.search.newsearch;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanOrAddConnectionRecord extends BaseJsonObj {

    public String dateYearMonthDay;
    public JSONArray scanOrConnectionUserIds;

    public ScanOrAddConnectionRecord(JSONObject jsonObject) {
        super(jsonObject);

        if (jsonObject != null) {
            try {
                JSONArray array = jsonObject.getJSONArray("scanOrConnectionUserIds");
                if (array != null) {
                    scanOrConnectionUserIds = array;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates the array on first use, then appends; duplicate ids are kept.
     */
    public void addScanOrConnectionRecord(String userId) {
        if (scanOrConnectionUserIds == null) {
            scanOrConnectionUserIds = new JSONArray();
        }

        scanOrConnectionUserIds.put(userId);
    }

    public String getDateYearMonthDay() {
        return dateYearMonthDay;
    }

    public JSONArray getScanOrConnectionRecords() {
        return scanOrConnectionUserIds;
    }

    public void setDateYearMonthDay(String dateYearMonthDay) {
        this.dateYearMonthDay = dateYearMonthDay;
    }

    public void setScanOrConnectionRecords(JSONArray scanOrConnectionUserIds) {
        this.scanOrConnectionUserIds = scanOrConnectionUserIds;
    }
}
