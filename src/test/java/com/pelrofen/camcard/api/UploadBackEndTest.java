package com.pelrofen.camcard.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.pelrofen.camcard.PathConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pictures that another app had read wait in the upload queue and are sent to the service in uploads of at most 1 MiB. */
@RunWith(RobolectricTestRunner.class)
public class UploadBackEndTest {

    /** Two pictures of 600 KB each: too large for one upload, so each goes in an upload of its own. */
    @Test
    public void picturesTooLargeForOneUploadAreEachSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File(PathConstants.imgsDir).mkdirs();
        for (String key : new String[] {"a.jpg", "b.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(PathConstants.imgsDir + key)) {
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                out.write(new byte[600 * 1024]);
            }
            app.getSharedPreferences("upload", 0).edit().putString(key, "{\"app_key\":\"k\"}").commit();
        }
        // each upload asks the proxy selector as it opens; the proxy is a closed port, so none gets through
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        List<URI> uploads = new CopyOnWriteArrayList<>();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!uri.getPath().endsWith("/BCRSDK_Upload_image")) {
                    return system.select(uri);
                }
                uploads.add(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // a new start of the app (a new process) takes up the waiting pictures
            java.lang.reflect.Field instance = UploadBackEnd.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            UploadBackEnd.getInstance(app);
            for (int i = 0; i < 250 && uploads.size() < 2; i++) {
                Thread.sleep(20);
            }
        } finally {
            ProxySelector.setDefault(system);
        }
        assertEquals(2, uploads.size());
    }
}
