package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.IComEnum;

/**
 * Specifies whether the series values come from rows or columns of the source data range.
 */
public enum XlRowCol implements IComEnum {

    xlColumns(2),
    xlRows(1);

    private final long value;

    XlRowCol(long value) {
        this.value = value;
    }

    @Override
    public long getValue() {
        return value;
    }

}
