/*
 * Raw Comparator that orders FileDownloader.DownloadEntity objects by their own compareTo; objects
 * of any other type cause a ClassCastException.
 */
package com.pelrofen.tsapp.sync;

import java.util.Comparator;

final class PhotoInfoComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		return ((FileDownloader.DownloadEntity) first).compareTo((FileDownloader.DownloadEntity) second);		
	}
}
