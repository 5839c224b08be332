package com.pelrofen.camcard.mycard;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Decodes a card's front picture off the main thread and hands it, with its stored rotation, to
 * a callback on the main thread. The old card view (CardData entries) and the old my-card screen
 * (MyCardItem entries) use it. A picture that can't be read gives the entry's default picture at
 * rotation 0. cancel drops the requests not yet done; stop ends the worker thread.
 */
public class CardImageLoader {

    /** An entry of a card list: which picture to decode and what to show without one. */
    public interface Source {
        String getImagePath();

        int getImageRotation();

        Bitmap getDefaultImage();
    }

    /** Told on the main thread of the picture of the card that was asked for. */
    public interface Callback {
        void onImageLoaded(Bitmap bitmap, int rotation);
    }

    private final ContentResolver resolver;
    private final HandlerThread thread;
    private final Handler worker;
    private final Handler main = new Handler(Looper.getMainLooper());

    public CardImageLoader(ContentResolver resolver) {
        this.resolver = resolver;
        thread = new HandlerThread("CardImageLoader");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    /** Loads the picture of cards[index]; of the queue's requests only the newest is delivered. */
    public void load(int index, final Callback callback, List<? extends Source> cards, final LoadQueue queue) {
        Source card = cards.get(index);
        final String path = card.getImagePath();
        final int rotation = card.getImageRotation();
        final Bitmap fallback = card.getDefaultImage();
        final int ticket = queue.next();
        worker.post(new Runnable() {
            @Override
            public void run() {
                if (!queue.isLatest(ticket)) {
                    return;
                }
                Bitmap bitmap = decode(path);
                final Bitmap shown = bitmap != null ? bitmap : fallback;
                final int shownRotation = bitmap != null ? rotation : 0;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queue.isLatest(ticket)) {
                            callback.onImageLoaded(shown, shownRotation);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String path) {
        if (path == null || path.length() == 0 || !new File(path).exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = resolver.openInputStream(Uri.fromFile(new File(path)));
            return BitmapFactory.decodeStream(in);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void cancel() {
        worker.removeCallbacksAndMessages(null);
        main.removeCallbacksAndMessages(null);
    }

    public void stop() {
        thread.quit();
    }
}
