/*
 * Checks three card share actions under Robolectric, each started from a bare activity. Email
 * sends the card text plus a tagged link through a chooser. Copy puts a tagged link on the
 * clipboard. The QR action opens a page whose layout must fit the default screen. A shared helper
 * builds the card message that the email and QR tests use.
 */
package com.pelrofen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.group.GLinkShareActivity;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CardShareActionsTest {

    /**
     * Builds a message with three lines of card content and the sender name Bob; the mail test
     * expects both in the outgoing mail.
     */
    private static ShareCardMsg cardMsg() {
        ShareCardMsg msg = new ShareCardMsg("1", "summary", "Ann Lee", "Acme", "Engineer",
                "https://card.example/c/1", null);
        msg.content.setCardContent("Ann Lee\nAcme\nEngineer");
        msg.from_name = "Bob";
        return msg;
    }

    @Test
    public void emailShareMailsTheCardTextWithTheOwnCardLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new EmailShareAction("Email", null, cardMsg(), new ArrayList<EmailShareAction.EmailAttachment>(), true)
                .share(activity, new SharedData("t", "https://card.example/c/1", null, "d", ""));

        // The action starts a chooser, so the mail intent is unwrapped from its EXTRA_INTENT
        // extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("Bob", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the card content, a newline, then the link. Because the shared URL had no
        // query string, from=other&self=1 is appended after "?".
        assertEquals("Ann Lee\nAcme\nEngineer\nhttps://card.example/c/1?from=other&self=1",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyShareCopiesTheLinkMarkedForTheCopyChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CopyShare(activity, false).share(activity,
                new SharedData("t", "https://card.example/c/1?a=b", null, "d", ""));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.hasText());
        // This URL already has a query, so from=copy is joined with "&" instead of "?".
        assertEquals("https://card.example/c/1?a=b&from=copy", clipboard.getText().toString());
    }

    /** The card's QR code page fits the host's default 320x470 screen: the code lies in the card, the caption under it shows. */
    @Test
    public void qrShareShowsTheWholeCodeAndItsCaption() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new QRShareAction("QR code", null, cardMsg()).share(activity, null);
        GLinkShareActivity page = Robolectric.buildActivity(GLinkShareActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Running the queued main-looper work lets layout finish before any sizes are read.
        ShadowLooper.idleMainLooper();
        View card = page.findViewById(R.id.rl_save_gallery);
        View code = page.findViewById(R.id.iv_qrcodeImageView);
        // The bottom of the code view is compared with the card's inner height, which is its
        // height minus its bottom padding.
        assertTrue(code.getBottom() <= card.getHeight() - card.getPaddingBottom());
        // A non-zero height means the caption under the code was laid out and not squeezed out.
        assertTrue(page.findViewById(R.id.tv_expiretime).getHeight() > 0);
    }
}
