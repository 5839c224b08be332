/*
 * Creates the editor's LocationMarker from the application context rather than the activity, and
 * stores it in the activity's contactSaver field.
 */
package com.pelrofen.camcard;

class InitHelperRunnable implements Runnable {
    final EditContactActivity2 activity;

    InitHelperRunnable(EditContactActivity2 activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.contactSaver = new com.pelrofen.util.LocationMarker(activity.getApplicationContext());
    }
}
