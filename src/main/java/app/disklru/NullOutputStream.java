/*
 * Output stream that discards every byte written to it.
 */
package app.disklru;

import java.io.OutputStream;

final class NullOutputStream extends OutputStream {

    @Override
    public void write(int oneByte) {
    }

}
