/*
 * Single editable row that inflates its own layout, shows a starting value with a hint, and
 * exposes the EditText and its current text. Focus, text-change and clean-icon listeners are
 * attached to the inner views before the text is set.
 */
package com.pelrofen.cardedit.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrofen.camcard.R;

public class CardInfoEditView extends LinearLayout {

    /**
     * The value given at construction; the shown text may differ from it after editing.
     */
    String initialValue;
    EditText editText;
    ImageView cleanIcon;
    DeleteCallback deleteCallback;
    Activity activity = null;

    public CardInfoEditView(Activity activity, String info, int hintResId, DeleteCallback callback, int inputType) {
        super(activity);
        this.activity = activity;
        this.deleteCallback = callback;
        this.initialValue = info;
        LayoutInflater.from(activity).inflate(R.layout.view_card_info_edit, this, true);
        editText = (EditText) findViewById(R.id.et_card_info);
        cleanIcon = (ImageView) findViewById(R.id.iv_card_info_clean);
        ImageView deleteIcon = (ImageView) findViewById(R.id.iv_card_info_delete);
        editText.setOnFocusChangeListener(new CardInfoFocusListener(this));
        editText.addTextChangedListener(new CardInfoTextWatcher(this));
        cleanIcon.setOnClickListener(new CardInfoCleanClickListener(this));
        // Set after addTextChangedListener, so the watcher also sees this initial value being
        // applied.
        editText.setText(info);
        editText.setHint(hintResId);
    }

    public EditText getEditComponent() {
        return this.editText;
    }

    public String getValue() {
        return editText.getText().toString();
    }

    public void setInfoDeleteCallback(CardInfoEditView.DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }


    /**
     * Declares no methods; implementers only mark themselves as a callback.
     */
    public interface DeleteCallback {

    }

}
