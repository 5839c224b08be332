/*
 * Checks that merging an exchanged e-card with a local card keeps one postal address when the
 * local address is the e-card's address without the suite part. Each card gets one address of the
 * same type 2, and mergeCards, called with false, must return one postal.
 */
package com.pelrofen.tsapp.sync;

import static org.junit.Assert.assertEquals;

import com.pelrofen.camcard.cardinfo.data.CardInfoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The card view shows an exchanged e-card merged with the local card of the same person. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class ECardMergeTest {
    @Test
    public void theLocalCardsShorterFormOfTheECardsAddressIsShownOnce() {
        CardInfoData eCard = new CardInfoData();
        eCard.addPostal("", "", "1 Main St Suite 5, Springfield, IL 62701, USA", "", "", "", 2, "", false);
        CardInfoData local = new CardInfoData();
        local.addPostal("", "", "1 Main St, Springfield, IL 62701, USA", "", "", "", 2, "", false);
        assertEquals(1, ECardSyncHelper.mergeCards(eCard, local, false).getPostals().size());
    }
}
