/*
 * A response type extending Stoken that holds a uid and an array of RequairementInfo records. Each
 * record has an info id, a type, a time and a picture URL, and is built from JSON through the
 * BaseJsonObj constructor.
 */
package com.pelrofen.camcard.infoflow.entity;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

public class RequairementsInfo extends Stoken {
	public String uid;
	public RequairementInfo[] data;

	/**
	 * Builds a response from a ret code alone; uid and data are not assigned here.
	 */
	public RequairementsInfo(int ret) {
		super(ret, null, 0L);
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it show up in this object.
	 */
	public RequairementInfo[] getInfos() {
		return this.data;
	}

	public String getUid() {
		return this.uid;
	}

	public RequairementsInfo(JSONObject jobj) {
		super(jobj);
	}

	/**
	 * One entry of data; its getters return the fields as they are, including null strings.
	 */
	public static class RequairementInfo extends BaseJsonObj {
		public String info_id;
		public int type;
		public long time;
		public String pic_url;

		public RequairementInfo(JSONObject jobj) {
			super(jobj);
		}

		public String getInfoId() {
			return this.info_id;
		}

		public int getType() {
			return this.type;
		}

		public long getTime() {
			return this.time;
		}

		public String getUrl() {
			return this.pic_url;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("RequairementInfo{");
			sb.append("info_id='").append(info_id).append('\'');
			sb.append(", type=").append(type);
			sb.append(", time=").append(time);
			sb.append(", pic_url='").append(pic_url).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}
}
