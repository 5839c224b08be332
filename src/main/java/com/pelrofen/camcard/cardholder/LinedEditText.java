/*
 * Editable text view that draws ruled lines under its text and handles long presses on links
 * itself. onDraw draws at least twenty rules before the normal text drawing, and performLongClick
 * opens the link under the cursor by its scheme instead of the default long-press behavior.
 */
package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

class LinedEditText extends EditText {
  private Rect bounds;
  private Paint paint;
  private Context context;

  public LinedEditText(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    bounds = new Rect();
    paint = new Paint();

    paint.setStyle(Paint.Style.STROKE);
    // Half-transparent black stroke used for the rules.
    paint.setColor(0x80000000);
  }

  @Override
  protected void onDraw(Canvas canvas) {
  	int count = getLineCount();
  	Rect r = bounds;
  	Paint p = paint;
  	
  	// Below 20 lines, 20 rules are spaced one line height apart from the first baseline, so a
  	// short or empty view still looks ruled; otherwise one rule sits 1 pixel under each real
  	// baseline.
  	if( count < 20){
  		//fill line to 20
  		int baseline = getLineBounds( 0, r);
  		int height = getLineHeight();
  		for( int i =0; i < 20; i++){
  			canvas.drawLine(r.left, i * height + baseline , r.right, i * height + baseline , p);
  		}
  	} else {
  		for (int i = 0; i < count; i++) {
  			int baseline = getLineBounds(i, r);
  			canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, p);
  		}
  	}
    // The rules are drawn before super.onDraw so that the text paints over them.
    super.onDraw(canvas);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
      return super.onTouchEvent(event);
  }
  
  @Override public boolean performLongClick() {
	  boolean ret = false;
      Spannable buffer = (Spannable) getText();
      URLSpan[] links = buffer.getSpans(0, buffer.length(), URLSpan.class);
      for (int i = 0; i < links.length; i++) {
          // A link counts when the cursor sits after its start and no further than its end.
          if ((getSelectionStart() > buffer.getSpanStart(links[i])) &&
                  (getSelectionStart() <= buffer.getSpanEnd(links[i]))) {
          	String url = links[i].getURL();
            // The scheme is the text before the first colon, e.g. "tel:123" gives "tel". Only
            // mailto, http and tel start an activity, and any link under the cursor returns false
            // without the default long-press.
            String scheme = url.split(":")[0];
          	Intent intent;
            if (scheme.equals("mailto")){
            	intent = new Intent(android.content.Intent.ACTION_SENDTO);
            	intent.setData(Uri.parse(url));
            	context.startActivity(intent);
            } else if (scheme.equals("http")){
            	intent = new Intent(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse(links[i].getURL()));
            	context.startActivity(intent);
            } else if (scheme.equals("tel")){
            	intent = new Intent(Intent.ACTION_DIAL);
            	intent.setData(Uri.parse(links[i].getURL()));
            	context.startActivity(intent);
            }
            return ret;
          }
      }
      ret = super.performLongClick();
      return ret;
  }
}
