/*
 * Runnable that saves a group's info through CCIMPolicy only when ChatHelper reports no local copy
 * of that gid, passing -1 as the time. A failure is logged and swallowed. Groups that already
 * exist locally are left unchanged.
 */
package com.pelrofen.camcard.chat.group;

import android.content.Context;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.tianshu.base.BaseException;

public class GroupUpdateRunnable implements Runnable {
   private Context context = null;
   private String gid = null;

   public GroupUpdateRunnable(Context context, String gid) {
      this.gid = gid;
      this.context = context;
   }

   public void run() {
      if(!ChatHelper.hasLocalGroup(this.context, this.gid)) {
         try {
            CCIMPolicy.saveGroupInfo(this.context.getContentResolver(), this.gid, -1L);
         } catch (BaseException e) {
            e.printStackTrace();
         }
      }

   }
}
