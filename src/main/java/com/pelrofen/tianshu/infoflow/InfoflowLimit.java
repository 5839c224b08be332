package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** Whether the user may post now; when not, the dialog that tells why. */
public class InfoflowLimit extends Stoken {
    private static final long serialVersionUID = 1L;

    public Data data;

    public InfoflowLimit(JSONObject json) {
        super(json);
    }

    /** A failed request with that ret. */
    public InfoflowLimit(int ret, String stoken, long time) {
        super(ret, stoken, time);
    }

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public int is_limited;
        public Template template;

        public Data(JSONObject json) {
            super(json);
        }

        public boolean isLimited() {
            return is_limited == 1;
        }
    }

    /** The dialog: title, text and its buttons. */
    public static class Template extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String title;
        public String content;
        public ButtonContent[] button;

        public Template(JSONObject json) {
            super(json);
        }
    }

    /** A button: its text and where it leads (jump 1: a web page at target, 2: a screen of the app). */
    public static class ButtonContent extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String text;
        public String target;
        public int jump;

        public ButtonContent(JSONObject json) {
            super(json);
        }

        public boolean isJump2Web() {
            return jump == 1;
        }

        public boolean isJump2App() {
            return jump == 2;
        }
    }
}
