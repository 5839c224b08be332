package com.pelrofen.camcard.cardexchange.data;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * Reply to a join-nearby request (3003) or a list request (3007): the users the exchange server
 * finds near this one.
 */
public class NearbyList extends BaseResult {

	private static final long serialVersionUID = 1L;

	public NearbyUserData[] user_list;

	public NearbyList(JSONObject request) {
		super(request);
	}

	/** One listed user; head is 1 when the user has an avatar. */
	public static class NearbyUserData extends BaseJsonObj {

		private static final long serialVersionUID = 1L;

		public String user_id;
		public String name;
		public String company;
		public String title;
		public String profile_key;
		public int head;

		public NearbyUserData(JSONObject obj) {
			super(obj);
		}
	}
}
