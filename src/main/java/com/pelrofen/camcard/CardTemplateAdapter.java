/*
 * Gallery adapter that renders one business card image per template. The constructor loads
 * templates from the card.zip asset into CardRenderer and keeps its template list, and getView
 * draws the given vCard entry with the template at each position. A failed asset read leaves an
 * empty list, so the gallery shows no items.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import app.card.render.CardRenderer;
import app.template.Template;
import com.pelrofen.BCRLite.R;
import com.pelrofen.vcard.VCardEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CardTemplateAdapter extends BaseAdapter
{

    public CardTemplateAdapter(Context ctx, VCardEntry vcard)
    {
        context = ctx;
        // Screen width minus 40 pixels, read through the older Display.getWidth API.
        width = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getWidth() - 40;
        int heigh = (width * 384) / 641;
        vCardEntry = vcard;
        try
        {
            // Templates must be loaded into CardRenderer before getTemplates is read on the next
            // lines.
            CardRenderer.loadTemplates(null, context.getAssets().open("card.zip"));
            cards = new ArrayList<Template>();
            cards = CardRenderer.getTemplates();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            cards = new ArrayList<Template>();
        }
    }

    @Override
    public int getCount()
    {
        return cards.size();
    }

    @Override
    public Object getItem(int pos)
    {
        // Positions outside the list return null instead of throwing.
        boolean bInRange = (pos >= 0) && (pos < cards.size());
        return bInRange ? cards.get(pos) : null;
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        // Reuses the view the Gallery hands back; a new view fills its cell (-1 is MATCH_PARENT)
        // and fits the card inside it.
        ImageView v = (ImageView) convertView;
        if (v == null)
        {
            v = new ImageView(context);
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(-1, -1);
            v.setAdjustViewBounds(true);
            v.setLayoutParams(layoutParams);
        }
        long startTime = System.currentTimeMillis();
        try
        {
            // The card is rendered again on every bind, with no caching. A position outside the
            // list is only logged, leaving whatever bitmap a reused view already held.
            v.setImageBitmap(CardRenderer.renderTemplate(vCardEntry, cards.get(pos)));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        v.setBackgroundResource(R.drawable.empty_bg);
        return v;
    }

    Context context;
    List<Template> cards;
    int width;
    VCardEntry vCardEntry;

}
