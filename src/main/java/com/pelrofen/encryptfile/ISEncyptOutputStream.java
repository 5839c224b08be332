/*
 * Passes bytes through a native encryption handle. The constructor opens the handle and writes the
 * header before any data, each write encrypts its slice before forwarding it, and close ends the
 * process and frees the handle once.
 */
package com.pelrofen.encryptfile;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the ISCrypter header to the stream in the constructor, then encrypts everything written;
 * ISDecryptInputStream reads it back.
 */
public class ISEncyptOutputStream extends FilterOutputStream {
	private long mHandle;

	public ISEncyptOutputStream(OutputStream out) throws IOException {
		super(out);
		mHandle = ISEncryptFile.InitHandle();
		ISEncryptFile.BeginEncryptionProcess(mHandle);
		out.write(ISEncryptFile.ISCrypterHeader());
	}

	@Override
	public void write(int oneByte) throws IOException {
		// A single byte takes the array path, so it is encrypted on its own.
		write(new byte[] { (byte) oneByte }, 0, 1);
	}

	@Override
	public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		// close sets mHandle to 0, so a write after close fails here.
		if (mHandle == 0)
			throw new IOException("mHandle hasn't init");
		out.write(ISEncryptFile.EncryptDataToData(mHandle, buffer, byteOffset, byteCount), 0, byteCount);
	}

	@Override
	public void close() throws IOException {
		// FilterOutputStream.close flushes and closes the wrapped stream before the handle is
		// ended.
		super.close();
		if (mHandle != 0) {
			ISEncryptFile.EndEncryptionProcess(mHandle);
			ISEncryptFile.CloseHandle(mHandle);
			mHandle = 0;
		}
	}
}
