/*
 * Parses a join-room reply JSON into RoomMemberList and checks its room fields and each member's
 * fields.
 */
package com.pelrofen.camcard.cardexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelrofen.camcard.cardexchange.data.RoomMemberList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomMemberListTest {

    /** A join-room reply gives the room and each member with its avatar flag and profile key. */
    @Test
    public void joinRoomReplyListsTheMembers() throws Exception {
        RoomMemberList reply = new RoomMemberList(new JSONObject("{\"ret\":0,\"room_name\":\"Expo\","
                + "\"group_id\":\"g7\",\"user_list\":[{\"user_id\":\"u1\",\"name\":\"Ann\",\"company\":\"Acme\","
                + "\"title\":\"CTO\",\"profile_key\":\"p1\",\"head\":1},{\"user_id\":\"u2\",\"name\":\"Bo\",\"head\":\"0\"}]}"));

        assertEquals(0, reply.ret);
        assertEquals("Expo", reply.room_name);
        assertEquals("g7", reply.group_id);
        assertEquals(2, reply.user_list.length);
        assertEquals("u1", reply.user_list[0].user_id);
        assertEquals("Acme", reply.user_list[0].company);
        assertEquals("p1", reply.user_list[0].profile_key);
        // head arrives as the number 1 for the first member and as the string "0" for the second,
        // and both come out as ints.
        assertEquals(1, reply.user_list[0].head);
        assertEquals(0, reply.user_list[1].head);
        // The second member has no title key, and the field stays null rather than becoming an
        // empty string.
        assertNull(reply.user_list[1].title);
    }
}
