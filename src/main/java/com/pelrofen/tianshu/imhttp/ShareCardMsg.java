/*
 * A type-12 message carrying a shared card Content, which parseInternal builds only when the
 * supported message version is 2 or higher. Content is either wrapped around JSON or built from
 * count, summary, name, company, position, url and icon. card_content and town can be reached only
 * through their setters and getters.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

public class ShareCardMsg extends AbstractMessge
{

  /**
   * parseInternal compares the JSON "type" against this value.
   */
  public static final int TYPE = 12;
  /**
   * The field constructor assigns this. The JSON constructor does not assign it here.
   */
  public Content content;

  public static class Content extends BaseJsonObj
  {
    private String card_content = null;
    private String town;
    public String count;
    public String ccim1_summery;
    public String ccim2_name;
    public String ccim3_company;
    public String ccim4_positioin;
    public String ccim5_url;
    public String icon;
    
    public Content(String count,
        String ccim1_summery, String ccim2_name,
        String ccim3_company, String ccim4_positioin, String ccim5_url,
        String icon)
    {
      // No JSON is passed, so the fields come only from the arguments.
      super(null);
      this.count = count;
      this.ccim1_summery = ccim1_summery;
      this.ccim2_name = ccim2_name;
      this.ccim3_company = ccim3_company;
      this.ccim4_positioin = ccim4_positioin;
      this.ccim5_url = ccim5_url;
      this.icon = icon;
    }

    public Content(JSONObject jsonObj)
    {
      super(jsonObj);
    }

    public void setCardContent(String content)
    {
      card_content = content;
    }

    public String getCardContent()
    {
      return card_content;
    }

    public void setTown(String content)
    {
      town = content;
    }

    public String getTown()
    {
      return town;
    }
  }

  public ShareCardMsg(JSONObject jsonObj)
  {
    super(jsonObj);
    // type is set to 12 after the base constructor, whatever value the JSON held.
    type = TYPE;
  }

  public ShareCardMsg(String count,
      String ccim1_summery, String ccim2_name, String ccim3_company,
      String ccim4_positioin, String ccim5_url, String icon)
  {
    // Calls the base JSON constructor with null, so the header fields keep their defaults until a
    // setHeader overload is called.
    super(null);
    type = TYPE;
    content = new Content(count,
        ccim1_summery, ccim2_name, ccim3_company, ccim4_positioin, ccim5_url,
        icon);
  }
}
