package com.pelrofen.camcard.cardinfo.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.OrganizationData;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.vcard.VCardEntry;

import app.card.render.CardRenderer;
import app.template.Template;

import org.json.JSONObject;

import java.util.List;

/**
 * The shared-card download of the save-card screens, the states of a share, and the card face that
 * a template draws for a shared card without a photo.
 */
class CardExchangeUtils {
    static final int CARD_SHARE = 0;
    static final int CARD_EXPIRED = 1;
    static final int CARD_SAVED = 2;
    static final int CARD_DELETED = 3;

    /**
     * The cards shared under a tarkey, from the card server. The server's answer 105 is an expired
     * share, as the chat reads it.
     */
    static SharedCardInfo getSharedCardInfo(String tarKey) throws TianShuException {
        SharedCardInfo info = TextUtils.isEmpty(tarKey) ? null : TianShuAPI.downloadSharedCard(tarKey, null);
        if (info == null) {
            throw new TianShuException(-1, "no shared card for tarkey " + tarKey);
        }
        if (info.ret == 105) {
            info.state = CARD_EXPIRED;
        }
        return info;
    }

    /** A shared card of a message without a tarkey: the name, company and title the message holds. */
    static SharedCardInfo getSharedCardInfo(ShareCardMsg msg) {
        SharedCardInfo info = new SharedCardInfo(new JSONObject());
        SharedCardInfo.CardInfoData card = new SharedCardInfo.CardInfoData(null);
        card.name = new NameData[] {new NameData(null, null, null, msg.content.ccim2_name, null)};
        card.org = new OrganizationData[] {new OrganizationData(msg.content.ccim3_company, null,
                msg.content.ccim4_positioin, OrganizationData.SUBTYPE_WORK, null)};
        info.vcfjson = new SharedCardInfo.CardInfoData[] {card};
        info.state = CARD_SHARE;
        return info;
    }

    /**
     * The card drawn with the given template, else with the template of templateId, else with the
     * first template (loaded from the card.zip asset when none is), scaled to width; null when none
     * draws it.
     */
    static Bitmap getTemplateBitmap(Context context, VCardEntry entry, Template template, String templateId, int width) {
        Bitmap bitmap = template != null ? CardRenderer.renderTemplate(entry, template) : null;
        try {
            List<Template> templates = CardRenderer.getTemplates();
            if (bitmap == null && (templates == null || templates.isEmpty())) {
                CardRenderer.loadTemplates(null, context.getAssets().open("card.zip"));
                templates = CardRenderer.getTemplates();
            }
            if (bitmap == null && !TextUtils.isEmpty(templateId)) {
                bitmap = CardRenderer.renderByName(entry, templateId);
            }
            if (bitmap == null && templates != null && !templates.isEmpty()) {
                bitmap = CardRenderer.renderTemplate(entry, templates.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null && width > 0 && bitmap.getWidth() != width) {
            int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }
}
