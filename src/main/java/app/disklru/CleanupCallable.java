/*
 * Background task for the disk cache that, while holding the cache's lock, trims the cache to its
 * size limit and rebuilds the journal when needed. It returns at once if the cache has been
 * closed.
 */
package app.disklru;

import java.io.IOException;
import java.util.concurrent.Callable;

class CleanupCallable implements Callable<Void> {

    final DiskLruCache cache;

    CleanupCallable(DiskLruCache lruCache) {
        cache = lruCache;
    }

    @Override
    public Void call() throws IOException {
        synchronized (cache) {
            if (cache.journalWriter == null) {
                return null; // Closed.
            }
            cache.trimToSize();
            if (cache.journalRebuildRequired()) {
                cache.rebuildJournal();
                // Resets the redundant-operation count after the rebuild, so
                // journalRebuildRequired starts counting again.
                cache.redundantOpCount = 0;
            }
        }
        return null;
    }

}
