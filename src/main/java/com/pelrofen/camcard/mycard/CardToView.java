/*
 * Renders a contact card. onDraw paints the entry's full name, then each phone number, then each
 * postal address as centred lines onto an offscreen bitmap filled with light grey, and copies that
 * bitmap onto the view's canvas. onMeasure sets the height from the width alone. When entry is
 * null, only the grey background is drawn.
 */
package com.pelrofen.camcard.mycard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelrofen.vcard.VCardConfig;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.vcard.VCardEntry.PhoneData;
import com.pelrofen.vcard.VCardEntry.PostalData;

import java.util.List;

public class CardToView extends View {

    /**
     * Shared by every drawText call and configured once in initPaint; centre alignment means the x
     * passed to drawText, w/2, is the midpoint of each line.
     */
    private Paint paint;
    VCardEntry entry;

    public CardToView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CardToView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        paint.setTextSize(24);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        
        // A new bitmap sized to the current view is allocated on every draw; RGB_565 has no alpha
        // channel, so the light grey fill is fully opaque.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);  
        Canvas cv = new Canvas(bitmap);  

        cv.drawColor(0xffeeeeee);
        if (entry != null) {
            // y is the text baseline: the name sits at 30 and each phone or address moves it down
            // 30, so two phones and one address give baselines 30, 60, 90 and 120. Lines beyond
            // the view's height are simply clipped.
            int y = 30;
            cv.drawText(entry.getFullName(), w/2, 30, paint);
            List<PhoneData> phones = entry.getPhoneList();
            if (phones != null) {
                for (PhoneData phoneData : phones) {
                    y += 30;
                    cv.drawText(phoneData.data, w/2, y, paint);
                }
            }
            List<PostalData> postals = entry.getPostalList();
            if (postals != null) {
                for (PostalData postalData : postals) {
                    y += 30;
                    cv.drawText(postalData.getFormattedAddress(VCardConfig.VCARD_TYPE_DEFAULT), w/2, y, paint);
                }
            }
        }
        canvas.drawBitmap(bitmap, 0,0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both modes and the offered height are ignored: the height is the width divided by about
        // 1.667, a 5:3 ratio, so a width of 600 gives a height of 360.
        setMeasuredDimension(width, (int)(width / 1.6666666f));
    }
}
