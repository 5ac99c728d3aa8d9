package com.alriria.util;

/**
 * On text entry confirm interface used to return text value.
 *
 */
public interface OnTextEntryConfirm {
	/**
	 * Method that is called when the text entry is completed.
	 *
	 * @param textEntryValue Text value entered by user.
	 */
	public void onTextEntryConfirm(String textEntryValue);
}
