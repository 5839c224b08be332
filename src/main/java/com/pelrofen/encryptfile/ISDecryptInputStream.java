/*
 * Reads ISCrypter-format data back as plaintext. The constructor opens a native handle and skips
 * the header's length in the wrapped stream. Each read then decrypts in place, using the handle's
 * running position. skip advances that position by the number of bytes actually skipped, so later
 * reads stay in step, and close releases the handle.
 */
package com.pelrofen.encryptfile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ISDecryptInputStream extends FilterInputStream {
	private long mHandle;

	public ISDecryptInputStream(InputStream in) throws IOException {
		super(in);
		mHandle = ISEncryptFile.InitHandle();
		ISEncryptFile.BeginEncryptionProcess(mHandle);
		long skip_offset = ISEncryptFile.ISCrypterHeader().length;
		long temp_skip = 0;
		// skip() may skip less than asked, so the loop subtracts each partial amount until the
		// remainder is covered or the stream ends.
		while (skip_offset > 0) {
			temp_skip = in.skip(skip_offset);
			// When skip makes no progress, one byte is read instead. End of stream stops the loop,
			// leaving a too-short input positioned at its end.
			if (temp_skip <= 0) {
				if (in.read() == -1)
					break;
				temp_skip = 1;
			}
			skip_offset = skip_offset - temp_skip;
		}
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (mHandle != 0) {
			ISEncryptFile.EndEncryptionProcess(mHandle);
			ISEncryptFile.CloseHandle(mHandle);
			mHandle = 0;
		}
	}

	@Override
	public int read() throws IOException {
		byte[] buffer = new byte[1];
		if (read(buffer, 0, 1) == -1)
			return -1;
		// The mask maps a byte such as 0xFF to 255, so a data byte is never confused with the -1
		// end marker.
		return buffer[0] & 0xff;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		long skipped = in.skip(byteCount);
		// Only the count actually skipped moves the cipher, which keeps it aligned with the
		// underlying stream.
		ISEncryptFile.SeekOffset(mHandle, skipped, true);
		return skipped;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		byteCount = in.read(buffer, byteOffset, byteCount);
		if (in == null)
			throw new IOException("mInputStream can't be null");
		if (mHandle == 0)
			throw new IOException("mHandle hasn't init");
		// Decryption is done in place, with the same buffer range as source and destination.
		// Results of -1 and 0 are returned untouched.
		if (byteCount > 0)
			ISEncryptFile.DecryptDataToData(mHandle, buffer, byteOffset,
					byteCount, buffer, byteOffset);
		return byteCount;
	}
}
