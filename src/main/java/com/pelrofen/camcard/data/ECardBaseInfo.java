/*
 * Basic part of an electronic card, built from a JSON object passed to BaseJsonObj; its only logic
 * reads the rotation stored as the second element of the front and back photo arrays, both through
 * one shared helper.
 */
package com.pelrofen.camcard.data;

import com.pelrofen.jcard.Birthday;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.NickNameData;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The basic part of an electronic card. cardphoto and backphoto hold the image file name and then
 * its rotation in degrees.
 */
public class ECardBaseInfo extends BaseJsonObj {

    public NameData[] name;
    public NickNameData[] nickname;
    public Birthday[] birthday;
    public String account;
    public String largeavatar;
    public String[] cardphoto;
    public String[] backphoto;
    public int cardstate;
    public int cloudcheck;
    public String gendor;
    public String industry_id;
    public String town_province;
    public String town_city;
    public String hometown_province;
    public String hometown_city;
    public String signature;

    public ECardBaseInfo(JSONObject obj) {
        super(obj);
    }

    public int getCardPhotoRotate() {
        return rotation(cardphoto);
    }

    public int getBackPhotoRotate() {
        return rotation(backphoto);
    }

    /**
     * Falls back to 0 for a null array, fewer than two elements, a null second element or text
     * that is not an integer; surrounding spaces are trimmed, so {"a.jpg", " 90 "} gives 90.
     */
    private static int rotation(String[] photo) {
        if (photo == null || photo.length < 2 || photo[1] == null) {
            return 0;
        }
        try {
            return Integer.parseInt(photo[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
