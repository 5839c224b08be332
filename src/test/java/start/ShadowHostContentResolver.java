package start;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's content resolver (Robolectric's, set for every test in robolectric.properties): on a
 * device, a change told for an address also reaches the observers of the addresses below it (a
 * change of card_data_all_group reaches a loader that reads card_data_all_group/5); the host alone
 * tells only the address and those above it.
 */
@Implements(ContentResolver.class)
public class ShadowHostContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        String below = uri.getPath() + "/";
        try {
            Field observers = ShadowContentResolver.class.getDeclaredField("contentObservers");
            observers.setAccessible(true);
            for (Object entry : (List<?>) observers.get(null)) {
                Field uriField = entry.getClass().getField("uri");
                Field observerField = entry.getClass().getField("observer");
                uriField.setAccessible(true);
                observerField.setAccessible(true);
                Uri watched = (Uri) uriField.get(entry);
                ContentObserver watcher = (ContentObserver) observerField.get(entry);
                if (watcher != observer && Objects.equals(watched.getAuthority(), uri.getAuthority())
                        && watched.getPath() != null && watched.getPath().startsWith(below)) {
                    watcher.dispatchChange(false, uri);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
