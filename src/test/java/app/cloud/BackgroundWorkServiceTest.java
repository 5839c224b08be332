package app.cloud;

import static org.junit.Assert.assertEquals;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs that are not sent yet, which the service keeps in its cache file across a logout. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkServiceTest {

    /**
     * A job cached on its first failure is sent on its retry just as the user logs out, while a second
     * job waits in the queue: the cache file keeps the job still to send, and not the one sent.
     */
    @Test
    public void aJobSentAsTheUserLogsOutLeavesTheCacheFile() throws Exception {
        final BackgroundWorkService service = BackgroundWorkService.getInstance();
        final Thread[] worker = new Thread[1];
        final BackgroundWorkService.Job<?>[] sent = new BackgroundWorkService.Job<?>[1];
        sent[0] = new BackgroundWorkService.Job<BaseJsonObj>(new BaseJsonObj(new JSONObject()) {
            @Override
            public JSONObject toJSONObject() throws JSONException {
                // the worker finishes the job while logout writes it to the file
                if (worker[0] == null) {
                    worker[0] = new Thread(() -> service.removeJob(sent[0]));
                    worker[0].start();
                    try {
                        worker[0].join(500);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.toJSONObject();
            }
        }) {
        };
        sent[0].type = 1;
        BackgroundWorkService.Job<BaseJsonObj> queued = new BackgroundWorkService.Job<BaseJsonObj>(new BaseJsonObj(new JSONObject())) {
        };
        queued.type = 2;
        service.unsentJobs.add(sent[0]);
        service.jobQueue.offer(queued);

        service.onLogout();
        worker[0].join();

        JSONArray cached = new JSONArray(new String(Files.readAllBytes(service.cacheFile.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, cached.length());
        assertEquals(2, cached.getJSONObject(0).getInt("type"));
    }
}
