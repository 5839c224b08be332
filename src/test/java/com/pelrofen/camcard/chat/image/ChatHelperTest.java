package com.pelrofen.camcard.chat.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatHelperTest {

    /** A group's invitation link in a chat is told from other links, and its group is read from it. */
    @Test
    public void readsTheGroupOfAnInvitationLink() {
        assertTrue(ChatHelper.isGroupShareLink("group.example/join?gid=8812"));
        assertEquals("8812", ChatHelper.parseId("https://group.example/join?gid=8812&f=qr"));
        assertFalse(ChatHelper.isGroupShareLink("https://news.example/a/8812"));
    }

    /** Messages of a type this version cannot show get the "update the app" notice; known ones do not. */
    @Test
    public void tellsMessageTypesThisVersionCannotShow() {
        assertFalse(ChatHelper.isNewVersionMsg(0));
        assertFalse(ChatHelper.isNewVersionMsg(-3));
        assertTrue(ChatHelper.isNewVersionMsg(99));
    }
    /** A typed text that is a web link is sent as a link (text type "1"); other text is not. */
    @Test
    public void tellsLinksFromOtherText() {
        assertTrue(ChatHelper.hasSpecialContent(" www.example.com/a?b=1 "));
        assertFalse(ChatHelper.hasSpecialContent("see you at 5"));
    }
}
