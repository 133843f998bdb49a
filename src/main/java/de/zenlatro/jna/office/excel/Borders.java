/*
 * Exposes the weight and line style of an Excel border collection as COM properties, read and
 * written as enum values through JNA's dispatch proxy.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface
public interface Borders {
    @ComProperty
    XlBorderWeight getWeight();

    @ComProperty
    void setWeight(XlBorderWeight weight);

    @ComProperty
    XlLineStyle getLineStyle();

    @ComProperty
    void setLineStyle(XlLineStyle value);

}
