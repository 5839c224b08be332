/*
 * Worker-thread task that asks the server for an email verification code for owner.email and
 * reports back through the activity's handler. On success it sends message 2 with a Bundle holding
 * the email and the returned token key. On TianShuException it sends message 1 with the error code
 * in arg1 and the email as obj.
 */
package com.pelrofen.camcard.mycard;

import android.os.Bundle;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

class EmailCodeRunnable implements Runnable {
	final EmailConfirmClickListener owner;
	
	EmailCodeRunnable(EmailConfirmClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A new UUID token is generated for each send and passed to the API together with the
		// email.
		String token = Util.generateUuid();
		Bundle extra = new Bundle();
		extra.putString("email", owner.email);
		try{
			// changeBind picks the API, and with it the Bundle key: "emailPostal" or
			// "vCodeToken".
			if (!owner.owner.activity.changeBind) {
				String pending_token_key = TianShuAPI.sendBindEmail(owner.email, token);
				extra.putString("emailPostal",pending_token_key);
				owner.owner.activity.handler.sendMessage(
						owner.owner.activity.handler.obtainMessage(2, extra));
			}else {
				String pending_token_key = TianShuAPI.sendChangeAccountVcode(owner.email, token,
						owner.owner.activity.oldData,
						"email",
						null);
				extra.putString("vCodeToken", pending_token_key);
	            owner.owner.activity.handler.sendMessage(owner.owner.activity.handler.obtainMessage(
	                    2, extra));
			}

		}catch(TianShuException te){
			te.printStackTrace();
			owner.owner.activity.handler.sendMessage(owner.owner.activity.handler.obtainMessage(
					1, te.getErrorCode(), 0, owner.email));
		}
	}
}
