/*
 * An EditText for chat input that keeps a list of @-mentions next to its text and turns both into
 * a TextMsg. Pasted clipboard text is run through EmojiEditableFactory before it is inserted.
 * insertAt adds a mention to the list and writes its text at a position. When toTextMsg builds the
 * message, a mention is kept only if its text, the name plus a space, still appears in the
 * content. An EmojiEditTextWatcher is attached in every constructor. The package-private fields
 * and helpers are left open to that watcher.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import app.util.AppUtils;
import com.pelrofen.camcard.chat.data.EmojiEditableFactory;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.TextMsg;
import com.pelrofen.tianshu.imhttp.TextMsg.AtList;

import java.util.ArrayList;
import java.util.Iterator;

public class EmojiEditText extends EditText {

    private EmojiEditableFactory editableFactory = null;
    boolean mentionActive = false;
    int cursorPos = -1;
    OnAtRemovedListener atRemovedListener = null;
    boolean atEnabled = true;

    /**
     * Mentions in the order they were added; the same name may appear more than once.
     */
    ArrayList<TextMsg.AtList> atList = new ArrayList<TextMsg.AtList>();
    
    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        editableFactory = new EmojiEditableFactory(context);
        setupTextWatcher();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editableFactory = new EmojiEditableFactory(context);
        setupTextWatcher();
    }
    
    public EmojiEditText(Context context) {
        super(context);
        editableFactory = new EmojiEditableFactory(context);
        setupTextWatcher();
    }
    
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // An empty clipboard falls through to the default paste handling.
            if (!TextUtils.isEmpty(clipboard.getText())) {
                int insertPos = getSelectionStart();
                Editable content = getEditableText();
                Editable newContent = editableFactory.newEditable(clipboard.getText());
                // A cursor at the end, or no cursor (-1), appends instead of inserting.
                if (insertPos >= 0 && insertPos < length()) {
                    content.insert(insertPos, newContent);
                } else {
                    content.append(newContent);
                }
                int current = insertPos + newContent.length();
                try {
                    // A failing setSelection is only logged, so the paste still counts as handled.
                    setSelection(current);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true stops the default paste, so the text is not inserted twice.
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public static interface OnAtRemovedListener {
        public void onAtRemoved(int position);
    }

    private void setupTextWatcher() {
        addTextChangedListener(new EmojiEditTextWatcher(this));
    }


    public TextMsg toTextMsg() {
        String content = getText().toString();

        //parse at list
        AtList[] atItems = null;
        // A mention is kept only while "name " is still in the text; with "Ann" in the list, "hi
        // Ann there" keeps it, but "hi Annthere" drops it.
        if (atList != null && atList.size() > 0) {
            ArrayList<AtList> atListFilter = new  ArrayList<AtList>();
            for (Iterator<AtList> iter = atList.iterator(); iter.hasNext();) {
                TextMsg.AtList item = iter.next();
                if (content.contains(AppUtils.newBuilderOf("").append(item.name).append(" ").toString())) {
                    atListFilter.add(item);
                }
            }
            int len = atListFilter.size();
            // atItems stays null when no mention survives, so the message then carries no mention
            // array.
            if (len > 0) {
                atItems = new AtList[len];
                for (int i=0; i<len; i++) {
                    atItems[i] = atListFilter.get(i);
                }
            }
        }

        // The type becomes "1" when ChatHelper.hasSpecialContent finds special content in the
        // text, and stays "0" otherwise.
        String type = "0";
        if (ChatHelper.hasSpecialContent(content)) {
            type = "1";
        }

        TextMsg msg = new TextMsg(content, atItems, type);
        return msg;
    }

    public ArrayList<TextMsg.AtList> getAtList() {
        return atList;
    }

    void deleteRange(int from) {
        // A negative start, such as the -1 from findAtSymbol, leaves the text unchanged.
        if (from < 0) {
            return;
        }

        Editable text = getEditableText();
        text.delete(from, getSelectionStart());
    }

    /**
     * 回溯查找@标记的位置，找不到时返回-1
     */
    int findAtSymbol(CharSequence text, int start) {
        // For "hi @Bo" with start 6, this checks index 5 ('o'), then 4 ('B'), then 3 ('@'), and
        // returns 3. Each step back is one recursive call.
        if (start > 0) {
            int pos = start -1 ;
            CharSequence ch = text.subSequence(pos, pos + 1);
            if (TextUtils.equals("@", ch)) {
                return pos;
            } else {
                return findAtSymbol(text, pos);
            }
        } else {
            return -1;
        }
    }

    /**
     * 移除与给定文本（名字加空格）相同的@项，移除成功返回true
     */
    static boolean removeAtItem(EmojiEditText editText, CharSequence text) {
        for (TextMsg.AtList item : editText.atList) {
            if (TextUtils.equals(text, AppUtils.newBuilderOf("").append(item.name).append(" ").toString())) {
                // It returns right after the removal, so the for-each loop never steps on after
                // the list has changed.
                editText.atList.remove(item);
                return true;
            }
        }
        return false;
    }
    
    public void setAtRemovedListener(OnAtRemovedListener listener) {
        this.atRemovedListener = listener;
    }

    public void setAtEnabled(boolean atEnabled) {
        this.atEnabled = atEnabled;
    }

    public void insertAt(String id, String name, int pos, boolean isMult) {
        TextMsg.AtList item = new TextMsg.AtList(id, name);
        // The item is added even when the same mention is already listed.
        atList.add(item);

        Editable content = getEditableText();

        // atText is built from an optional "@" (only when isMult), the name and a trailing space.
        // That space is the same "name " form that toTextMsg and removeAtItem look for.
        String atText = AppUtils.buildStringThreeParts(new StringBuilder(), isMult?"@":"", name, " ");
        if (pos >= 0 && pos < this.length()) {
            content.insert(pos, atText);
        } else {
            content.append(atText);
        }
        // The cursor moves to just after the inserted mention text.
        pos += atText.length();
        try {
            setSelection(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAt() {
        // The text and the mention list are both cleared, so stale mentions cannot reach the next
        // message.
        setText(null);
        atList.clear();
    }

    public void setTextWithAts(String content, AtList[] ats) {
        setText(content);
        try {
            setSelection(content.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The given mentions are added to the current list without clearing it first.
        if (ats != null) {
            for (AtList at : ats) {
                atList.add(at);
            }
        }
    }
}
