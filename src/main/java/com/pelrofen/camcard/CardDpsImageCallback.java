/*
 * Image-load listener for CardDpsMergeActivity. A loaded bitmap goes into the target ImageView; a
 * null result is logged with the first entry of the captured params array, and the view falls back
 * to the default avatar drawable.
 */
package com.pelrofen.camcard;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

class CardDpsImageCallback implements ImageLoader2.ImageLoadListener
{
    final String[] params;

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageview)
    {
        if (bitmap != null)
        {
            imageview.setImageBitmap(bitmap);
            return;
        }
        StringBuilder stringbuilder = new StringBuilder("loadCardImage>>>");
        // params must hold at least one element, or this line throws whenever the bitmap is null.
        stringbuilder.append(params[0]);
        stringbuilder.append("   <<<Bitmap Is Null>>  ");
        Util.d("CardDpsMergeActivity", stringbuilder.toString());
        imageview.setImageResource(R.drawable.ic_me_avatar_bg);
    }

    CardDpsImageCallback(CardDpsMergeActivity activity, String as[])
    {
        params = as;
    }
}
