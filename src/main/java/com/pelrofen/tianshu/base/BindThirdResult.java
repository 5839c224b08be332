package com.pelrofen.tianshu.base;

import org.json.JSONObject;

/**
 * Reply of a third-party (Google, Facebook, LinkedIn...) sign-in or bind. error_code is the HTTP
 * status (200) or the X-IS-Error-Code of a refused bind (732 bound elsewhere, 735 merge needed,
 * with task_token from X-IS-TaskToken); 0 when the reply came without one.
 */
public class BindThirdResult extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public int error_code;
    public String task_token;

    public String third;
    public int bind_status;
    public String bind_account;
    public String third_bind_account;
    public String dumy_email;
    public String token;
    public String token_pwd;
    public long token_expire;
    public long user_id;
    public int is_first_access;
    public AuthInfo auth_info;

    /** The third-party account's profile. */
    public static class AuthInfo extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String name;
        public String first_name;
        public String last_name;
        public String email;
        public String picture;

        public AuthInfo(JSONObject obj) {
            super(obj);
        }
    }

    public BindThirdResult(JSONObject obj) {
        super(obj);
    }

    public BindThirdResult(JSONObject obj, int errorCode) {
        super(obj);
        error_code = errorCode;
    }

    public BindThirdResult(JSONObject obj, int errorCode, String taskToken) {
        super(obj);
        error_code = errorCode;
        task_token = taskToken;
    }

    @Override
    public String toString() {
        return "BindThirdResult [error_code=" + error_code + ", third=" + third + ", bind_status=" + bind_status
                + ", is_first_access=" + is_first_access + "]";
    }
}
