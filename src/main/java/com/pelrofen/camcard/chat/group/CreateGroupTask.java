/*
 * Creates a group chat on a background thread and then opens it. The constructor builds a progress
 * dialog. onPreExecute shows it and onPostExecute dismisses it. doInBackground cleans and
 * deduplicates the members of the CreateGroup request, calls BlockedIMApi.createGroup, saves the
 * new group locally and collects the names of members that were not added into failedNames.
 * onPostExecute branches on the returned Gid's ret code. On 0 it either lists the failed names
 * first or opens the group at once; other codes show an error dialog. openGroup is package-visible
 * so PublicGroupConfirmListener can call it once that list dialog is confirmed.
 */
package com.pelrofen.camcard.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.group.CreateGroup;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.imhttp.group.Gid;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.Iterator;

public class CreateGroupTask extends AsyncTask<CreateGroup, Void, Gid> {

	                       private ProgressDialog2 progressDialog;
    /**
     * Set from the first doInBackground argument. onPostExecute and PublicGroupConfirmListener
     * later read its is_public flag.
     */
    CreateGroup request;
    private Activity activity;
    /**
     * When true, openGroup finishes the calling activity after starting the group screen.
     */
    private boolean finishAfter = false;
    /**
     * Comma-separated names of members that were skipped or returned in the server's blacks list.
     * It stays null when there are none or when the create call throws.
     */
    private String failedNames = null;
    /**
     * Joined with an underscore in front of each kept member's vcf_id, e.g. prefix "p" and vcf_id
     * "12" give "p_12".
     */
    private String vcfPrefix;

    public CreateGroupTask(Activity activity, String vcf_prefix, boolean finishAfter) {
       this.finishAfter = finishAfter;
       this.vcfPrefix = vcf_prefix;
       this.progressDialog = new ProgressDialog2(activity);
       // Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
       this.progressDialog.setCancelable(false);
       this.progressDialog.setMessage(activity.getString(R.string.c_msg_progress_creating_group_chat));
       this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
       super.onPreExecute();
       this.progressDialog.show();
    }

