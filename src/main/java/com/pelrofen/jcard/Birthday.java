/*
 * A birthday entry whose date text is kept in VALUE and returned unchanged as its display value.
 */
package com.pelrofen.jcard;

import org.json.JSONObject;

/**
 * 生日数据
 */
public class Birthday extends BaseData {
    private static final long serialVersionUID = -632931185720234226L;
        
        //日期
        public String VALUE;
        
        @Override
        public String getValue(){
            return VALUE;
        }
        
        public Birthday(JSONObject jobj) {
            super(jobj);
        }

        public Birthday(String timeString, int type, String label) {
            super(null);
            
            VALUE = timeString;
            // subType is fixed at 3. Birthday declares no SUBTYPE_ constants of its own, so
            // typeToLabel on the next line returns the passed label.
            subType = 3;
            LABEL = typeToLabel(type, label);
        }
        
        public Birthday(String timeString){
            super(null);
            VALUE = timeString;
            subType = 3;
            LABEL = typeToLabel(subType, "");
        }
    }
