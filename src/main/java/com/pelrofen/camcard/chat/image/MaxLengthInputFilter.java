/*
 * Input filter that truncates inserted text so the edited text stays within maxLength characters,
 * and returns null to accept insertions that fit.
 */
package com.pelrofen.camcard.chat.image;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter{
	
	private int maxLength = 50;
	
	public MaxLengthInputFilter(int maxLength){
		this.maxLength = maxLength;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend){
		
		// Length the text keeps outside the replaced range, e.g. 48 when nothing is replaced.
		int destLength = dest.length() - (dend - dstart);
		int sourceLength = end - start;  
		
		if (destLength + sourceLength > maxLength){
			// With maxLength 50, 48 kept characters and 5 inserted, only the first 2 inserted
			// characters are accepted.
			CharSequence sub = source.subSequence(start, start + maxLength - destLength);
			return sub;
		}else{
			return null;
		}
	}
	
}