    @Override
    protected Gid doInBackground(CreateGroup... params) {
       this.request = params[0];
       // Holds the members that will be sent, in first-seen order. sb gathers the display names of
       // those that will not be sent.
       ArrayList finals = new ArrayList();
       StringBuilder sb = new StringBuilder();
       GMember[] members = this.request.gmember;
       int memberCount = members.length;

       for(int index = 0; index < memberCount; ++index) {
          GMember member = members[index];
          boolean dup = false;
          // A member with a uid is sent by uid alone: its single and list email and mobile fields
          // are cleared and its type is set to 0.
          if(!TextUtils.isEmpty(member.uid)) {
             member.email = null;
             member.mobile = null;
             member.emails = null;
             member.mobiles = null;
             member.type = 0;
             Iterator fi = finals.iterator();

             // Checks the member against those already kept, so n members cost up to n squared
             // isSameGuy calls. The first of two matching entries wins, and the later one is
             // dropped without being reported.
             while(fi.hasNext()) {
                GMember final_member = (GMember)fi.next();
                if(final_member.isSameGuy(member)) {
                   dup = true;
                   break;
                }
             }

             if(!dup) {
                // The prefix is applied once per kept member, since duplicates never reach this
                // line.
                member.vcf_id = this.vcfPrefix + "_" + member.vcf_id;
                finals.add(member);
             }
          } else {
             // A member with no uid and no email or mobile at all is not sent. Its name, or the
             // no-name label when the name is empty, goes into the failed list.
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

             // Contact-only members keep their emails and mobiles arrays, lose the single email
             // and mobile fields, and are typed 10.
             member.email = null;
             member.mobile = null;
             member.type = 10;

             Iterator fi = finals.iterator();

             while(fi.hasNext()) {
                GMember final_member = (GMember)fi.next();
                if(final_member.isSameGuy(member)) {
                   dup = true;
                   break;
                }
             }

             if(!dup) {
                member.vcf_id = this.vcfPrefix + "_" + member.vcf_id;
                finals.add(member);
             }
          }
       }

       GMember[] finalMembers = new GMember[finals.size()];
       finals.toArray(finalMembers);
       // The request is rewritten in place, so the caller's CreateGroup object now holds the
       // filtered member array.
       this.request.gmember = finalMembers;

       Gid gid = null;

       try {
          gid = BlockedIMApi.createGroup(this.request);
          GMember black;
          GMember[] blacks;
          int blackCount;
          int i;
          // Only a ret of 0 appends the blocked names, stores the group locally and posts the
          // public-group notice.
          if(gid.ret == 0) {
             // Names from blacks are appended after the locally skipped names, with the same
             // separator and no-name label.
             if(gid.blacks != null) {
                blacks = gid.blacks;
                blackCount = blacks.length;

                for(i = 0; i < blackCount; ++i) {
                   black = blacks[i];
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

             try {
                // A failed local save is only logged and does not change the returned Gid, so the
                // group still opens.
                CCIMPolicy.saveGroupInfo(this.activity.getContentResolver(), gid.gid, System.currentTimeMillis());
             } catch (BaseException e) {
                e.printStackTrace();
             }

             // For public groups a trace event is logged and a tips notification, stamped with the
             // current time, is added for the new gid through ChatHelper.
             if(this.request.is_public == 1) {
                // 上传log
                LogAgent2.trace(100514);
                String tips = this.activity.getString(R.string.cc_630_create_public_group_tips);
                ChatHelper.addGroupNotification(this.activity, gid.gid, tips, System.currentTimeMillis());
             }
          }

          // This can be set even when ret is not 0, but onPostExecute reads it only on the success
          // path.
          if(sb.length() > 0) {
             this.failedNames = sb.toString();
          }
       } catch (BaseException e) {
          e.printStackTrace();
       }

       return gid;
    }

    @Override
    protected void onPostExecute(Gid gid) {
       super.onPostExecute(gid);
       this.progressDialog.dismiss();
       // On success with failed names, a dialog lists them. Its OK button opens the group through
       // PublicGroupConfirmListener, so the group opens only after the user confirms.
       if(gid != null && gid.ret == 0) {
          if(!TextUtils.isEmpty(this.failedNames)) {
             AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
             builder.setTitle(R.string.dlg_title);
             String content = this.activity.getString(R.string.c_im_invite_group_failed_members, new Object[]{this.failedNames});
             builder.setMessage(content);
             AppUtils.showDialogPositive(builder, R.string.ok_button, new PublicGroupConfirmListener(this, gid));
          } else {
             this.openGroup(gid, this.request.is_public == 1);
          }
       }else if(gid != null && gid.ret == 1){
      	 final int title = R.string.c_im_title_creat_group_failed;
    		final int msg = R.string.c_im_msg_creat_group_failed;
    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		 AppUtils.showDialogThreeButtons(builder, title, msg,
    				 R.string.ok_button, null);
       }else if(gid != null && gid.ret == 105){
    	   final int title = R.string.c_msg_groupchat_title_action_failed;
    		final int msg = R.string.c_im_msg_creat_group_member_limit;
    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		AppUtils.showDialogThreeButtons(builder, title, msg,
    				R.string.ok_button, null);
       } else {
          // A null result from a thrown create call, and any ret code not handled above, end in
          // this generic failure dialog.
          String title1 = this.activity.getResources().getString(R.string.c_im_title_creat_group_failed);
          String msg1 = this.activity.getResources().getString(R.string.c_msg_group_action_failed);
          GroupHeadUtil.showDialog(this.activity, title1, msg1);
       }

    }

    /**
     * Public groups open the group info screen with the go-to-chat option enabled. Other groups
     * open the chat detail screen for the group id, with session id -1 and session type 1.
     */
    void openGroup(Gid gid, boolean isPublic) {
       Intent intent;
       if(isPublic) {
          intent = new Intent(this.activity, LocalGroupInfoFragment.Activity.class);
          intent.putExtra("EXTRA_GROUP_ID", gid.gid);
          intent.putExtra("EXTRA_SHOW_GOTO_CHAT", true);
          this.activity.startActivity(intent);
       } else {
          intent = new Intent(this.activity, ChatsDetailFragment.Activity.class);
          intent.putExtra("EXTRA_GROUP_ID", gid.gid);
          intent.putExtra("EXTRA_SESSION_ID", -1L);
          intent.putExtra("EXTRA_SESSION_TYPE", 1);
          this.activity.startActivity(intent);
       }

       // The current activity is finished only after startActivity has been called for the new
       // screen.
       if(this.finishAfter) {
          this.activity.finish();
       }

    }
 }
