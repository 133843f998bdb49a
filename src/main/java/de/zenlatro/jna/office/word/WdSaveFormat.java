/*
 * Save formats handed to COM as numeric codes through getValue.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.IComEnum;

public enum WdSaveFormat implements IComEnum {

	/**
	 * Codes are not contiguous, so each constant carries its value explicitly; reordering
	 * constants leaves the codes unchanged.
	 */
	wdFormatDocument97(0),
	wdFormatText(2),
	wdFormatRTF(6),
	wdFormatFilteredHTML(10),
	wdFormatDocumentDefault(16),
	wdFormatPDF(17);

	private final long value;

	WdSaveFormat(long value) {
		this.value = value;
	}

	@Override
	public long getValue() {
		return value;
	}
}
