/*
 * Accepts files longer than zero bytes whose name ends with lowercase ".jpg"; the match is
 * case-sensitive.
 */
package com.pelrofen.util;

import java.io.File;
import java.io.FileFilter;

final class JpgFileFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return file.length() > 0 && file.getName().endsWith(".jpg");
	}
}
