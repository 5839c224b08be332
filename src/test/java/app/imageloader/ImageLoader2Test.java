/*
 * Runs one loader request twice with the same task as its source and checks that the second result
 * does not come from the source again. A counting task writes a small JSON body and a target
 * collects each delivered JSONObject. Two polling helpers let the background dispatchers and the
 * main looper catch up between the requests.
 */
package app.imageloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoader2Test {

    /**
     * Source whose write bumps a counter, so the test can prove the body was produced once; both
     * requests use this one instance and so share its fixed name.
     */
    static class CountingTask extends Task {
        int writes;

        @Override
        public String name() {
            return "task:settings";
        }

        @Override
        public void write(OutputStream os) throws Exception {
            writes++;
            os.write("{\"a\":7}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Target that appends every delivered value to a list the test owns; the object handed to
     * super is a fresh placeholder the test never reads.
     */
    static class JsonTarget extends Target<Object, JSONObject> {
        final List<JSONObject> results;

        JsonTarget(List<JSONObject> results) {
            super(new Object());
            this.results = results;
        }

        @Override
        public void onResult(Object object, JSONObject value, int requestId) {
            results.add(value);
        }
    }

    private static void await(List<?> results, int count) throws InterruptedException {
        // Up to 2500 rounds of 10 ms, about 25 s, idling the main looper each time so results
        // posted there get delivered; it stops early once count results are in and does not fail
        // on timeout, which leaves that to the assertions.
        for (int i = 0; i < 2500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the dispatchers wait for work: a load writes the disk cache after delivering. */
    private static void awaitIdle() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            boolean idle = true;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // A NetworkDispatcher counts as busy only while RUNNABLE, and threads of any other
                // kind never keep the loop going; it gives up after 500 rounds of 10 ms.
                idle &= !(thread instanceof NetworkDispatcher) || thread.getState() != Thread.State.RUNNABLE;
            }
            if (idle) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** The source is loaded and decoded once; a later request for its key is served from disk. */
    @Test
    public void loadsDecodesAndServesAgainFromDisk() throws Exception {
        ImageLoader2.init(RuntimeEnvironment.getApplication());
        CountingTask task = new CountingTask();
        List<JSONObject> results = new ArrayList<>();
        ImageLoader2.<JSONObject>newRequest().setSource(task).into(new JsonTarget(results));
        await(results, 1);
        // Without this pause the second request could come before the first load has written its
        // disk entry, and the task would be written twice.
        awaitIdle();
        ImageLoader2.<JSONObject>newRequest().setSource(task).into(new JsonTarget(results));
        await(results, 2);
        assertEquals(2, results.size());
        assertEquals(7, results.get(0).getInt("a"));
        assertEquals(7, results.get(1).getInt("a"));
        // A single write across two requests shows that the second was served without asking the
        // source.
        assertEquals(1, task.writes);
    }
}
