/*
 * A reply holding a token string, time, result code, tip and error text, plus constants that name
 * result codes. An object comes either from JSON or from a code and a time. isSuccess counts both
 * OK and waiting for review as success.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

public class Stoken extends BaseJsonObj
{
  public static final int RET_OK = 0;
  public static final int RET_WAIT_FOR_CENSOR = 1;
  public static final int RET_PARTLY_SEND_SUCCESSFULLY = 5;
  public static final int RET_ALL_FAILED_TO_SEND = 6;
  public static final int RET_GROUP_DISBAND = 101;
  public static final int RET_GROUPMEMBER_BE_DELETE = 102;
  public static final int RET_GROUPMEMBER_QUIT = 103;
  public static final int RET_NO_PERMISSION = 104;
  public static final int RET_GROUPMEMBER_NUM_LIMITE = 105;
  public static final int RET_GROUPMEMBER_NO_ACCEPT = 106;
  public static final int RET_UNDEFINED_TYPE = 107;
  public static final int RET_GROUP_NO_MASTER = 108;
  public static final int RET_GROUP_REMOVE_MASTER = 109;
  public static final int RET_UNINVITATION = 110;
  public static final int RET_NOT_GROUPMEMBER = 111;
  public static final int RET_GROUP_NO_EXIST = 112;
  public static final int RET_IS_IN_BLACKLIST = 113;
  public static final int RET_EXCHANGE_SELF = 120;
  public static final int RET_NO_NETWORK = -999;
  public static final int RET_SERVER_ERROR = 500;
  public static final int RET_ERROR_JSON_EXCEPTION = -998;
  public static final int RET_NOT_EXIST = 304;
  public static final int RET_GLINK_IS_INVALID = 5500;
  public static final int RET_PRIVATE_GROUP = 124;

  /**
   * Codes from 201 up are shared by more than one constant, so a 201 has to be read in the context
   * of the call that returned it.
   */
  public static final int ACCEPT_TO_SEC_ERROR_SEC_EXISTED = 201;
  // 不能加自己
  public static final int ACCEPT_TO_SEC_ERROR_SEC_MYSELF = 202;
  // 已经是老板
  public static final int ACCEPT_TO_SEC_ERROR_BOSS_EXISTED = 203;
  // key失效
  public static final int BOSS_QR_KEY_EXPIRED = 204;


  // 老板的秘书不存在
  public static final int SEND_TO_BOSS_ERROR_SEC_NO_EXIST = 201;

  public String stoken;
  public long time;
  public int ret;
  public String tip;
  public String err;

  public Stoken(JSONObject jsonObj)
  {
    super(jsonObj);
  }

  /**
   * Builds a reply with no token. For example, newStoken(RET_NO_NETWORK, t) gives ret -999 and
   * stoken null.
   */
  public static Stoken newStoken(int ret, long time)
  {
    return new Stoken(ret, null, time);
  }

  public Stoken(int ret, String stoken, long time)
  {
    super(null);
    this.ret = ret;
    this.stoken = stoken;
    this.time = time;
  }

  /**
   * Copies only ret, stoken and time into a new object, so tip and err are null in the copy.
   */
  public Stoken getStoken()
  {
    return new Stoken(ret, stoken, time);
  }

  /**
   * Code 1, waiting for review, counts as success. For example, ret 5 for partial sending returns
   * false.
   */
  public boolean isSuccess()
  {
    return ret == RET_OK || ret == RET_WAIT_FOR_CENSOR;
  }
}
