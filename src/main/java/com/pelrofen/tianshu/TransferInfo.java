/*
 * Describes one transfer of a file range: path, result code, offset and length, each with a
 * getter.
 */
package com.pelrofen.tianshu;

public class TransferInfo {

	String path;
	int code;
	int offset;
	int length;

	public TransferInfo(String path, int code, int offset, int length,
						int fileLength) {
		this.path = path;
		this.code = code;
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public String getPath() {
		return path;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Only path is set here; code, offset and length stay 0.
	 */
	public TransferInfo(String path, boolean flag) {
		this.path = path;
	}

}
