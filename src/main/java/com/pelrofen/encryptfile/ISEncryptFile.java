/*
 * JNI bindings to the native encryptfile library. It offers whole-file and whole-block encryption
 * and decryption, plus a handle-based streaming API used by the stream classes. A streaming caller
 * runs InitHandle, BeginEncryptionProcess, optionally SeekOffset, then EncryptDataToData or
 * DecryptDataToData for consecutive chunks, and finally EndEncryptionProcess and CloseHandle. The
 * ISCRYPTER_ constants name 0 for success and negative values for errors.
 */
package com.pelrofen.encryptfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ISEncryptFile {
	public static final int ISCRYPTER_ERROR = -1;
	public static final int ISCRYPTER_ERROR_FILE_NOT_FOUND = -2;
	public static final int ISCRYPTER_ERROR_INVALID_KEY = -3;
	public static final int ISCRYPTER_ERROR_NOT_ENCRYPTED = -4;
	public static final int ISCRYPTER_SUCCESS = 0;

	/**
	 * Nested alias so that callers can write ISEncryptFile.FileOutputStream. Each constructor only
	 * delegates to the top-level class.
	 */
	public static class FileOutputStream extends com.pelrofen.encryptfile.FileOutputStream{

		public FileOutputStream(File file) throws FileNotFoundException {
			super(file);
		}

		public FileOutputStream(String path) throws FileNotFoundException {
			super(path);
		}

		public FileOutputStream(File file, boolean append) throws FileNotFoundException {
			super(file, append);
		}

		public FileOutputStream(String path, boolean append) throws FileNotFoundException {
			super(path, append);
		}
	}

	static {
		// Loads libencryptfile when the class is first initialised. If the library is missing,
		// class initialisation fails with UnsatisfiedLinkError, and none of the native methods can
		// be used.
		System.loadLibrary("encryptfile");
	}

	// 加密文件
	public static native int EncryptFileToFile(String srcpath,
			String destpath);

	// 加密单个数组
	public static native long EncryptBlockDataToData(byte[] data1,
			int off1, long len, byte[] data2, int off2);
	
	/**
	 * The result is as long as data1, but only len bytes from index 0 are passed to the native
	 * call.
	 */
	public static byte[] EncryptBlockDataToData(byte[] data1, long len) {
		byte[] data2 = new byte[data1.length];
		EncryptBlockDataToData(data1, 0, len, data2, 0);
		return data2;
	}
	
	public static native boolean MakeLibraryOpenReadCloseHappy(String path);

	public static native boolean MakeLibraryOpenReadCloseUnHappy(String path);


	// 加密文件
	public static native int EncryptFileToRSAAESFile(String srcpath,
			String destpath);

	// 加密一段数组
	public static native int EncryptDataToFile(byte[] dest, long Handle,
			String path);

	// 解密文件
	public static native int DecryptFileToFile(String srcpath,
			String destpath);

	// 解密文件 返回解密后的数据
	public static native byte[] DecryptFileToData(String srcpath);

	// 解密单个数组
	public static native long DecryptBlockDataToData(byte[] data1,
			int off1, long len, byte[] data2, int off2);
	
	/**
	 * Mirrors the block encrypt helper: the output is sized to the whole input, and len bytes from
	 * index 0 are processed.
	 */
	public static byte[] DecryptBlockDataToData(byte[] data1, long len) {
		byte[] data2 = new byte[data1.length];
		DecryptBlockDataToData(data1, 0, len, data2, 0);
		return data2;
	}

	// 解密 RSAAES 加密文件
	public static native int DecryptRSAAESFileToFile(String srcpath,
			String destpath);

	// 初始化 Handle 返回Handler
	public static native long InitHandle();

	// 加密器初始化 传入Handler
	public static native boolean BeginEncryptionProcess(long Handle);

	// 加密文件头
	public static native byte[] ISCrypterHeader();

	// 加密文件偏移 传入Handler
	public static native boolean SeekOffset(long Handle, long offset,
			boolean forward);

	// 判断文件是否由ISCrypter加密
	public static native boolean FileEncryptedByISCrypter(String srcpath);

	// 结束加密 传入Handler
	public static native boolean EndEncryptionProcess(long Handle);

	// 关闭handle
	public static native boolean CloseHandle(long Handle);

	// 加密一段数组
	public static native long EncryptDataToData(long Handle,
			byte[] source, int offset, long len, byte[] out_dest,
			int offout_dest);

	/**
	 * The output is sized to exactly len and filled from index 0. FileOutputStream.write relies on
	 * this when it writes from offset 0.
	 */
	public static byte[] EncryptDataToData(long Handle, byte[] source,
			int offset, int len) {
		byte[] out_dest = new byte[len];
		EncryptDataToData(Handle, source, offset, len, out_dest, 0);
		return out_dest;
	}

	// 获取文件大小
	public static native long SizeOfFile(String srcpath);

	// 解密数据 传入原数据传入储存解密后数据的数组 和偏移量 数据长度
	public static native long DecryptDataToData(long Handle,
			byte[] source, int offset, long len, byte[] out_dest,
			int offout_dest);

	/**
	 * The output matches the whole source length, and decryption starts at source index 0.
	 */
	public static byte[] DecryptDataToData(long Handle, byte[] source,
			long len) {
		byte[] out_dest = new byte[source.length];
		DecryptDataToData(Handle, source, 0, len, out_dest, 0);
		return out_dest;
	}

	public static OutputStream ISEncryptFileOutStream(String filename)
			throws IOException {
		// The file is opened, and truncated, right away by java.io.FileOutputStream before being
		// wrapped in ISEncyptOutputStream.
		return new ISEncyptOutputStream(new java.io.FileOutputStream(filename));
	}
	
	public static InputStream ISDecryptFileInStream(String filename)
			throws IOException {
		// Header skipping and decryption happen in ISDecryptInputStream's constructor and reads.
		return new ISDecryptInputStream(new FileInputStream(filename));
	}

}
