/*
 * A parameter bundle for a user id, device id, version, phone and email lists, a vcf id and a
 * language. Each value constructor passes null to BaseJsonObj and fills its own subset of fields,
 * leaving the rest null. Every value constructor also sets language to the raw
 * ChatMediaUtils.getLocaleTag value, without reducing it to the zh-tw, zh-cn or en-us set used by
 * QueryInfoTypeListJob.
 */
package com.pelrofen.camcard.infoflow.entity;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.tianshu.base.BaseJsonObj;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequairementsParams extends BaseJsonObj {
	public String uid;
	public String version;
	public String device_id;
	public String[] emails;
	public String[] mobiles;
	public String vcf_id;
	/**
	 * Starts null; only the value constructors assign it.
	 */
	public String language = null;

	public RequairementsParams(JSONObject jobj) {
		super(jobj);
	}

	public RequairementsParams(String uid) {
		super(null);
		this.uid = uid;
		this.language = ChatMediaUtils.getLocaleTag();
	}

	public RequairementsParams(String uid, String device_id, String version) {
		super(null);
		this.uid = uid;
		this.device_id = device_id;
		this.version = version;
		this.language = ChatMediaUtils.getLocaleTag();
	}

	public RequairementsParams(String uid, String version) {
		super(null);
		this.uid = uid;
		this.version = version;
		this.language = ChatMediaUtils.getLocaleTag();
	}


	/**
	 * Stores the given arrays as they are, so later changes to them show up here.
	 */
	public RequairementsParams(String[] mobiles, String[] emails) {
		super(null);
		this.mobiles = mobiles;
		this.emails = emails;
		this.language = ChatMediaUtils.getLocaleTag();
	}

	/**
	 * Copies the lists into new arrays. An empty list gives an empty array, and a null list throws
	 * NullPointerException.
	 */
	public RequairementsParams(ArrayList<String> mobiles, ArrayList<String> emails, String device_id, String vcf_id, String version) {
		super(null);
		this.mobiles = mobiles.toArray(new String[mobiles.size()]);
		this.emails = emails.toArray(new String[emails.size()]);
		this.device_id = device_id;
		this.vcf_id = vcf_id;
		this.version = version;
		this.language = ChatMediaUtils.getLocaleTag();
	}
}
