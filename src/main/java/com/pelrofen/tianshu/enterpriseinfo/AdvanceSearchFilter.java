/*
 * Holds the reply that describes the advanced company search's filters. Data carries a version
 * number and the filters. Each FilterData names its field, whether one item or several may be
 * picked, and the items with their selected flags. The code-only constructor gives a failure reply
 * with no data.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.BaseWebJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/** The filters of the advanced company search and their version. */
public class AdvanceSearchFilter extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    public Data data;

    public static class Data extends BaseJsonObj {
        public int filter_version;
        public FilterData[] filter;

        public Data(JSONObject json) {
            super(json);
        }

        /** One filter: its title, whether one or several items may be chosen, and its items. */
        public static class FilterData extends BaseJsonObj {
            public static final int MODE_SINGLE = 0;
            public static final int MODE_MULTI = 1;

            public String title;
            public String field;
            /**
             * Compared against MODE_SINGLE (0) or MODE_MULTI (1); other values match neither
             * constant.
             */
            public int mode;
            public FilterItem[] items;

            public FilterData(JSONObject json) {
                super(json);
            }

            public static class FilterItem extends BaseJsonObj {
                public String field;
                public String item;
                public String value;
                public int selected;

                public FilterItem(JSONObject json) {
                    super(json);
                }

                /**
                 * True only when selected is 1, so 0 or any other value reads as not chosen.
                 */
                public boolean isSelected() {
                    return selected == 1;
                }
            }
        }
    }

    public AdvanceSearchFilter(JSONObject json) {
        super(json);
    }

    public AdvanceSearchFilter(String json) throws JSONException {
        super(json);
    }

    public AdvanceSearchFilter(int code) {
        super(code);
    }
}
