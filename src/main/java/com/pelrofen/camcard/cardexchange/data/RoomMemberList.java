/*
 * Result of the join-room call, api type 3006: a NearbyList with room_name and group_id added, and
 * a toString built only from those two fields.
 */
package com.pelrofen.camcard.cardexchange.data;

import org.json.JSONObject;

import app.util.AppUtils;

public class RoomMemberList extends NearbyList {

	private static final long serialVersionUID = -8192905819028925525L;
	
	public String room_name;
	public String group_id;

	public RoomMemberList(JSONObject request) {
		super(request);
	}

	@Override
	public String toString() {
		return AppUtils.buildStringTwo(AppUtils.newBuilderOf("RoomMemberList [room_name=")
				.append(room_name).append(", group_id="), group_id, "]");
	}
	
	

}
