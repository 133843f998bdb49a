/*
 * Maps line style names to Excel's numeric codes, which JNA passes to COM when a constant is
 * given, for example to Borders.setLineStyle.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.IComEnum;

public enum XlLineStyle implements IComEnum {

    xlContinuous(1),
    xlDash(-4115),
    xlDashDot(4),
    xlDashDotDot(5),
    xlDot(-4118),
    xlDouble(-4119),
    xlSlantDashDot(13),
    xlLineStyleNone(-4142);

    private final long value;

    XlLineStyle(long value) {
        this.value = value;
    }

    @Override
    public long getValue() {
        return value;
    }
}
