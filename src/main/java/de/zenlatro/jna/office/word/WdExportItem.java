package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.IComEnum;

/**
 * Nur als Parametertyp benannt, keine Konstante wird verwendet.
 */
public enum WdExportItem implements IComEnum {
	;

	private final long value;

	WdExportItem(long value) {
		this.value = value;
	}

	@Override
	public long getValue() {
		return value;
	}
}
