/*
 * File name filter accepting names that begin with the given prefix, used with "groupId_" to find
 * earlier avatar files.
 */
package com.pelrofen.camcard.chat.image;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilenameFilter implements FilenameFilter{
		
		final String prefix;
		
		PrefixFilenameFilter(GroupAvatarLoader task, String prefix){
			this.prefix = prefix; 
		}
		
		@Override
	    public boolean accept(File dir, String name)
	    {
	        return name.startsWith(prefix);
	    }
}
