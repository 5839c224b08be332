/*
 * A contact entry holding uid, vcf id, status, time, id and source type, built around a JSON
 * object passed to BaseJsonObj. It has getters for four fields and a string form that leaves out
 * id and from_type.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

public class Buddy extends BaseJsonObj
{
  public String uid;
  public String vcf_id;
  public int status;
  public long time;
  public long id;
  public int from_type;

  public static final int STATUS_BOTH = 0;
  public static final int STATUS_SINGLE = 1;
  public static final int STATUS_DELETE = 2;

  public Buddy(JSONObject jsonObj)
  {
    super(jsonObj);
  }

  public int getStatus()
  {
    return status;
  }

  public long getTime()
  {
    return time;
  }

  public String getUid()
  {
    return uid;
  }

  public String getVcf_id()
  {
    return vcf_id;
  }

  @Override
  public String toString()
  {
    return "Buddy [uid=" + uid + ", vcf_id="
        + vcf_id + ", status=" + status + ", time=" + time + "]";
  }

}
