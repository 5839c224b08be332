/*
 * Races two threads that hand the same one-message page to the CamCard policy, then checks that
 * the notice is stored exactly once. It runs 50 rounds, each with its own message id. A
 * SignedInImServer answering every request with an empty data list stays open for the whole test.
 * The finally block deletes the type 1045 notices the test queries, because the database outlives
 * the test.
 */
package com.pelrofen.tsapp.message;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tsapp.service.PolicySet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CyclicBarrier;

@RunWith(RobolectricTestRunner.class)
public class CamCardPolicyTest {

    /** The check and the sync thread hand the same page of answers at once: each answer is stored once. */
    @Test
    public void aPageHandedTwiceAtOnceStoresEachNoticeOnce() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> "{\"ret\":0,\"data\":[]}", "CamCardTS")) {
            CamCardPolicy policy = (CamCardPolicy) PolicySet.getInstance().getPolicy("CamCardTS");
            // one round catches the two threads at the same notice only now and then: many rounds, a notice each
            for (int i = 0; i < 50; i++) {
                // Each round uses its own group id and message id p-i, so rows from earlier rounds
                // can't count toward this round.
                String answer = new JSONObject().put("Type", 53).put("Msg_group_id", "g" + i).put("Company_name", "Chen Steel").toString();
                JSONObject[] page = {new JSONObject().put("msgid", "p-" + i).put("seq_num", 1).put("time", 5).put("content", answer)};
                // A two-party barrier lets both threads leave together, so their calls overlap as
                // much as possible.
                CyclicBarrier together = new CyclicBarrier(2);
                Thread check = new Thread(() -> {
                    try {
                        together.await();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    policy.handleMessages(page);
                });
                check.start();
                together.await();
                policy.handleMessages(page);
                // Joining first ensures both calls have finished before the rows are counted.
                check.join();
                try (Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(CardContract.Notify.CONTENT_URI,
                        new String[] {"_id"}, "type=1045 AND data1=?", new String[] {"p-" + i}, null)) {
                    assertEquals("round " + i, 1, stored.getCount());
                }
            }
        } finally {
            RuntimeEnvironment.getApplication().getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type=1045", null);
        }
    }
}
