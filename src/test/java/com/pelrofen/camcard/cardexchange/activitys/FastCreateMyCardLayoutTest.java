/*
 * Inflates the fast card creation layout and the my-card name editor layout under Robolectric,
 * then checks views by id and type. The creation screen must start with its first step shown and
 * its second hidden, and must have a company autocomplete and an expandable name row. The editor
 * must hold the same name row, with first-name and suffix boxes.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrofen.camcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FastCreateMyCardLayoutTest {

    /**
     * The fast card creation screen opens on step one with the name row that NameEntity binds;
     * the my-card name editor holds the same row.
     */
    @Test
    public void stepOneHoldsTheNameRow() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        // A null parent means the root gets no layout params from a container, which is enough for
        // looking views up by id.
        View root = inflater.inflate(R.layout.fast_creat_mycard, null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_first).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_second).getVisibility());
        assertTrue(root.findViewById(R.id.actv_company) instanceof AutoCompleteTextView);
        // The name views are looked up inside name_field, so those ids must sit within that row
        // and not just anywhere in the layout.
        View nameField = root.findViewById(R.id.name_field);
        assertTrue(nameField.findViewById(R.id.et_display_name) instanceof EditText);
        assertTrue(nameField.findViewById(R.id.btn_entry_expander) instanceof CheckBox);
        assertTrue(nameField.findViewById(R.id.box_last_name) instanceof EditText);
        // Inflated children take their LayoutParams type from their parent, so this holds only
        // while firstLinearLayout sits inside a LinearLayout or a subclass of it.
        assertTrue(nameField.findViewById(R.id.firstLinearLayout).getLayoutParams()
                instanceof LinearLayout.LayoutParams);

        View editor = inflater.inflate(R.layout.ac_edit_mycard_name, null);
        View editorName = editor.findViewById(R.id.name_field);
        // Views here are looked up inside the editor's own name_field row, so the same ids are
        // checked there too.
        assertTrue(editorName.findViewById(R.id.box_first_name) instanceof EditText);
        assertTrue(editorName.findViewById(R.id.box_name_suffix) instanceof EditText);
    }
}
