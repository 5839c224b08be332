package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A public group recommended to the user: id, name, picture, size and whether joining needs approval. */
public class RecommendedGroup extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String gid;
    public String gname;
    public String group_pic_tag;
    public String introduce;
    public int join_check;
    public int size;
    public int capacity;

    public RecommendedGroup(JSONObject json) {
        super(json);
    }

    /** The recommended groups of a reply. */
    public static class RecommendedGroupData extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public int ret;
        public RecommendedGroup[] data;

        public RecommendedGroupData(JSONObject json) {
            super(json);
        }
    }

    /** The groups of a JSON array text; an empty list when there is none. */
    public static ArrayList<RecommendedGroup> parse(String jsonArray) throws JSONException {
        ArrayList<RecommendedGroup> list = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return list;
        }
        JSONArray array = new JSONArray(jsonArray);
        for (int i = 0; i < array.length(); i++) {
            list.add(new RecommendedGroup(array.getJSONObject(i)));
        }
        return list;
    }
}
