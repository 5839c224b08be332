/*
 * Result of the create-room call, api type 3005, adding room_id and group_id to ret and err;
 * toString lists the room fields followed by the base class text.
 */
package com.pelrofen.camcard.cardexchange.data;

import org.json.JSONObject;

import app.util.AppUtils;

public class RoomId extends BaseResult {

	private static final long serialVersionUID = -4434504825026192256L;
	
	/**
	 * Named ret values that callers can compare a failed result against.
	 */
	public static final int ERROR_102 = 102;
	public static final int ERROR_304 = 304;

	public String room_id;
	public String group_id;
	
	
	public RoomId(JSONObject request) {
		super(request);
	}


	@Override
	public String toString() {
		StringBuilder builder = AppUtils.newBuilderOf("RoomId [room_id=");
		builder.append(room_id);
		builder.append(", group_id=");
		builder.append(group_id);
		builder.append("]");
		builder.append(", toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}
	
	

}
