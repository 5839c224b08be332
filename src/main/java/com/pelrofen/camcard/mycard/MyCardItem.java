package com.pelrofen.camcard.mycard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.pelrofen.camcard.CardUtils;

/**
 * One entry of the old my-card screen's list: a card of the user's own group, or (id -1) the
 * add-card entry at the end. init keeps the resources that the default pictures are decoded
 * from, once for all entries; release frees them when the screen stops.
 */
public class MyCardItem implements CardImageLoader.Source {
    private static Resources resources;
    private static final SparseArray<Bitmap> defaultImages = new SparseArray<Bitmap>();

    long id;
    int position;
    String name;
    String company;
    String title;
    String avatarPath;
    String frontImagePath;
    String frontTrimmedPath;
    int frontRotation;
    String backImagePath;
    int backRotation;
    private int defaultImage;

    static synchronized void init(Resources res) {
        resources = res;
    }

    static synchronized void release() {
        for (int i = 0; i < defaultImages.size(); i++) {
            defaultImages.valueAt(i).recycle();
        }
        defaultImages.clear();
        resources = null;
    }

    /** The drawable shown while the card has no readable front picture. */
    void setDefaultImage(int resId) {
        defaultImage = resId;
    }

    @Override
    public String getImagePath() {
        return frontImagePath;
    }

    @Override
    public int getImageRotation() {
        return frontRotation;
    }

    @Override
    public Bitmap getDefaultImage() {
        synchronized (MyCardItem.class) {
            if (defaultImage == 0 || resources == null) {
                return null;
            }
            Bitmap bitmap = defaultImages.get(defaultImage);
            if (bitmap == null) {
                bitmap = CardUtils.decodeResource(resources, defaultImage);
                if (bitmap != null) {
                    defaultImages.put(defaultImage, bitmap);
                }
            }
            return bitmap;
        }
    }
}
