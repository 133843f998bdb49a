/*
 * Reads and moves an Excel shape's position through its Top and Left COM properties, passed as
 * whole int values.
 */
package de.zenlatro.jna.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface
public interface Shape {

    @ComProperty
    int getTop();

    @ComProperty
    void setTop(int top);

    @ComProperty
    int getLeft();

    @ComProperty
    void setLeft(int left);

}
