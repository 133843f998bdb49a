/*
 * Declares a Word bookmark as a JNA COM proxy. Every member gives an explicit name and dispId, so
 * calls go to fixed dispatch ids. The bookmark's span can be read and moved through Start and End,
 * its Range fetched, and it can be selected, deleted or copied.
 */
package de.zenlatro.jna.office.word;

import com.sun.jna.platform.win32.COM.util.IDispatch;
import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid = "{00020968-0000-0000-C000-000000000046}")
public interface Bookmark {

    @ComProperty(name = "Name", dispId = 0)
    String getName();

    @ComProperty(name = "Range", dispId = 1)
    Range getRange();

    @ComProperty(name = "Empty", dispId = 2)
    Boolean getEmpty();

    @ComProperty(name = "Start", dispId = 3)
    Integer getStart();

    /**
     * The getter and setter share the name Start and dispId 3, so both reach the same property.
     */
    @ComProperty(name = "Start", dispId = 3)
    void setStart(Integer pVal);

    @ComProperty(name = "End", dispId = 4)
    Integer getEnd();

    @ComProperty(name = "End", dispId = 4)
    void setEnd(Integer pVal);

    @ComProperty(name = "Column", dispId = 5)
    Boolean getColumn();

    @ComProperty(name = "Creator", dispId = 1001)
    Integer getCreator();

    /**
     * The parent is returned as a plain IDispatch, not as a typed proxy.
     */
    @ComProperty(name = "Parent", dispId = 1002)
    IDispatch getParent();

    @ComMethod(name = "Select", dispId = 65535)
    void Select();

    @ComMethod(name = "Delete", dispId = 11)
    void Delete();

    /**
     * Returns a second bookmark under the given name.
     */
    @ComMethod(name = "Copy", dispId = 12)
    Bookmark Copy(String name);

}
