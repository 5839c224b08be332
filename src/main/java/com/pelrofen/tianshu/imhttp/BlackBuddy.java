/*
 * A Buddy record with added name, company and position. Its string form appends the parent's
 * fields.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

public class BlackBuddy extends Buddy
{
  /**
   * These codes differ from Buddy's: here 0 means deleted, while Buddy uses 2 for deleted.
   */
  public static final int STATUS_BLACK = 1;
  public static final int STATUS_DELETE = 0;

  public String name;
  public String company;
  public String position;

  public BlackBuddy(JSONObject jsonObj)
  {
    super(jsonObj);
  }

  @Override
  public String toString()
  {
    return "BlackBuddy [name=" + name + ", company=" + company + ", position="
        + position + ", toString()=" + super.toString() + "]";
  }

}
