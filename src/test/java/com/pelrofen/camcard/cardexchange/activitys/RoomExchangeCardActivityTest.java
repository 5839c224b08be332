package com.pelrofen.camcard.cardexchange.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Exchanging cards in a room: the room's code and the people who joined it. */
@RunWith(RobolectricTestRunner.class)
public class RoomExchangeCardActivityTest {

    static NearByUserEntity user(String id, String name) {
        NearByUserEntity user = new NearByUserEntity();
        user.setUserId(id);
        user.setName(name);
        user.setCompany("Acme");
        return user;
    }

    @Test
    public void aJoinedRoomShowsItsCodeAndMembers() {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        RoomExchangeInputPWActivity.RoomExchangeEntity room = new RoomExchangeInputPWActivity.RoomExchangeEntity();
        room.roomName = "Expo";
        room.nearList = new ArrayList<>();
        room.nearList.add(user("u1", "Ann"));
        room.nearList.add(user("u2", "Bo"));
        Intent intent = new Intent(app, RoomExchangeCardActivity.class)
                .putExtra("RoomExchangeCardActivity.room_id", "2468");

        // without an account the room closes
        ContentValues loggedOut = new ContentValues();
        loggedOut.put("account_state", 0);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, loggedOut, null, null);
        app.loadCurrentAccount();
        assertTrue(Robolectric.buildActivity(RoomExchangeCardActivity.class, intent).create().get().isFinishing());
        intent.putExtra("RoomExchangeCardActivity.room_id_user", room);

        ContentValues account = new ContentValues();
        account.put("account_uid", "me1");
        account.put("account_name", "me@mail.example");
        account.put("account_state", 1);
        app.getContentResolver().insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account);
        app.loadCurrentAccount();

        RoomExchangeCardActivity activity = Robolectric.buildActivity(RoomExchangeCardActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("Expo", activity.getTitle().toString());
        assertEquals("2\u200b", ((TextView) activity.findViewById(R.id.label_roomid1)).getText().toString());
        assertEquals("8\u200b", ((TextView) activity.findViewById(R.id.label_roomid4)).getText().toString());
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bo", ((NearByUserEntity) list.getAdapter().getItem(1)).getName());
    }
}
