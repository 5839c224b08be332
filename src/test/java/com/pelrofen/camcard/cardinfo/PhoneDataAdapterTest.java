/*
 * Builds PhoneDataAdapter rows for two numbers: one of type 0 with its own label and one of type 2
 * with none. Each row shows the number and a label and keeps its action icon hidden. The
 * unlabelled row takes its label from Util.getLabel for type 2.
 */
package com.pelrofen.camcard.cardinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.jcard.PhoneData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneDataAdapterTest {

    @Test
    public void phoneChoiceRowsShowTheNumberWithItsLabelAndNoAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // In Android's phone types, 0 is the custom type and 2 is mobile; the custom one shows its
        // own label text.
        PhoneData custom = new PhoneData("+1 555 0100", 0, "Front desk");
        PhoneData mobile = new PhoneData("+1 555 0199", 2, null);
        PhoneDataAdapter adapter = new PhoneDataAdapter(activity, R.layout.ll_card_contact_single_item,
                new ArrayList<>(Arrays.asList(custom, mobile)));

        // A null convertView and a null parent make getView build a new row each time.
        View first = adapter.getView(0, null, null);
        assertEquals("+1 555 0100", ((TextView) first.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals("Front desk", ((TextView) first.findViewById(R.id.tv_label)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.img_action).getVisibility());

        View second = adapter.getView(1, null, null);
        assertEquals(Util.getLabel(activity.getResources(), 2, 2),
                ((TextView) second.findViewById(R.id.tv_label)).getText().toString());
    }
}
