/*
 * Builds in-app intents for the instant-messaging screens: card view, card and member pickers,
 * login and the card holder. Every intent is limited to the app's own package with setPackage, so
 * it resolves only to this app's components. Each opener except openCardHolder catches
 * ActivityNotFoundException, prints the stack trace and shows a red centred BUG toast instead of
 * crashing.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;

import java.util.ArrayList;

public final class ImIntents {
	
	public static void openCardView(Context ctx, long contactId, boolean isMycard) {
		try {
			// Builds "com.pelrofen.im.action_my_cardview" for the user's own card and
			// "com.pelrofen.im.action_cardview" otherwise.
			StringBuilder act = new StringBuilder("com.pelrofen.im");
			if (isMycard) act.append(".action_my_cardview");
			else act.append(".action_cardview");
			Intent i = new Intent(act.toString());
			i.setPackage(ctx.getPackageName());
			i.putExtra("contact_id", contactId);
			// Only the user's own card gets this extra; other cards carry just contact_id.
			if (isMycard) i.putExtra("CardInfoFragment2.from_mycard", true);
			ctx.startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showBugToast(ctx);
		}
	}
	
	public static void openSelectCard(Fragment frag, int requestCode, boolean isChoice, boolean showMycard) {
		try {
			StringBuilder act = new StringBuilder("com.pelrofen.im");
			act.append(".action_select_card");
			Intent i = new Intent(act.toString());
			i.setPackage(frag.getActivity().getPackageName());
			// Category -1 is sent as a fixed value, alongside the caller's choice-mode and
			// show-my-card flags.
			i.putExtra("SelectGroupMembers.cateId", -1);
			i.putExtra("EXTRA_CHOICE_MODE", isChoice);
			i.putExtra("EXTRA_SHOW_MYCARD", showMycard);
            // The result comes back to this fragment's onActivityResult under requestCode.
            frag.startActivityForResult(i, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showBugToast(frag.getActivity());
		}
	}

	/**
	 * obj must be an Activity or a Fragment, and the result is delivered to whichever was passed,
	 * under request.
	 */
	public static void openSelectMembers(Object obj, ArrayList<String> selectedNames, ArrayList<String> selectedUids, int request) {
		Activity ac = null;
		try {
			StringBuilder act = new StringBuilder("com.pelrofen.im.action_select_members");
			Intent i = new Intent(act.toString());
			Fragment frag = null;
			if (obj instanceof Activity) {
				ac = (Activity) obj;
			} else if (obj instanceof Fragment) {
				frag = (Fragment) obj;
				ac = frag.getActivity();
			} else {
				// This RuntimeException is not caught by the ActivityNotFoundException handler, so
				// it reaches the caller.
				throw new RuntimeException("should instance Activity or Fragment!");
			}
			i.setPackage(ac.getPackageName());
			// The names extra is added only when it is non-null, while the uid extra is always
			// added, even when it is null.
			if (selectedNames != null)
			    i.putExtra("EXTRA_SELECTED_CARDS", selectedNames);
		    i.putExtra("EXTRA_SELECTED_CARDS_UID", selectedUids);
			if (frag != null) {
			    frag.startActivityForResult(i, request);
			} else {
			    ac.startActivityForResult(i, request);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showBugToast(ac);
		}
	}
	
	public static void openLogin(Fragment frag, int fromReason) {
		try {
			// Builds the action "com.pelrofen.camcard.IMLogin".
			StringBuilder act = new StringBuilder("com.pelrofen.camcard");
			act.append(".IMLogin");
			Intent i = new Intent(act.toString());
			i.setPackage(frag.getActivity().getPackageName());
			i.putExtra("LoginAccountFragment.Login_from", fromReason);
			i.putExtra("EXTRA_FROM_IM_ACTION", 1);
			frag.startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showBugToast(frag.getActivity());
		}
	}
	
	/**
	 * Unlike the other openers it has no try block, so ActivityNotFoundException propagates to the
	 * caller.
	 */
	public static void openCardHolder(Activity act, boolean finish) {
		Intent cardIntent = new Intent("com.pelrofen.im.cardholder");
		cardIntent.setPackage(act.getPackageName());
		// The value for intent_switch_2_fragment comes from the chat callbacks' getErrorCode(0).
		cardIntent.putExtra("intent_switch_2_fragment", ChatCallbackHolder.getInstance().getCallbacks().getErrorCode(0));
		// When finish is false, the transition animation is suppressed.
		if (!finish)
			cardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		act.startActivity(cardIntent);
	}
	
	public static void showBugToast(Context context) {
		Toast toast = Toast.makeText(context, "BUG", Toast.LENGTH_LONG);
		toast.getView().setBackgroundColor(Color.RED);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
