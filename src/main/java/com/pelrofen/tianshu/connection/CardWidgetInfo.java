/*
 * Carries a web-service reply whose data tells whether a widget is shown with a captured card. A
 * reply built from only a code stands for a failure and leaves data unset.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/** The widget shown with a captured card, when the server has one for it. */
public class CardWidgetInfo extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    public Data data;

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public int show;

        public Data(JSONObject json) {
            super(json);
        }

        /**
         * True only when show is 1; 0 or any other value keeps the widget hidden.
         */
        public boolean isShow() {
            return show == 1;
        }

        @Override
        public String toString() {
            return "Data [show=" + show + "]";
        }
    }

    public CardWidgetInfo(JSONObject json) {
        super(json);
    }

    public CardWidgetInfo(String json) throws JSONException {
        super(json);
    }

    /**
     * Builds a failure reply holding just the code, so getData returns null for it.
     */
    public CardWidgetInfo(int code) {
        super(code);
    }

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CardWidgetInfo [code=" + code + ", data=" + data + "]";
    }
}
