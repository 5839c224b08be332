/*
 * Posted when no recommendations load; its run body is empty.
 */
package com.pelrofen.camcard.connections;

class EmptyRecommendRunnable implements Runnable {

    EmptyRecommendRunnable(LoadRecommendRunnable ownerAdapter) {

    }

    @Override
    public void run() {

    }
}
