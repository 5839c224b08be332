/*
 * Holds one contact record built from a JSONObject, with string getters for display fields and
 * getVcfId, which picks between two card identifiers.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class BaseContactItem extends BaseJsonObj
{
	
	private static final long serialVersionUID = -4130382273910649491L;
	
	public static final int TYPE_EMPLOYEE = 10;
	
	public String id;
	
	public String avatar;

	public long create_time;
	
	public String name;

	// org info
	public String company;
	public String department;
	public String title;
	
	/**
	 * Fallback identifier that getVcfId uses when vcf_id is empty.
	 */
	public String card_vcf_id;	
	public String vcf_id;
	
	public String person_id;
	
	public long priority; 
	
	public String phone;
	public String email;
	public String source_device_id;
	
	public String source_user_id; 
	public String source_vcf_id;
	public String receive_vcf_id;
	public String profile_key;
	
	
	public int type; 
	public String user_id;
	

	public BaseContactItem(JSONObject json)
    {
	    super(json);
    }
	
	public String getAvatar()
	{
		return avatar;
	}
	
	public String getCompany()
	{
		return company;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getPhone()
	{
		return phone;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getVcfId()
	{
		// vcf_id wins when it has text; null or an empty string falls back to card_vcf_id, e.g.
		// vcf_id "" and card_vcf_id "c1" return "c1". If both are unset the result is null.
		if (vcf_id==null || "".equals(vcf_id))
		{
			return card_vcf_id;
		}
		else
		{
			return vcf_id;
		}
	}
}
