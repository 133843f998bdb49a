/*
 * Maps border weight names to Excel's integer codes; when a constant is passed to a COM call, JNA
 * sends the result of getValue.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.IComEnum;

public enum XlBorderWeight implements IComEnum {

    xlHairline(1),
    xlMedium(-4138),
    xlThick(4),
    xlThin(2);

    private final long value;

    XlBorderWeight(long value) {
        this.value = value;
    }

    @Override
    public long getValue() {
        return value;
    }

}
