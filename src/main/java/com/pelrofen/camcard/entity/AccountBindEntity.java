/*
 * Serializable holder for one bound account entry: data holds the value, type marks it as email
 * (0) or mobile (1), and isMain and isAdd are flags. Each of the two constructors fills only its
 * own fields.
 */
package com.pelrofen.camcard.entity;

import java.io.Serializable;

public class AccountBindEntity implements Serializable {
	private static final long serialVersionUID = -1227072902400979121L;

	public static final int TYPE_EMAIL = 0;
	public static final int TYPE_MOBILE = 1;

	public String data = "";
	public boolean isMain = false;
	public int type = TYPE_EMAIL;
	public boolean isAdd = false;
	
	public boolean isNeedSetPassword = false;
	
	public boolean isNeedSetPassword() {
		return isNeedSetPassword;
	}

	public void setNeedSetPassword(boolean isNeedSetPassword) {
		this.isNeedSetPassword = isNeedSetPassword;
	}

	public String auth_id;
	public String token;
	public String third;
	public String thirdPartEmail;

	public AccountBindEntity(String data, boolean isMain, int type){
		this.data = data;
		this.isMain = isMain;
		this.type = type;
	}
	/**
	 * Sets only type and isAdd, so data stays the empty string and isMain stays false.
	 */
	public AccountBindEntity(int type, boolean isAdd) {
		this.type = type;
		this.isAdd = isAdd;
	}
}
