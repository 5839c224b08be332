/*
 * Adds members to an existing group on a background thread while a non-cancelable waiting dialog
 * is shown. doInBackground normalizes each candidate the way group creation does and drops those
 * already in existingMembers or repeated in the list. It then prefixes the vcf_id of the rest and
 * sends them with BlockedIMApi.addGroupMembers. Names that could not be added are joined into
 * failedNames, which onPostExecute shows after its error check. When nothing is left to send, no
 * request is made and a Gid with ret 0 is returned.
 */
package com.pelrofen.camcard.chat.group;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.imhttp.group.Gid;
import com.pelrofen.tianshu.imhttp.group.SyncedGMember;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.Iterator;

public class InviteMembersTask extends AsyncTask<ArrayList<GMember>, Void, Gid> {

   /**
    * Members already in the group. When null, every candidate is treated as new.
    */
   ArrayList<SyncedGMember> existingMembers;
   ProgressDialog2 progressDialog;
   Activity activity;
   String failedNames = null;
   String vcfPrefix;
   String groupId;

   public InviteMembersTask(Activity activity, String vcfPrefix, String gid, ArrayList<SyncedGMember> existingMembers) {
      this.activity = activity;
      this.vcfPrefix = vcfPrefix;
      this.groupId = gid;
      this.existingMembers = existingMembers;
      this.progressDialog = new ProgressDialog2(activity);
      this.progressDialog.setCancelable(false);
      this.progressDialog.setMessage(activity.getString(R.string.c_msg_groupchat_waiting));
   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      this.progressDialog.show();
   }

   /**
    * Used by every error and warning path: a title from resources, a plain message and one OK
    * button that only closes the dialog.
    */
   void showErrorDialog(int resId, String msg) {
      AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
      dlgBuilder.setTitle(resId);
      dlgBuilder.setMessage(msg);
      dlgBuilder.setPositiveButton(R.string.ok_button, null);
      dlgBuilder.create().show();
   }

   @Override
   protected Gid doInBackground(ArrayList<GMember> ... arrays) {
      ArrayList finals = new ArrayList();
      StringBuilder sb = new StringBuilder();
      ArrayList<GMember> members = arrays[0];

      for (GMember member : members) {
         // Uid members are sent by uid only, with type 0.
         if(!TextUtils.isEmpty(member.uid)) {
            member.email = null;
            member.mobile = null;
            member.emails = null;
            member.mobiles = null;
            member.type = 0;
         } else {
            // A member with no uid and no email or mobile has its name, or the no-name label,
            // added to the failed list. It is skipped before the existing-member check.
            if((member.emails == null || member.emails.length <= 0) && (member.mobiles == null || member.mobiles.length <= 0)) {
               if(sb.length() > 0) {
                  sb.append(", ");
               }

               if(TextUtils.isEmpty(member.name)) {
                  sb.append(this.activity.getString(R.string.no_name_label));
               } else {
                  sb.append(member.name);
               }
               continue;
            }

            // Contact-only members keep their email and mobile arrays and are typed 10.
            member.email = null;
            member.mobile = null;
            member.type = 10;
         }

         // Skip members that are already in the group
         boolean exists = false;
         if(this.existingMembers != null) {
            for (SyncedGMember existing : this.existingMembers) {
               // An existing member is compared only when its type equals the candidate's. Then
               // uid, email or mobile is compared depending on that type; any other type never
               // counts as a match.
               if(existing.type != member.type) {
                  continue;
               }

               boolean same;
               switch(member.type) {
               case 0:
                  same = existing.uid.equals(member.uid);
                  break;
               case 1:
                  same = existing.email.equals(member.email);
                  break;
               case 2:
                  same = existing.mobile.equals(member.mobile);
                  break;
               default:
                  same = false;
                  break;
               }

               if(same) {
                  exists = true;
                  break;
               }
            }
         }

         if(exists) {
            continue;
         }

         Iterator fi = finals.iterator();

         // Repeats within this batch are found with isSameGuy. The first occurrence is kept and
         // later ones are dropped without a report.
         boolean dup = false;
         while(fi.hasNext()) {
            GMember final_member = (GMember)fi.next();
            if(final_member.isSameGuy(member)) {
               dup = true;
               break;
            }
         }

         if(!dup) {
            // For example, prefix "g" and vcf_id "7" become "g_7". This is done once per kept
            // member.
            member.vcf_id = this.vcfPrefix + "_" + member.vcf_id;
            finals.add(member);
         }
      }

      Gid gid = null;
      // Only a non-empty list reaches the server.
      if(finals.size() > 0) {
         GMember[] newMembers = new GMember[finals.size()];
         finals.toArray(newMembers);

         try {
            gid = BlockedIMApi.addGroupMembers(this.groupId, newMembers);
            // On a ret of 0, the names in blacks are appended after the locally skipped names.
            if(gid.ret == 0 && gid.blacks != null) {
               GMember[] blacks = gid.blacks;
               int blackCount = blacks.length;

               for(int i = 0; i < blackCount; ++i) {
                  GMember black = blacks[i];
                  if(sb.length() > 0) {
                     sb.append(", ");
                  }

                  if(TextUtils.isEmpty(black.name)) {
                     sb.append(this.activity.getString(R.string.no_name_label));
                  } else {
                     sb.append(black.name);
                  }
               }
            }

            if(sb.length() > 0) {
               this.failedNames = sb.toString();
            }
         } catch (BaseException e) {
            e.printStackTrace();
            // Any BaseException leaves the result null, which onPostExecute reports as the generic
            // add failure.
            gid = null;
         }
      } else {
         // With nothing to send, a Gid built with null and ret 0 is returned, so onPostExecute
         // takes its success path. For example, inviting only members already in the group shows
         // no dialog at all.
         gid = new Gid(null);
         gid.ret = 0;

         if(sb.length() > 0) {
            this.failedNames = sb.toString();
         }
      }

      return gid;
   }

   @Override
   protected void onPostExecute(Gid gid) {
      super.onPostExecute(gid);
      try {
         // Any exception from dismissing is logged, so result handling still continues.
         this.progressDialog.dismiss();
      } catch (Exception e) {
         e.printStackTrace();
      }
      
      if (this.activity == null) {
			return;
		}

		// Null or non-zero results end here with an error dialog. ret 105 gets its own message and
		// everything else gets the generic add-failure one. Failed names are not shown on this
		// path.
		if (gid == null || gid.ret != 0) {
			if (gid != null && gid.ret == 105) {
				showErrorDialog(
						R.string.c_msg_groupchat_title_action_failed,
						activity
								.getString(R.string.c_im_msg_creat_group_member_limit));
			} else {
				showErrorDialog(
						R.string.c_msg_groupchat_title_action_failed,
						this.activity
								.getString(R.string.c_msg_groupchat_add_fail));
			}
			return;
		}

		// On success the failed names are shown in one dialog. With none, the task ends without
		// any further UI.
		if (!TextUtils.isEmpty(this.failedNames)) {
			String failEmail = this.activity.getString(
					R.string.c_im_invite_group_failed_members,
					new Object[] { this.failedNames });
			showErrorDialog(R.string.dlg_title, failEmail);
		}
      
   }
}
