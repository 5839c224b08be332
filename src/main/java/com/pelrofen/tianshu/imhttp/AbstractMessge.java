/*
 * Base model for chat messages. parseInternal reads the integer "type" from a JSON object and
 * builds the matching message subclass. The field constructors and the setHeader overloads fill
 * the shared header: sender, recipient, time, message id, and an optional company and position.
 * One static supported-version value decides which newer types parseInternal will build, so
 * setMsgVersion has to be called before parsing for those types to be recognized. The recipient is
 * held as a user id, as a group id in to_gid, or as an email with to_uid set to 0, depending on
 * the setHeader overload used.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractMessge extends BaseJsonObj
{
  private static final long serialVersionUID = -5048243689176607474L;

  public static int MSG_VERSION_0 = 0;

  public static int MSG_VERSION_1 = 1;
  
  public static int MSG_VERSION_2 = 2;
  
  /**
   * This value is shared by every parse in the process. It starts at version 0, so types 11 and 12
   * come back as UnknowMsg until setMsgVersion raises it.
   */
  private static int mSupportVersion = MSG_VERSION_0;
  public int type;
  public String from_name;
  public String to_name;
  public String msg_id;
  public int from_uid;
  public int to_uid;
  public long time;
  public String email;
  public PrivateMsgExtraInfo private_msg;
  public String from_company;
  public String from_position;
  
  public String to_gid;

  public AbstractMessge(JSONObject jsonObj)
  {
    super(jsonObj);
  }
  
  public static void setMsgVersion(final int version)
  {
    mSupportVersion = version;
  }

  public static AbstractMessge parseInternal(JSONObject jsonObj)
      throws JSONException
  {
    // getInt throws JSONException when "type" is missing or not numeric, and that exception goes
    // to the caller.
    int type = jsonObj.getInt("type");
    if (type == 0)
      return new TextMsg(jsonObj);
    else if (type == 2)
      return new CardMsg(jsonObj);
    else if (type == 1)
      return new FileMsg(jsonObj);
    else if (type == 3)
      return new AudioMsg(jsonObj);
    else if (type == -3)
      return new LinkMsg(jsonObj);
    else if (type == 10)
      return new SharedLinkMsg(jsonObj);
    else if (type == 11)
    {
        // Below version 1 this branch falls through to the UnknowMsg return. For example, with
        // version 0 a type-11 message becomes UnknowMsg.
        if(mSupportVersion >= MSG_VERSION_1)
        {
            return new InfoFlowMsg(jsonObj);
        }
    }
    else if (type == ShareCardMsg.TYPE)
    {
        // ShareCardMsg.TYPE is 12 and needs version 2. With version 1, a type-12 message still
        // becomes UnknowMsg.
        if(mSupportVersion >= MSG_VERSION_2)
        {
            return new ShareCardMsg(jsonObj);
        }
    }
    else if(type == 43){
    	// Type 43 is decoded with the same class as type 0.
    	return new TextMsg(jsonObj);
    } 
    // Reached for any type not matched above and for gated types the current version does not
    // allow. Unmatched input therefore gives an UnknowMsg, never null.
    return new UnknowMsg(jsonObj);
  }

  public AbstractMessge(int type, int from_uid, String from_name, int to_uid,
      String to_name, long time, String msg_id)
  {
    this(type, from_uid, from_name, to_uid, to_name, time, msg_id, null, null);
  }

  public AbstractMessge(int type, int from_uid, String from_name, int to_uid,
      String to_name, long time, String msg_id, String from_company,
      String from_position)
  {
    // No JSON is passed to the base, so every header field here comes only from the arguments.
    super(null);
    this.type = type;
    this.from_uid = from_uid;
    this.from_name = from_name;
    this.to_uid = to_uid;
    this.to_name = to_name;
    this.time = time;
    this.msg_id = msg_id;
    this.from_company = from_company;
    this.from_position = from_position;
  }

  public void setHeader(int from_uid, String from_name, int to_uid,
      String to_name, long time, String msg_id)
  {
    setHeader(from_uid, from_name, to_uid, to_name, time, msg_id, null, null);
  }

  public void setHeader(int from_uid, String from_name, int to_uid,
      String to_name, long time, String msg_id, String from_company,
      String from_position)
  {
    this.from_uid = from_uid;
    this.from_name = from_name;
    this.to_uid = to_uid;
    this.to_name = to_name;
    this.time = time;
    this.msg_id = msg_id;
    this.from_company = from_company;
    this.from_position = from_position;
  }

  public void setHeader(int from_uid, String from_name, String to_gid,
      long time, String msg_id)
  {
    setHeader(from_uid, from_name, to_gid, time, msg_id, null, null);
  }

  /**
   * This is the group form. It sets to_gid but leaves to_uid, to_name and email as they were, so
   * an object reused from a direct message keeps its old recipient values.
   */
  public void setHeader(int from_uid, String from_name, String to_gid,
      long time, String msg_id, String from_company, String from_position)
  {
    this.from_uid = from_uid;
    this.from_name = from_name;
    this.to_gid = to_gid;
    this.time = time;
    this.msg_id = msg_id;
    this.from_company = from_company;
    this.from_position = from_position;
  }

  public void setHeader(final int from_uid, final String from_name,
      final String to_email, final String to_name, final long time,
      final String msg_id)
  {
    setHeader(from_uid, from_name, to_email, to_name, time, msg_id, null, null);
  }

  public void setHeader(final int from_uid, final String from_name,
      final String to_email, final String to_name, final long time,
      final String msg_id, final String from_company, final String from_position)
  {
    // Sets email first, then delegates with to_uid 0. The delegate changes neither email nor
    // to_gid.
    this.email = to_email;
    setHeader(from_uid, from_name, 0, to_name, time, msg_id, from_company,
        from_position);
  }
}
