/*
 * When run, closes the owner's box dialog and then passes the stored message to the owner's
 * listener through onResult.
 */
package com.pelrofen.camcard;

class DismissAndDeliverRunnable implements Runnable {
    final PasswordCheckListener owner;
    final String message;

    DismissAndDeliverRunnable(PasswordCheckListener owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // A failed dismiss is only logged, so the result below is delivered either way.
        try {
            owner.box.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.listener.onResult(message);
    }
}
