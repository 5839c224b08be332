package start;

import android.os.Message;
import android.os.MessageQueue;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * The host's message queue (Robolectric's, set for every test in robolectric.properties): the threads
 * of the app's executors that an ended launch leaves running ({@link HostTestEnvironment} makes the
 * executors anew) send nothing more, as with their process: what their tasks send to a handler after
 * the launch ended goes nowhere instead of running in the next launch (a task on the MessageCenter
 * thread dismissed a dialog of an ended window there, 'not attached to window manager').
 */
@Implements(MessageQueue.class)
public class ShadowHostMessageQueue extends ShadowPausedMessageQueue {

    /** The executor threads of ended launches. */
    static final Set<Thread> ENDED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    @Implementation
    @Override
    protected boolean enqueueMessage(Message msg, long when) {
        return !ENDED.contains(Thread.currentThread()) && super.enqueueMessage(msg, when);
    }
}
