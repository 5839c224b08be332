package com.pelrofen.camcard.chat.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.pelrofen.camcard.chat.ChatMediaUtils;

/**
 * Tracks "@" mentions while the text of an {@link EmojiEditText} changes.
 */
class EmojiEditTextWatcher implements TextWatcher {

    final EmojiEditText editText;

    EmojiEditTextWatcher(EmojiEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // A single character removed with nothing replacing it (after == 0, count == 1) is a
        // one-character deletion. Only a deleted space is checked for ending a mention.
        if (editText.atEnabled && after == 0 && count == 1) {
            final CharSequence inputStr = s.subSequence(start, start + count);
            if (TextUtils.equals(inputStr, " ")) {
                final int atIndex = editText.findAtSymbol(s, start);
                if (atIndex >= 0) {
                    // The candidate mention is the name after the "@" through the space being
                    // deleted, as the @ list keeps it. It has to be read here, while the text
                    // still holds that space; a matching @ item is taken off the list.
                    final CharSequence mention = s.subSequence(atIndex + 1, start + 1);
                    if (EmojiEditText.removeAtItem(editText, mention)) {
                        editText.mentionActive = true;
                        // Only the start index is kept. afterTextChanged removes the mention once
                        // the edit has been applied.
                        editText.cursorPos = atIndex;
                    }
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reacts only when exactly one character was inserted and it is "@".
        if (editText.atEnabled && count == 1) {
            final CharSequence changed = s.subSequence(start, start + count);
            if (TextUtils.equals(changed, "@")) {
                // An "@" that follows a non-whitespace character of type 3 does not notify.
                if (start > 0) {
                    final char prevChar = s.charAt(start - 1);
                    final String prevStr = String.valueOf(prevChar);
                    if (ChatMediaUtils.getCharType(prevStr) == 3) {
                        final String prevReplaced = prevStr.replaceAll("\\s", "");
                        if (!prevReplaced.isEmpty()) {
                            return;
                        }
                    }
                }
                if (editText.atRemovedListener != null) {
                    // Passes the index just after the inserted "@": an "@" typed at index 5
                    // reports 6.
                    editText.atRemovedListener.onAtRemoved(start + 1);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The flag is set only by beforeTextChanged. It is reset after one deleteRange, so each
        // deletion removes a mention at most once.
        if (editText.mentionActive) {
            editText.deleteRange(editText.cursorPos);
            editText.mentionActive = false;
            editText.cursorPos = -1;
        }
    }
}
