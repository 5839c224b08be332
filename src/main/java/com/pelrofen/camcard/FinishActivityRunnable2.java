/*
 * Finishes the contact editor that belongs to the given confirm listener; that listener posts it
 * with a 200 ms delay.
 */
package com.pelrofen.camcard;

class FinishActivityRunnable2 implements Runnable{
    final EditContactConfirmListener parent;

    FinishActivityRunnable2(EditContactConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.finish();
    }
}
