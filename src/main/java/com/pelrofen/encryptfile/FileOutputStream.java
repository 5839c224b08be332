/*
 * Writes files in the ISCrypter encrypted format through the native library in ISEncryptFile. A
 * new file is given a native handle and gets the library's header first, and each write passes its
 * bytes through EncryptDataToData before they reach disk. In append mode, a non-empty file that
 * the library does not recognise as its own gets handle 0 and is written as plain bytes. A
 * recognised file instead has its cipher position moved to the current size, so new bytes continue
 * the existing stream. close releases the handle after closing the file.
 */
package com.pelrofen.encryptfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileOutputStream extends java.io.FileOutputStream {
	/**
	 * Native cipher handle. A value of 0 means bytes pass through unencrypted, and the field is
	 * set back to 0 after close.
	 */
	private long mHandle;

	public FileOutputStream(File file) throws FileNotFoundException {
		this(file, false);
	}

	public FileOutputStream(String name) throws FileNotFoundException {
		this(new File(name), false);
	}

	public FileOutputStream(File file, boolean append)
			throws FileNotFoundException {
		super(file, append);
		try {
			byte[] head = ISEncryptFile.ISCrypterHeader();
			if (append) {
				// 1.获得文件大小 2.判断文件是不用iscrpter加密的 3 其他情况 InitHandle BeginEncryptionProcess
				// SeekOffset
				long sizeOfFile = ISEncryptFile.SizeOfFile(file.getPath());
				// A size of 0 or less starts a fresh encrypted file with a header, and a positive
				// size with ISCrypter content continues that file. Any other existing file is left
				// plain.
				if (sizeOfFile <= 0
						|| ISEncryptFile.FileEncryptedByISCrypter(file
								.getPath())) {
					mHandle = ISEncryptFile.InitHandle();
					ISEncryptFile.BeginEncryptionProcess(mHandle);
					// Seeking forward by the file size lines the cipher up with the existing
					// encrypted bytes, so no second header is written.
					if (sizeOfFile > 0)
						ISEncryptFile.SeekOffset(mHandle, sizeOfFile, false);
					else
						super.write(head, 0, head.length);
				} else {
					mHandle = 0;
				}
			} else {
				mHandle = ISEncryptFile.InitHandle();
				ISEncryptFile.BeginEncryptionProcess(mHandle);
				super.write(head, 0, head.length);
			}
		} catch (IOException e) {
			// An IOException from writing the header is only printed, so the constructor still
			// returns a usable stream.
			e.printStackTrace();
		}
	}

	public FileOutputStream(String name, boolean append)
			throws FileNotFoundException {
		this(new File(name), append);
	}

	@Override
	public void write(int oneByte) throws IOException {
		// A single byte goes through the array path so that it is encrypted like any other write.
		this.write(new byte[] { (byte) oneByte }, 0, 1);
	}

	// The JVM's FileOutputStream writes a whole array without going through write(byte[], int,
	// int), so it is sent there here.
	@Override
	public void write(byte[] buffer) throws IOException {
		this.write(buffer, 0, buffer.length);
	}

	@Override
	public void write(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		if (mHandle != 0) {
			// The encrypted copy holds only the requested range, starting at index 0, so exactly
			// byteCount bytes are written from offset 0.
			super.write(ISEncryptFile.EncryptDataToData(mHandle, buffer,
					byteOffset, byteCount), 0, byteCount);
		} else
			super.write(buffer, byteOffset, byteCount);
	}

	@Override
	public void close() throws IOException {
		// The file is closed first, and then the handle is ended and freed. Zeroing it afterwards
		// makes a second close skip the native calls.
		super.close();
		if (mHandle != 0) {
			ISEncryptFile.EndEncryptionProcess(mHandle);
			ISEncryptFile.CloseHandle(mHandle);
			mHandle = 0;
		}
	}

}
