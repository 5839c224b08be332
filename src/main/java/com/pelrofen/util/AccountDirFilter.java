/*
 * Accepts only entries that are not regular files and whose name is either exactly
 * "noaccount@default" or made wholly of ASCII digits, logging each name checked under the
 * "InitUtil" tag.
 */
package com.pelrofen.util;

import com.pelrofen.camcard.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccountDirFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		if (file.isFile()) {
			return false;
		}
		String fileName = file.getName();
		Util.d("InitUtil", "fileName="+fileName);
		if ("noaccount@default".equals(fileName)) {
			return true;
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(fileName);
		return isNum.matches();
	}

}
