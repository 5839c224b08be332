package app.imageloader;

import java.io.OutputStream;

/**
 * The source of a request: it names what it loads (the default cache key) and writes the raw
 * bytes of it, from a file or from the network.
 */
public abstract class Task {

    public abstract String name();

    public abstract void write(OutputStream os) throws Exception;
}
