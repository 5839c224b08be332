package app.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows a loaded bitmap, or a placeholder picture, in an ImageView. */
public class ImageViewTarget extends Target<ImageView, Bitmap> {

    public ImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResult(ImageView view, Bitmap value, int requestId) {
        view.setImageBitmap(value);
    }

    @Override
    protected void showPlaceholder(int id) {
        target.setImageResource(id);
    }
}
