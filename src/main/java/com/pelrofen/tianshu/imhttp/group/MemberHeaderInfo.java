package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A group member as the group header shows it: name and picture. */
public class MemberHeaderInfo extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String uid;
    public String name;
    public String picture;

    public MemberHeaderInfo(JSONObject json) {
        super(json);
    }

    /** The members of a JSON array text; an empty list when there is none. */
    public static ArrayList<MemberHeaderInfo> parse(String jsonArray) throws JSONException {
        ArrayList<MemberHeaderInfo> list = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return list;
        }
        JSONArray array = new JSONArray(jsonArray);
        for (int i = 0; i < array.length(); i++) {
            list.add(new MemberHeaderInfo(array.getJSONObject(i)));
        }
        return list;
    }
}
