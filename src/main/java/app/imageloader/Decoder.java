package app.imageloader;

/** Turns the raw bytes of a loaded source into the result a target takes. */
public interface Decoder<T> {

    T decode(byte[] data) throws Exception;
}
