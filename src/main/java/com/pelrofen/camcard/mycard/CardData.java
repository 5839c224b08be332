package com.pelrofen.camcard.mycard;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.DrawableIds;

/**
 * One card as the old card view (cardholder.ViewCard) shows it: its name and the front and back
 * pictures with their stored rotations. init decodes the shared empty-card picture that
 * CardImageLoader hands out for a card without a readable front picture; release frees it.
 */
public class CardData implements CardImageLoader.Source {
    private static Bitmap emptyCard;

    public long id;
    public String name;
    public String imagePath;
    public String thumbPath;
    public int rotation;
    public String backImagePath;
    public int backRotation;

    public static synchronized void init(Resources res) {
        if (emptyCard == null) {
            emptyCard = CardUtils.decodeResource(res, DrawableIds.empty_card);
        }
    }

    public static synchronized void release() {
        if (emptyCard != null) {
            emptyCard.recycle();
            emptyCard = null;
        }
    }

    @Override
    public String getImagePath() {
        return imagePath;
    }

    @Override
    public int getImageRotation() {
        return rotation;
    }

    @Override
    public Bitmap getDefaultImage() {
        synchronized (CardData.class) {
            return emptyCard;
        }
    }
}
