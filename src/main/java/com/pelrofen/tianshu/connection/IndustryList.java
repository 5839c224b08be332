/*
 * Holds the industry tree returned by the server: data.industry holds the top-level IndustryInfo
 * nodes, each with children, and getIndustryList exposes them as HierarchyItem nodes. Each
 * IndustryInfo picks a display name by the default locale and builds a cached comma list of its
 * children's names.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseJsonObj;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IndustryList extends BaseWebJsonObj
{
    private static final long serialVersionUID = 1L;

	public Data data;
	
	public static class Data extends BaseJsonObj
	{
		public IndustryInfo[] industry;
		public IndustryInfo[] data;
	
		public Data(JSONObject json) 
		{
		    super(json);
	    }		
	}
	
	public static class IndustryName extends BaseJsonObj
	{
		public String zh_cn;
		public String zh_tw;
		public String en_us;
		public IndustryName(JSONObject json) {
		    super(json);
	    }
	}
	
	public static class IndustryInfo extends BaseJsonObj implements HierarchyItem
	{
		
		public String id;
		public String industry_code;
		public IndustryName display_name;
		
		public IndustryInfo[] children;
		
		/**
		 * Cache for getSummary; once set it is never recomputed, even if children change.
		 */
		private String summary;
		
        public IndustryInfo(JSONObject json) {
	        super(json);
        }

        /** An entry built in code (the industry chooser's "all" and flattened rows). */
        public IndustryInfo() {
            super(null);
        }
		
		public String getIndustryString()
		{
			if (display_name != null)
			{
				Locale locale = Locale.getDefault();
				// Any locale whose string starts with zh uses Chinese: country CN gives zh_cn,
				// every other zh locale (zh_TW, zh_HK, plain zh) gives zh_tw; all others give
				// en_us.
				if (locale.toString().startsWith("zh"))
				{
					if ("CN".equalsIgnoreCase(locale.getCountry()))
					{
						return display_name.zh_cn;
					}
					else
					{
						return display_name.zh_tw;
					}
				}
				else
				{
					return display_name.en_us;
				}
			}
			else
			{
				return null;
			}
		}
		
		public String getIndustryCode()
		{
			return industry_code;
		}
		
        @Override
        public String toString() 
        {
        	return getIndustryString();
        }
        
        public String getSummary()
        {
        	if (summary != null)
        	{
        		return summary;
        	}
        	
        	StringBuffer buffer = new StringBuffer();
        	
        	// Stops after index 10, so at most 11 child names are joined, e.g. 15 children give
        	// names 0 to 10 separated by ", ".
        	for (int i=0; children != null && i<children.length; ++i)
        	{
        		IndustryInfo to = children[i];
        		
        		if (buffer.length() > 0)
        		{
        			buffer.append(", ");
        		}
        		
        		// A child with no display_name yields null here, which StringBuffer appends as the
        		// text null.
        		buffer.append(to.toString());
        		
        		if (i>=10) break;
        	}
        	
        	summary = buffer.toString();
        	
        	return summary;
        }

		public HierarchyItem[] getChildren() 
		{
			return children;
        }

		public String getCode() 
        {
			return industry_code;
        }
		
		/**
		 * 判断是否其他类型
		 */
		public boolean isOtherType(){
			String typeName = getIndustryString();
			// The name checks come first; otherwise any industry_code ending in 99 counts as
			// other.
			if("其他".equals(typeName) || "other".equals(typeName) || industry_code.endsWith("99")){
				return true;
			}
			return false;
		}
	
	}

	public IndustryList(JSONObject json) 
	{
	    super(json);
	}
	
	public IndustryList(String json) throws JSONException 
	{
		super(json);
	}

	public IndustryList(int code) 
	{
		super(code);
	}

	public HierarchyItem[] getIndustryList()
	{
		// Returns data.industry, or null when data was not parsed.
		if (data != null)
		{
			return data.industry;
		}
		else
		{
			return null;
		}
	}

	@Override
	public String toString() {
		return "IndustryList [key=" + key + ", data=" + data + ", message=" + message + ", code="
				+ code + "]";
	}

}
