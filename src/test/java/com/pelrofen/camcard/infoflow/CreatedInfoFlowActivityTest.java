package com.pelrofen.camcard.infoflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.TianShuAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The post-writing screen of a signed-in user: the picture grid with its add button; send is offered once there is text. */
@RunWith(RobolectricTestRunner.class)
public class CreatedInfoFlowActivityTest {

    @After
    public void signOut() {
        TianShuAPI.getUserInfo().clear();
    }

    @Test
    public void sendIsOfferedOnceThereIsText() {
        TianShuAPI.getUserInfo().setUserID("7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatedInfoFlowActivity.class)
                .putExtra("CreatedInfoFlowActivity.EXTRA_KEY_INFO_FLOW_TYPE", 1);
        CreatedInfoFlowActivity activity = Robolectric.buildActivity(CreatedInfoFlowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.photo_grid_infoflow).findViewById(R.id.iv_gridlayout_pluse));
        assertFalse(activity.sendMenuItem.isEnabled());

        ((EditText) activity.findViewById(R.id.et_edit_info_flow)).setText("Looking for a supplier");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.sendMenuItem.isEnabled());
        assertNotNull(activity.sendMenuItem.getActionView().findViewById(R.id.tv_send_infoflow));
    }
}
