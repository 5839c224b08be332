/*
 * Downloads the order's product icon off the main thread, stores it on the fragment, then posts
 * IconBitmapSetter to show it.
 */
package app.purchase.ui;

import app.purchase.net.PurchaseNet;

class IconLoader implements Runnable {

    final ProductFragment fragment;

    IconLoader(ProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.iconBitmap = PurchaseNet.downloadBitmap(fragment.order.getProductIconUrl());
        fragment.handler.post(new IconBitmapSetter(this));
    }
}
