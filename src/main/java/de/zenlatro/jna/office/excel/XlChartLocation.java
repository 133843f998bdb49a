package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.IComEnum;

/**
 * Constant that indicates where to create a chart to be embedded or on a separate sheet.
 */
public enum XlChartLocation implements IComEnum {

    xlLocationAsNewSheet(1),
    xlLocationAsObject(2),
    xlLocationAutomatic(3);

    private final long value;

    XlChartLocation(long value) {
        this.value = value;
    }

    @Override
    public long getValue() {
        return value;
    }

}
