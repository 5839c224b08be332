/*
 * Runs on the main thread after the refusal work, and dismisses the GDPR dialog only if it is set,
 * not detached and still has a fragment manager.
 */
package com.pelrofen.camcard.gdpr;

class DismissDialogTask implements Runnable {
   final ReportAndSaveTask task;

   DismissDialogTask(ReportAndSaveTask task) {
      this.task = task;
   }

   @Override
   public void run() {
      if (this.task.outer.callback.dialog != null && !this.task.outer.callback.dialog.isDetached() && this.task.outer.callback.dialog.getFragmentManager() != null) {
         this.task.outer.callback.dialog.dismissAllowingStateLoss();
      }

   }
}
