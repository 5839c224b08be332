package app.purchase.ui;

/**
 * Runs on the fragment's handler to show the bitmap IconLoader stored, which may be null.
 */
class IconBitmapSetter implements Runnable {

    final IconLoader loader;

    IconBitmapSetter(IconLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.iconView.setImageBitmap(loader.fragment.iconBitmap);
    }
}
