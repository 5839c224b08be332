/*
 * Fills in the note line of CardGroupAndNoteView. When no note title was loaded, it builds one
 * from the card's creation date and a source description looked up by the card's from-type. It
 * then formats either that title behind the note label, or an add-note prompt, and saves the text
 * on the view.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.CardFromEntity;
import com.pelrofen.util.FromRelationCache;
import com.pelrofen.util.NoteUtil;

class NoteDescriptionUpdater implements Runnable {

    final CardGroupAndNoteView view;

    NoteDescriptionUpdater(CardGroupAndNoteView view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(view.mNoteTitle)) {
            // A card id of Long.MAX_VALUE skips the lookup, so the title stays empty and the
            // add-note prompt is used.
            if (view.cardId != Long.MAX_VALUE) {
                long time = NoteUtil.getCreatedDate(view.context, view.cardId);
                int fromType = NoteUtil.getFromType(view.context, view.cardId);
                CardFromEntity.FromRelationMap fromMap = FromRelationCache.getInstance().getFromRelation(view.context, fromType);
                String desc = null;
                if (fromMap != null && !TextUtils.isEmpty(fromMap.ecard_desc)) {
                    desc = fromMap.ecard_desc;
                } else {
                    desc = view.context.getString(R.string.cc_ecard_2_1_default_exchange);
                }
                // The text after the first ASCII colon, or else after the first full-width colon,
                // is kept: Source:Scan gives Scan. Text with no colon, or only a trailing one, is
                // kept whole, because split drops trailing empty strings.
                String[] descs = desc.split(":");
                if (descs != null && descs.length == 1) {
                    descs = desc.split("\uff1a");
                }
                if (descs != null && descs.length > 1) {
                    desc = descs[1];
                }
                String date = NoteUtil.formatDateWithPattern(time, "yyyy-MM-dd");
                view.mNoteTitle = date + " " + desc;
            }
        }
        String noteContent = view.mNoteTitle;
        String noteTextContent = TextUtils.isEmpty(view.mNoteTitle)
                ? view.getResources().getString(R.string.c_text_cardinfo_note_add)
                : view.getResources().getString(R.string.cc_ecard_2_4_cv_label, view.getResources().getString(R.string.label_note)) + noteContent;
        view.saveNoteText(noteTextContent);
    }
}
