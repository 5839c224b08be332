/*
 * Holds one company-code entry stored as a note row rather than a contacts-data row. It shows a
 * one-line text box for editing, and toOperation turns it into an insert, update or delete against
 * the notes URI. Each written row gets note_type TwCompanyCode, the text in data5 and the current
 * time in milliseconds, and a generated id goes into data3 when rowId is negative.
 */
package com.pelrofen.camcard.entity;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.tianshu.IdGenerator;

public class TwCompanyCodeEntity extends ContactEntry {
    public TwCompanyCodeEntity(int entryId, int labelType, String labelText,
            String dataText) {
        super(entryId, labelType, labelText, dataText, null);
    }

    @Override
    public View inflateView(Context context, ViewGroup parent,
            EntryListener listener, EntrySelectListener selectListener) {
        parentGroup = parent;
        this.context = context;
        this.entryListener = listener;
        this.selectListener = selectListener;
        // The view is built only once. Unlike the contact entries, this one never sets valueView.
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.entry_tw_company_code_item, null);
            setDeleteListener();
            bindDataListeners();
            //IME
            TextView dataView = (TextView)itemView.findViewById(R.id.data);
            dataView.setText(dataText);
            dataView.setInputType(inputTypeFor(type));
            ((EditText)dataView).setMaxLines(1);
            dataView.addTextChangedListener(this);
            //添加至父控件
            parent.addView(itemView);
        }
        return itemView;
    }
    
    public TwCompanyCodeEntity(int entryId, int labelType, String labelText,
            String dataText, int[] values) {
        super(entryId, labelType, labelText, dataText, values);
    }

    @Override
    public ContentProviderOperation toOperation(long rawContactId) {
        readDataFromView();
        boolean isEmpty = isDataEmpty();
        ContentProviderOperation.Builder builder = null;
        switch (state) {
        case 0:
            return null;
        case 1:
            if (isEmpty) return null;
            builder = ContentProviderOperation.newInsert(NotesContract.notesUri);
            if (!autoSave) {
                dirtyFlags = 8;
            }
            break;
        case 3:
            return ContentProviderOperation.newDelete(ContentUris.withAppendedId(NotesContract.notesUri, rowId)).build();
        case 2:
            if (isEmpty) {
                return ContentProviderOperation.newDelete(ContentUris.withAppendedId(NotesContract.notesUri, rowId)).build();
            }
            builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(NotesContract.notesUri, rowId));
            break;
        default:
            return null;
        }
        builder.withValue("contact_id", rawContactId);
        builder.withValue("note_type", "TwCompanyCode");
        builder.withValue("data5", dataText);
        
        // Each insert and update is stamped with the current time.
        builder.withValue("time", System.currentTimeMillis());
        // A new id from IdGenerator is written to data3 only when rowId is negative.
        if (rowId < 0L) {
            builder.withValue("data3", IdGenerator.generateId());
        }
        
        return builder.build();
    }
}
