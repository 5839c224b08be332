/*
 * Single no-argument callback that callers trigger through perform().
 */
package com.pelrofen.view;

public interface Action {
	public void perform();
}
