/*
 * Reloads the employee list, as a Runnable that can be posted or run later.
 */
package com.pelrofen.camcard.findcompany;

/** Loads the employee list again. */
class RefreshRunnable implements Runnable {
    final EmployeelistActivity activity;

    RefreshRunnable(EmployeelistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadEmployees(null);
    }
}
